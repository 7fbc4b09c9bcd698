/*
 * Starts the MIDlet and checks that its splash screen comes first, then that a number key leads to
 * the main menu with its five entries in order.
 */
package pauk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class StartTest
{
    @Test
    public void splashThenAnyKeyShowsTheMainMenu()
    {
        MainMidlet midlet = Phone.start();
        assertTrue(Phone.current() instanceof StartScreen);

        Phone.press(ButtonName.KEY_NUM5);

        assertSame(midlet.main, Phone.current());
        List menu = midlet.main;
        String[] entries = new String[menu.size()];
        for (int i = 0; i < entries.length; i++) entries[i] = menu.getString(i);
        assertArrayEquals(new String[] {"nova igra", "tabela", "opcije", "instrukcije", "izlaz"}, entries);
    }
}

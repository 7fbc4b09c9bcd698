package pauk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

public class MenusTest
{
    MainMidlet midlet;

    @Before
    public void toTheMenu()
    {
        midlet = Phone.toMenu();
        assertSame(midlet.main, Phone.current());
    }

    @Test
    public void instructionsAndBack()
    {
        Phone.choose(midlet.main, "instrukcije");
        assertSame(midlet.instrukcije, Phone.current());

        Phone.press(ButtonName.SOFT1);
        assertSame(midlet.main, Phone.current());
    }

    @Test
    public void soundOptionSwitchesTheThemeOnlyWhenTheSettingChanges()
    {
        Phone.choose(midlet.main, "opcije");
        assertSame(midlet.opcije, Phone.current());
        // Sound starts on, so the first option is selected.
        assertEquals(0, midlet.opcije.getSelectedIndex());

        Phone.choose(midlet.opcije, "iskljucen");
        // Switching off calls Sound.stop, whose line is the only output.
        assertEquals("Sound: playing=false", Phone.printed(() -> Phone.press(ButtonName.SOFT1)).trim());
        assertSame(midlet.main, Phone.current());

        Phone.choose(midlet.main, "opcije");
        assertEquals(1, midlet.opcije.getSelectedIndex());
        // With the setting unchanged nothing is printed, so neither play nor stop was called.
        assertEquals("", Phone.printed(() -> Phone.press(ButtonName.SOFT1)));

        Phone.choose(midlet.main, "opcije");
        Phone.choose(midlet.opcije, "ukljucen");
        // Switching back on calls play, whose line carries the loop count as well.
        assertTrue(Phone.printed(() -> Phone.press(ButtonName.SOFT1)).startsWith("Sound: playing=true"));
        assertSame(midlet.main, Phone.current());
    }

    @Test
    public void newTableHasFourZeroRowsAndOkReturns()
    {
        Phone.choose(midlet.main, "tabela");
        ShowHighScores table = (ShowHighScores) Phone.current();

        List<String> drawn = Phone.drawn(table::paint);
        assertEquals("Top Lista", drawn.get(0));
        List<String> rows = drawn.subList(1, drawn.size());
        // Odd rows are scores, all 0 in a new table; names are compared sorted, since their order
        // among equal scores is not checked.
        assertEquals(Arrays.asList("0", "0", "0", "0"), Arrays.asList(rows.get(1), rows.get(3), rows.get(5), rows.get(7)));
        assertEquals(Arrays.asList("hhh", "xxx", "yyy", "zzz"),
                     Arrays.asList(rows.get(0), rows.get(2), rows.get(4), rows.get(6)).stream().sorted()
                         .collect(Collectors.toList()));
        assertEquals(8, rows.size());

        Phone.press(ButtonName.SOFT2);
        assertSame(midlet.main, Phone.current());
    }

    @Test
    public void pauseThenContinueTheSameGame()
    {
        Phone.choose(midlet.main, "nova igra");
        GameCanvas game = (GameCanvas) Phone.current();
        // Pausing stops the frames and adds a sixth entry, nastavi, at index 5.
        Phone.press(ButtonName.SOFT1);
        assertSame(midlet.main, Phone.current());
        assertEquals("nastavi", midlet.main.getString(5));
        assertFalse(game.running);

        // A set score shows whether continuing keeps it.
        game.score = 777;
        Phone.choose(midlet.main, "nastavi");
        assertSame(game, Phone.current());
        assertTrue(game.running);
        assertEquals(777, game.score);
        // Continuing takes nastavi off again, leaving five entries.
        assertEquals(5, midlet.main.size());

        Phone.press(ButtonName.SOFT1);
        // A new game after a pause reuses the same canvas, with the score reset to 0.
        Phone.choose(midlet.main, "nova igra");
        assertSame(game, Phone.current());
        assertEquals(0, game.score);
        assertEquals(5, midlet.main.size());
    }

    @Test
    public void izlazEndsTheMidlet()
    {
        Phone.choose(midlet.main, "izlaz");
        assertFalse(Phone.running() instanceof MainMidlet);
    }
}

package pauk;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The real MIDlet on MicroEmulator, headless, with a 128x128 screen and record stores in memory,
 * driven by the phone's keys.
 */
class Phone
{
    static MainMidlet start()
    {
        Headless.main(new String[] {"--device", "pauk/screen128.xml", "--appclassloader", "system",
                                    "pauk.MainMidlet"});
        return (MainMidlet) running();
    }

    /** Starts the MIDlet and passes its splash screen with a key. */
    static MainMidlet toMenu()
    {
        MainMidlet midlet = start();
        press(ButtonName.SELECT);
        return midlet;
    }

    /** Starts the MIDlet again on the same phone; the record stores stay. */
    static MainMidlet restart()
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return (MainMidlet) running();
    }

    static MIDlet running()
    {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current()
    {
        idle();
        return Display.getDisplay(running()).getCurrent();
    }

    static void press(ButtonName key)
    {
        press(J2SEDeviceButtonsHelper.getButton(key), '\0');
    }

    /** Types text into the focused text field, as the keyboard does. */
    static void type(String text)
    {
        for (char c : text.toCharArray()) {
            press(J2SEDeviceButtonsHelper.getButton(ButtonName.KEY_NUM1), c);
        }
    }

    private static void press(J2SEButton button, char c)
    {
        J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        keys.buttonPressed(button, c);
        keys.buttonReleased(button, c);
        idle();
    }

    /** Highlights the entry with this label and presses select. */
    static void choose(javax.microedition.lcdui.List list, String label)
    {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                list.setSelectedIndex(i, true);
                press(ButtonName.SELECT);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** The strings that a paint draws, in order. */
    static List<String> drawn(Consumer<Graphics> paint)
    {
        List<String> strings = new ArrayList<>();
        onEventThread(() -> paint.accept(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) { strings.add(s); }
            public void drawImage(Image img, int x, int y, int anchor) { }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
            public int getClipWidth() { return 128; }
            public int getClipHeight() { return 128; }
        }));
        return strings;
    }

    /** What a paint shows the player: 128x128 RGB pixels, row by row. */
    static int[] screen(Consumer<Graphics> paint)
    {
        Image image = Image.createImage(128, 128);
        onEventThread(() -> paint.accept(image.getGraphics()));
        int[] rgb = new int[128 * 128];
        image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xffffff;
        return rgb;
    }

    /** What r prints to System.out. */
    static String printed(Runnable r)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    /** Runs r on the event thread, after all that is queued there, and waits for it. */
    static void onEventThread(Runnable r)
    {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] thrown = new Throwable[1];
        MIDlet midlet = running();
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            done.countDown();
        });
        try {
            for (int waited = 0; !done.await(10, TimeUnit.MILLISECONDS); waited += 10) {
                if (running() != midlet) return;   // destroyed, its events with it
                if (waited > 10000) throw new AssertionError("event thread stuck");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
    }

    /** Lets the events run that are queued now and those they queue: a new screen is shown, then the old one hidden. */
    static void idle()
    {
        for (int round = 0; round < 3; round++) onEventThread(() -> { });
    }
}

package pauk;

import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

/**
 * Opens MicroEmulator's window with the arguments given. The game draws its next frame as soon as
 * the last one is painted, a pace the phone it was made for set; the emulator paints hundreds of
 * frames a second, so its own frame cap, which only its applet reads from a setting, is set here
 * to a phone's pace.
 */
public class Play
{
    public static void main(String[] args)
    {
        EventDispatcher.maxFps = 25;
        Main.main(args);
    }
}

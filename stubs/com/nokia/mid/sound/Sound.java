/*
 * Stand-in for Sound of the Nokia UI API, which no registry serves. The phone's tone player is a
 * device, so this one plays nothing: it keeps whether it is playing and prints a line on play and
 * on stop.
 */
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;

    private boolean playing;

    public Sound(byte[] data, int type)
    {
    }

    public void play(int loop)
    {
        playing = true;
        System.out.println("Sound: playing=" + playing + ", loop " + loop);
    }

    public void stop()
    {
        playing = false;
        System.out.println("Sound: playing=" + playing);
    }
}

/*
 * Stand-in for DirectGraphics of the Nokia UI API, which no registry serves: pixels as 4444 ARGB
 * shorts (4 bits each of alpha, red, green and blue), drawn and read through MIDP's Image and
 * Graphics. The emulator's drawRGB ignores alpha, clip and translation, so drawPixels draws an RGB
 * image instead; MIDP has no way from a Graphics to its image, so getPixels asks the emulator's
 * Graphics for it by name (its class lies outside the MIDlet's class loader).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics
{
    public static final int TYPE_USHORT_4444_ARGB = 4444;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_270 = 270;
    public static final int FLIP_VERTICAL = 0x4000;

    private final Graphics g;

    DirectGraphics(Graphics g)
    {
        this.g = g;
    }

    /**
     * Draws width x height pixels at x,y. Manipulation ROTATE_90 and ROTATE_270 rotate
     * counter-clockwise, FLIP_VERTICAL flips vertically. Without transparency every pixel is opaque.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format)
    {
        boolean turned = manipulation == ROTATE_90 || manipulation == ROTATE_270;
        int w = turned ? height : width;
        int h = turned ? width : height;
        int[] argb = new int[w * h];
        for (int dy = 0; dy < h; dy++) {
            for (int dx = 0; dx < w; dx++) {
                int sx = dx;
                int sy = dy;
                if (manipulation == ROTATE_90) {
                    sx = width - 1 - dy;
                    sy = dx;
                } else if (manipulation == ROTATE_270) {
                    sx = dy;
                    sy = height - 1 - dx;
                } else if (manipulation == FLIP_VERTICAL) {
                    sy = height - 1 - dy;
                }
                int p = pixels[offset + sy * scanlength + sx];
                int a = transparency ? (p >> 12 & 15) * 0x11 : 0xff;
                argb[dy * w + dx] = a << 24 | (p >> 8 & 15) * 0x110000 | (p >> 4 & 15) * 0x1100 | (p & 15) * 0x11;
            }
        }
        g.drawImage(Image.createRGBImage(argb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Reads the pixels of the image this Graphics draws on. */
    public void getPixels(short[] pixels, int offset, int scanlength,
                          int x, int y, int width, int height, int format)
    {
        Image image;
        try {
            image = (Image) g.getClass().getMethod("getImage").invoke(g);
        } catch (Exception e) {
            throw new IllegalArgumentException("not the Graphics of an image: " + e);
        }
        int[] argb = new int[width * height];
        image.getRGB(argb, 0, width, x, y, width, height);
        int[] alpha = (int[]) DirectUtils.decoded.get(image);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = argb[j * width + i];
                int a = alpha == null ? 15 : alpha[(y + j) * image.getWidth() + x + i] >>> 28;
                pixels[offset + j * scanlength + i] = (short) (a << 12 | p >> 12 & 0xf00 | p >> 8 & 0xf0 | p >> 4 & 15);
            }
        }
    }
}

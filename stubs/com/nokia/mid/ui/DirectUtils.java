/*
 * Stand-in for DirectUtils of the Nokia UI API, which no registry serves. The emulator's mutable
 * images hold no alpha, so the alpha of each decoded PNG is kept here beside its image, where
 * DirectGraphics.getPixels reads it.
 */
package com.nokia.mid.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
    /** ARGB pixels, alpha included, of each image made by createImage. */
    static final Hashtable decoded = new Hashtable();

    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new DirectGraphics(g);
    }

    /** Decodes a PNG into a mutable image; bytes after the PNG's end are ignored. */
    public static Image createImage(byte[] data, int offset, int length)
    {
        Image png = Image.createImage(data, offset, length);
        int w = png.getWidth();
        int h = png.getHeight();
        int[] argb = new int[w * h];
        png.getRGB(argb, 0, w, 0, 0, w, h);
        Image image = Image.createImage(w, h);
        image.getGraphics().drawRGB(argb, 0, w, 0, 0, w, h, false);
        decoded.put(image, argb);
        return image;
    }
}

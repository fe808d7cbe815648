/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. It does the work
 * that PixelSprite asks of it: pixels in format 1 (one bit a pixel, rows of scanlength pixels
 * packed from the high bit down, a set bit a dark pixel), an optional transparency mask in the
 * same format (a clear bit is transparent) for drawPixels, no manipulation. getPixels reads the
 * pixels of the image that the Graphics draws on, through the host (MicroEmulator's DisplayGraphics).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

public class DirectGraphics {

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y,
            int width, int height, int format) {
        checkFormat(format);
        Image image = ((DisplayGraphics) graphics).getImage();
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = rgb[row * width + col];
                int luminance = (((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF)) / 3;
                setBit(pixels, offset + row * scanlength + col, luminance < 128);
            }
        }
    }

    public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        checkFormat(format);
        // Any manipulation throws here, while Nokia's DirectGraphics applies flips and rotations.
        if (manipulation != 0) {
            throw new IllegalArgumentException("manipulation " + manipulation);
        }
        int color = graphics.getColor();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int bit = offset + row * scanlength + col;
                if (transparencyMask != null && !isSet(transparencyMask, bit)) {
                    continue;
                }
                graphics.setColor(isSet(pixels, bit) ? 0x000000 : 0xFFFFFF);
                graphics.fillRect(x + col, y + row, 1, 1);
            }
        }
        graphics.setColor(color);
    }

    private static void checkFormat(int format) {
        // Other formats throw here, while Nokia's DirectGraphics accepts several pixel formats.
        if (format != 1) {
            throw new IllegalArgumentException("format " + format);
        }
    }

    private static boolean isSet(byte[] bits, int index) {
        return (bits[index / 8] & (0x80 >> (index % 8))) != 0;
    }

    private static void setBit(byte[] bits, int index, boolean set) {
        if (set) {
            bits[index / 8] |= (byte) (0x80 >> (index % 8));
        } else {
            bits[index / 8] &= (byte) ~(0x80 >> (index % 8));
        }
    }
}

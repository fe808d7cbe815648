package game.framework;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Klasa reprezentująca pojedynczy sprite zbudowany na pixelach.
 */
public class PixelSprite {

    /** Aktualna pozycja x (lewy górny róg) */
    private int posX;
    /** Aktualna pozycja y */
    private int posY;
    /** Jaka klatka animacji jest rysowana */
    private int frame;
    /** Spixelizowane obrazki dla kolejnych klatek animacji */
    private byte[][] frames;
    /** Maski przezroczystości dla kolejnych klatek animacji */
    private byte[][] maskFrames;
    private int frameWidth;
    private int frameHeight;
/*
 * Spixelizowane klatki są cache'owane według obrazka źródłowego, żeby
 * nie mnożyć ich bez potrzeby. Wpisy nie są usuwane aż do zakończenia programu.
 */
    private static Hashtable imageCache = new Hashtable(15);
    /** canvas rysujący tło przed spritami */
    private static GameCanvas background;
    /** zbior aktualnie rysowanych spritów */
    public final static Vector sprites = new Vector(20, 20);

    protected static int alignedWidth;
    protected static int alignment;

    /**
     * Ustawia wyrównanie dla dzielenia szerokości na pixele.
     * @param width szerokość obrazka
     * @param alignment wyrównanie obrazka
     */
    public static void setAlignment(int width, int alignment) {
        // Worked example: width 20 gives 20 + (8 - 4) % 8 = 24; width 16 stays 16.
        PixelSprite.alignedWidth = width + (8 - width % 8) % 8;
        PixelSprite.alignment = alignment;
    }

    /**
     * Tworzy spixelizowany sprite.
     * @param spriteImages image spritu (szerokość jednej klatki musi być wielokrotnością 8)
     * @param maskImage image maski (może być null)
     * @param x pozycja początkowa sprite'a x
     * @param y pozycja początkowa sprite'a y
     * @param frames ilość klatek animacji
     */
    public PixelSprite(Image spriteImages, Image maskImage, int x, int y, int frames) throws IllegalArgumentException {
        if (spriteImages == null) {
            throw new IllegalArgumentException("spriteImages nie moze byc null");
        }
        if (spriteImages.getWidth() % (8 * frames) != 0) {
            throw new IllegalArgumentException("szerokosc jednego obrazka musi byc wielokrotnoscia 8!");
        }
        posX = x;
        posY = y;

        // Frames lie side by side horizontally. Each frame has the full height and an equal share
        // of the width.
        frameWidth = spriteImages.getWidth() / frames;
        frameHeight = spriteImages.getHeight();

        byte[][] myCache;
        Image[] spriteImage;
        // The cache key is the source Image object itself. Sprites built from the same Image share
        // one frames array, and the frame count of the first sprite decides its length.
        myCache = (byte[][]) imageCache.get(spriteImages);
        if (myCache == null) {
            spriteImage = Util.splitImage(spriteImages, frames, true);
            this.frames = new byte[frames][];
            loadFrames(spriteImage, this.frames);
            imageCache.put(spriteImages, this.frames);
        } else {
            this.frames = myCache;
        }

        // The mask frames are cut and cached under the mask Image the same way.
        if (maskImage != null) {
            byte[][] myMaskCache = (byte[][]) imageCache.get(maskImage);
            if (myMaskCache == null) {
                maskFrames = new byte[frames][];
                loadFrames(Util.splitImage(maskImage, frames, true), maskFrames);
                imageCache.put(maskImage, maskFrames);
            } else {
                maskFrames = myMaskCache;
            }
        }
    }

    /** uzupełnia tablicę frames[] pixelami klatek
     * @param spriteImage klatki animacji
     * @param frames tablica docelowa
     */
    private void loadFrames(Image[] spriteImage, byte[][] frames) {
        // The buffer is sized at one bit per pixel, plus one spare byte. Worked example: a 16x8
        // frame needs 128 / 8 + 1 = 17 bytes.
        final int frameSize = frameWidth * frameHeight / 8 + 1;
        for (int i = 0; i < spriteImage.length; i++) {
            frames[i] = new byte[frameSize];
            // Pixels are read from the mutable copy made by splitImage, because getGraphics works
            // only on mutable images.
            DirectGraphics g = DirectUtils.getDirectGraphics(spriteImage[i].getGraphics());
            g.getPixels(frames[i], null, 0, frameWidth, 0, 0, frameWidth, frameHeight, 1);
        }
    }
    /**
     * Ustawia pozycję sprite'a
     * @param x współrzędna x
     * @param y współrzędna y
     */
    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Ustawia nową klatkę animacji (dla spritów >1 klatki)
     * @param nr numer klatki
     */
    public void setFrame(int nr) {
        // There is no range check. An index of the frame count or more fails only later, in
        // drawAll.
        frame = nr;
    }

    /**
     * Rysuje tło, a następnie wszystkie sprite'y z listy sprites.
     * @param graphics docelowy kontekst rysowania
     */
    public static void drawAll(Graphics graphics) {
        // The background overlay is painted first, so that sprites end up on top of it.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        if (background != null)
            background.paintOverlay(graphics);

        // Sprites are drawn in Vector order, so later entries cover earlier ones. A sprite without
        // a mask is drawn without transparency.
        Enumeration it = sprites.elements();
        while (it.hasMoreElements()) {
            PixelSprite sprite = (PixelSprite) it.nextElement();
            directGraphics.drawPixels(sprite.frames[sprite.frame], sprite.maskFrames == null ? null : sprite.maskFrames[sprite.frame], 0,
                    sprite.frameWidth, sprite.posX, sprite.posY, sprite.frameWidth,
                    sprite.frameHeight, 0, 1);
        }
    }

    /**
     @param background the background to set
     */
    public static void setBackground(GameCanvas background) {
        PixelSprite.background = background;
    }

}

/*
 * Draws PixelSprite instances with the static drawAll onto a 32 by 32 image and reads pixels back
 * to check frames, masks and the background. setBackground supplies a GameCanvas whose
 * paintOverlay fills green, and that green shows wherever no sprite pixel lands. drawAll draws
 * whatever is in the static sprites vector, so the test empties the vector before adding a new
 * sprite.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.framework.GameCanvas;
import game.framework.PixelSprite;

/** PixelSprite: 1-bit frames and masks drawn by drawAll over the background canvas. */
public class PixelSpriteTest {

    static final int GREEN = 0x00FF00, BLACK = 0x000000, WHITE = 0xFFFFFF;

    @BeforeClass
    public static void startHost() throws Exception {
        // The background GameCanvas is built with Phone.midlet, so a running MIDlet is needed
        // first.
        Phone.start();
    }

    /** An image of the size, white, with the black rectangles given as x, y, w, h. */
    static Image image(int width, int height, int[]... black) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(BLACK);
        for (int[] r : black)
            g.fillRect(r[0], r[1], r[2], r[3]);
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped so the value compares with the RGB constants.
        return rgb[0] & 0xFFFFFF;
    }

    static Image drawAll() {
        Image screen = Image.createImage(32, 32);
        PixelSprite.drawAll(screen.getGraphics());
        return screen;
    }

    @Test
    public void framesAreDrawnThroughTheirMaskOverTheBackground() throws Exception {
        PixelSprite.setBackground(new GameCanvas(Phone.midlet) {
            public void paintOverlay(Graphics g) {
                g.setColor(GREEN);
                g.fillRect(0, 0, 32, 32);
            }
        });
        // frame 0: the left half black; frame 1: all black; both masks keep the top two rows
        Image strip = image(16, 4, new int[] { 0, 0, 4, 4 }, new int[] { 8, 0, 8, 4 });
        Image mask = image(16, 4, new int[] { 0, 0, 16, 2 });
        // A 16 wide strip cut into 2 frames gives 8 by 4 frames. At (8,8), frame 0's black block
        // covers x 8..11 and its white half covers x 12..15.
        PixelSprite sprite = new PixelSprite(strip, mask, 8, 8, 2);
        PixelSprite.sprites.addElement(sprite);
        Image screen = drawAll();
        // x 7 lies left of the sprite, so the background shows there.
        assertEquals(GREEN, pixel(screen, 7, 8));
        assertEquals(BLACK, pixel(screen, 8, 8));
        assertEquals(BLACK, pixel(screen, 11, 9));
        assertEquals(WHITE, pixel(screen, 12, 8));
        // Mask rows 2 and 3 are white, so sprite rows y 10 and 11 show the green background.
        assertEquals("masked out", GREEN, pixel(screen, 8, 10));
        assertEquals(GREEN, pixel(screen, 15, 11));
        // Frame 1 comes from strip x 8..15, all black, so x 12 turns black, but only in the rows
        // the mask keeps.
        sprite.setFrame(1);
        screen = drawAll();
        assertEquals(BLACK, pixel(screen, 12, 8));
        assertEquals(GREEN, pixel(screen, 12, 10));

        PixelSprite.sprites.removeAllElements();
        // The 8 by 4 sprite with a null mask covers x 20..27 and y 20..23 and is black only on its
        // top row.
        PixelSprite.sprites.addElement(new PixelSprite(image(8, 4, new int[] { 0, 0, 8, 1 }), null, 20, 20, 1));
        screen = drawAll();
        assertEquals(BLACK, pixel(screen, 20, 20));
        assertEquals("no mask: drawn whole", WHITE, pixel(screen, 27, 23));
        assertEquals(GREEN, pixel(screen, 28, 23));
    }

    @Test
    public void aNullImageIsAnIllegalArgument() {
        try {
            new PixelSprite(null, null, 0, 0, 1);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("spriteImages nie moze byc null", expected.getMessage());
        }
    }
}

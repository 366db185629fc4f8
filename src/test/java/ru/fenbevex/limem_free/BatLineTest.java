/*
 * Draws BatLine into a real ARGB bitmap, with native graphics so that pixels can be read back, and
 * checks the colours at chosen points. Each bar comes from line(), which sets the level and the
 * charger value; the tests call setters on it before draw.
 */
package ru.fenbevex.limem_free;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The battery bar, drawn into a 482 x 10 bitmap: 4.8 px a percent, a tenth every 48 px. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatLineTest {

    private static Bitmap draw(BatLine line) {
        Bitmap bitmap = Bitmap.createBitmap(482, 10, Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static BatLine line(int level, int charger) {
        BatLine line = new BatLine(RuntimeEnvironment.getApplication());
        line.update(level, charger);
        return line;
    }

    @Test
    public void aLevelIsDrawnInItsTenthsColours() {
        // At 4.8 px per percent, level 55 covers about 264 px, so x 300 is past the bar and stays
        // transparent; row 5 lies below the bar's rows.
        Bitmap bar = draw(line(55, 0));
        assertEquals(0xFFCC0E00, bar.getPixel(10, 0));
        assertEquals(0xFFCC7500, bar.getPixel(100, 1));
        assertEquals(0xFFC4CC00, bar.getPixel(250, 0));
        assertEquals(0xFFFF47CA, bar.getPixel(265, 0));
        assertEquals(Color.TRANSPARENT, bar.getPixel(300, 0));
        assertEquals(Color.TRANSPARENT, bar.getPixel(10, 5));
    }

    @Test
    public void ticksPositionShadeAndLowLevels() {
        BatLine ticked = line(55, 0);
        ticked.setSeparator(false);
        Bitmap bar = draw(ticked);
        // With setSeparator(false), ticks are drawn at the tenths: x 48 is the first and x 240 the
        // fifth.
        assertEquals(Color.BLACK, bar.getPixel(48, 0));
        assertEquals(0xFF3333CC, bar.getPixel(240, 0));

        BatLine low = line(55, 0);
        // setPos(true) moves the bar from the top row to the bottom row 9.
        low.setPos(true);
        bar = draw(low);
        assertEquals(Color.TRANSPARENT, bar.getPixel(10, 0));
        assertEquals(0xFFCC0E00, bar.getPixel(10, 9));

        BatLine shaded = line(55, 0);
        shaded.setBlack(true);
        // 60% black over red 0xCC keeps two fifths: 204 × 2 / 5 = 81, within 2.
        assertEquals(0xCC * 2 / 5, Color.red(draw(shaded).getPixel(10, 0)), 2); // 60% black over the colour

        assertEquals(Color.RED, draw(line(3, 0)).getPixel(470, 0));
        // With charger 1, the part past the level is drawn in a translucent grey in place of
        // staying transparent.
        bar = draw(line(8, 1));
        assertEquals(0xFFCC0E00, bar.getPixel(20, 0));
        assertEquals(0xAAC0C0C0, bar.getPixel(300, 0));
    }
}

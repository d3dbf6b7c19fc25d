/*
 * Tests BlurHelper.blur on ARGB_8888 bitmaps, using a helper built from the Robolectric
 * application. One test checks that a flat colour survives unchanged in a new bitmap of the same
 * size. The other checks that a hard edge is softened on both sides while each side keeps its own
 * alpha.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurHelperTest {
    private final BlurHelper helper = new BlurHelper(RuntimeEnvironment.getApplication());

    @Test
    public void flatColourStaysAndTheSizeIsKept() {
        Bitmap flat = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(120, 60, 200));
        Bitmap blurred = helper.blur(flat, 10);
        assertNotSame(flat, blurred);
        assertEquals(50, blurred.getWidth());
        assertEquals(30, blurred.getHeight());
        // Opposite corners are checked because pixels near the border must still come out exactly
        // the flat colour.
        assertEquals(Color.rgb(120, 60, 200), blurred.getPixel(0, 0));
        assertEquals(Color.rgb(120, 60, 200), blurred.getPixel(49, 29));
    }

    @Test
    public void sharpEdgeIsSoftenedAndAlphaIsKept() {
        Bitmap edge = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                // The left half, x below 30, is opaque black; the right half is white at alpha
                // 128.
                edge.setPixel(x, y, x < 30 ? Color.argb(255, 0, 0, 0) : Color.argb(128, 255, 255, 255));
            }
        }
        Bitmap blurred = helper.blur(edge, 10);
        // Columns 29 and 30 sit on either side of the edge, so both should be mixed.
        int darkSide = blurred.getPixel(29, 30);
        int lightSide = blurred.getPixel(30, 30);
        assertTrue(Color.red(darkSide) > 0 && Color.red(darkSide) < 255);
        assertTrue(Color.red(lightSide) > 0 && Color.red(lightSide) < 255);
        // Equal red and green means grey input stays grey.
        assertEquals(Color.green(darkSide), Color.red(darkSide));
        assertEquals(255, Color.alpha(darkSide));
        // Alpha stays 255 and 128 on each side, even though colour is mixed across the edge.
        assertEquals(128, Color.alpha(lightSide));
    }
}

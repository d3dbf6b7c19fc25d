/*
 * A universal image loader BitmapProcessor, so process receives each decoded bitmap and its return
 * value is what gets displayed.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Scales a decoded image down so that its longer side is at most maxSize, aspect kept; smaller
 * images are returned as they are.
 */
public class ResizeProcessor implements BitmapProcessor {
    public final int maxSize;

    public ResizeProcessor(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        // Integer division truncates, so 4000x3000 with maxSize 1000 gives 1000x750. Math.max
        // keeps a thin side from reaching zero, so 5000x2 becomes 1000x1.
        int width = Math.max(1, bitmap.getWidth() * maxSize / longer);
        int height = Math.max(1, bitmap.getHeight() * maxSize / longer);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

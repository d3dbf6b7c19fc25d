/*
 * Static fields shared by the whole process; both start null and are overwritten by each new photo
 * or text.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * What the editor last put on the card: the photo from the gallery or camera, and the text last
 * entered in the text dialog.
 */
public class CardInfo {
    public static Bitmap photoBitmap;
    public static String cardText;
}

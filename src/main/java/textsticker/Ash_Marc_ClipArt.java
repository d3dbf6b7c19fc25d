/*
 * A plain View that adds only deselect(), which clears the selected state the framework keeps for
 * it.
 */
package textsticker;

import android.content.Context;
import android.view.View;

/**
 * A clip-art item on the card; the editor clears its selection when it deselects the card's items.
 */
public class Ash_Marc_ClipArt extends View {

    public Ash_Marc_ClipArt(Context context) {
        super(context);
    }

    public void deselect() {
        setSelected(false);
    }
}

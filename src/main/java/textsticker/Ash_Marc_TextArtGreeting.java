/*
 * The constructor lays out the text and a 24 dp close image side by side, over a gray stroke
 * background. onTouchEvent moves the whole layout by raw screen deltas, starts a drag only past
 * the platform touch slop, and turns an up without a drag into performClick, so the owner's click
 * listener fires on taps. The close image has its own click listener, which removes this view from
 * its parent. Touches on the text fall through to onTouchEvent.
 */
package textsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text on the card. It starts selected, with a border and a close control beside the text;
 * deselect() hides both. A drag moves it, a tap without a drag is a click, and the close control
 * removes it from its parent and tells the OnCloseListener.
 */
public class Ash_Marc_TextArtGreeting extends LinearLayout {
    public TextView textView;
    public ImageView closeView;
    public OnCloseListener onCloseListener;
    /**
     * Raw screen coordinates are kept because the view moves under the finger, so coordinates
     * relative to the view would shift with every setX.
     */
    public float lastX, lastY;
    /**
     * Reset on every ACTION_DOWN; once set it stays set for the gesture, so later small moves
     * still move the view.
     */
    public boolean dragged;
    public int touchSlop;

    public interface OnCloseListener {
        void close();
    }

    public Ash_Marc_TextArtGreeting(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 24 dp in pixels; at density 2 the close control is 48 px square.
        int closeSize = (int) (24 * getResources().getDisplayMetrics().density);

        textView = new TextView(context);
        // Without a unit, setTextSize takes sp.
        textView.setTextSize(24);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setOnClickListener(new CloseClickListener());
        addView(closeView, new LayoutParams(closeSize, closeSize));

        GradientDrawable border = new GradientDrawable();
        // A 2 px stroke, not scaled by density.
        border.setStroke(2, Color.GRAY);
        setBackground(border);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * null is allowed, since the close listener checks before calling it.
     */
    public void setOnCloseListner(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void deselect() {
        // INVISIBLE keeps the close control's space, so the text does not shift when the view is
        // deselected; nothing in this class shows it again.
        closeView.setVisibility(View.INVISIBLE);
        setBackground(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                // Until the slop is passed, lastX and lastY stay at the ACTION_DOWN point. With a
                // slop of 8 px, a 5 px move leaves the view still, and a later move to 10 px from
                // the start applies the full 10 px at once.
                if (dragged || Math.hypot(dx, dy) > touchSlop) {
                    dragged = true;
                    // getX and setX include the translation, so each move adds only the latest
                    // delta.
                    setX(getX() + dx);
                    setY(getY() + dy);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // Runs the OnClickListener the owner set; a drag never counts as a click.
                    performClick();
                }
                break;
        }
        // Returning true even on ACTION_DOWN keeps the later move and up events of the gesture
        // coming here.
        return true;
    }

    public class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((ViewGroup) getParent()).removeView(Ash_Marc_TextArtGreeting.this);
            // The view has already left its parent when the listener runs, and the listener may be
            // null.
            if (onCloseListener != null) {
                onCloseListener.close();
            }
        }
    }
}

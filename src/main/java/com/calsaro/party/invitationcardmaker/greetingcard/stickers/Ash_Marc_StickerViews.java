/*
 * The matrix holds the sticker's whole placement. onSizeChanged centres it once, onDraw draws
 * through it, and drags post translations to it. bitmapBounds maps the bitmap's rectangle through
 * it for both the border and every hit test. The listener is called only from ACTION_DOWN, so the
 * owner learns of edits, raises and deletes before any move. setImageBitmap has to come before
 * layout and drawing, since both read the bitmap.
 */
package com.calsaro.party.invitationcardmaker.greetingcard.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the card, as large as its parent: its bitmap, centred at first, and while in edit a
 * border with a delete mark on the top-left corner. A touch on the delete mark in edit deletes it;
 * a touch on the bitmap makes it the edited sticker and drags it; other touches are left to the
 * views below.
 */
public class Ash_Marc_StickerViews extends View {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    /**
     * Turns on the border and delete mark, and is the only state in which the delete hit test
     * runs.
     */
    public boolean inEdit;
    /**
     * True only from an ACTION_DOWN on the bitmap until UP or CANCEL, so moves of a gesture that
     * began elsewhere do nothing.
     */
    public boolean dragging;
    /**
     * Pointer position in view coordinates at the last event; each move translates by the
     * difference from it.
     */
    public float lastX, lastY;
    /**
     * 12 dp, used both as the drawn circle's radius and as the touch radius; at density 2 that is
     * 24 px.
     */
    public float deleteRadius;
    public Paint borderPaint = new Paint();
    public Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OperationListener operationListener;

    public interface OperationListener {
        void onDelete();

        void onEdit(Ash_Marc_StickerViews stickerView);

        void onTop(Ash_Marc_StickerViews stickerView);
    }

    public Ash_Marc_StickerViews(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        deleteRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Returns a new rectangle on each call. Only translations are ever posted, so a 100x80 bitmap
     * translated by (50,60) maps to (50,60,150,140).
     */
    public RectF bitmapBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first sizing, from 0x0, centres the bitmap, so later size changes keep a
        // dragged position; a 100x80 bitmap in a 480x640 view is translated by (190,280).
        if (oldw == 0 && oldh == 0) {
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            RectF bounds = bitmapBounds();
            // Half the radius, so the two diagonals of the cross run from half a radius before the
            // corner to half a radius after it, inside the circle.
            float mark = deleteRadius / 2;
            canvas.drawRect(bounds, borderPaint);
            canvas.drawCircle(bounds.left, bounds.top, deleteRadius, deletePaint);
            canvas.drawLine(bounds.left - mark, bounds.top - mark, bounds.left + mark, bounds.top + mark, markPaint);
            canvas.drawLine(bounds.left - mark, bounds.top + mark, bounds.left + mark, bounds.top - mark, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF bounds = bitmapBounds();
                // The delete test comes before the bounds test, so a touch just outside the bitmap
                // but within deleteRadius of its corner still deletes; no drag starts.
                if (inEdit && Math.hypot(event.getX() - bounds.left, event.getY() - bounds.top) <= deleteRadius) {
                    operationListener.onDelete();
                    return true;
                }
                if (!bounds.contains(event.getX(), event.getY())) {
                    // Returning false on ACTION_DOWN keeps the rest of the gesture from this view.
                    // Since every sticker fills its parent, this is how a touch reaches a sticker
                    // lower in the stack.
                    return false;
                }
                // onEdit is only reported when the sticker is not already in edit, while onTop is
                // reported on every touch on the bitmap.
                if (!inEdit) {
                    operationListener.onEdit(this);
                }
                operationListener.onTop(this);
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The difference is posted after the current translation. With the last
                    // position at (100,100), a move to (130,110) shifts the bitmap by (30,10).
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Reached only after a consumed ACTION_DOWN, so move and up events of that gesture keep
        // arriving here.
        return true;
    }
}

/*
 * Adds only the two-argument constructor that layout inflation uses; scrolling, selection and item
 * clicks come from Gallery.
 */
package com.calsaro.party.invitationcardmaker.greetingcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The editor's sticker strip: the adapter's items in one horizontal row, reporting taps on them.
 */
public class Ash_Marc_HorizontalListView1 extends Gallery {

    public Ash_Marc_HorizontalListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

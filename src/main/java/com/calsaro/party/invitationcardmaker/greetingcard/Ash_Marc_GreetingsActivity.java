/*
 * Loads the names in the Greeting asset folder once, in onCreate, into greetingNames. The inner
 * adapter reads that array for its cell count and to open each image, so a grid position is an
 * index into it. On every tap, onItemClick reads the launching intent's "issuit" flag to choose
 * between answering the caller and starting the editor, and passes the tapped position either way.
 */
package com.calsaro.party.invitationcardmaker.greetingcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The greeting chooser: a grid of the images in assets/Greeting, in the order the editor indexes
 * them. A tap opens the editor on that greeting or, when started for a result with "issuit",
 * returns its index in "position".
 */
public class Ash_Marc_GreetingsActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Empty rather than null, so getCount returns 0 and the grid shows no cells when the asset
     * listing throws.
     */
    public String[] greetingNames = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ash_marc_activity_greetings);
        try {
            greetingNames = getAssets().list("Greeting");
        } catch (IOException e) {
            e.printStackTrace();
        }
        GridView grid = findViewById(R.id.gvGreetings);
        grid.setAdapter(new GreetingAdapter());
        // The adapter is set after the names are listed, so its first getCount already sees them.
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // The flag defaults to false, so an intent without it, such as the one from the main
        // screen's create button, opens the editor.
        if (getIntent().getBooleanExtra("issuit", false)) {
            Intent result = new Intent();
            result.putExtra("position", index);
            setResult(RESULT_OK, result);
            // Finishing right after setResult hands the index back to the caller; a tap on the
            // third cell returns position 2.
            finish();
        } else {
            Intent in = new Intent(this, Ash_Marc_GreetingEditorActivity.class);
            in.putExtra("position", index);
            startActivity(in);
        }
    }

    public class GreetingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return greetingNames.length;
        }

        @Override
        public Object getItem(int i) {
            return greetingNames[i];
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, matching the index the click listener passes on.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(Ash_Marc_GreetingsActivity.this);
            // Lets the cell's height follow the bitmap's aspect ratio at the grid's column width.
            imageView.setAdjustViewBounds(true);
            // Each call builds a fresh ImageView and decodes the asset again; the stream closes
            // after decoding, and on an IOException the cell comes back empty.
            try (InputStream in = getAssets().open("Greeting/" + greetingNames[i])) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imageView;
        }
    }
}

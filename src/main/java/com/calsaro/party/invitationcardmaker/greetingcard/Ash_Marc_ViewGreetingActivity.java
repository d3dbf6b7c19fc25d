/*
 * onCreate decodes the file named by the "ImagePath" extra straight into ivFinal, at its full
 * stored size. onBackPressed lets super finish the activity first and then, only for "gmain",
 * starts the main activity.
 */
package com.calsaro.party.invitationcardmaker.greetingcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the saved card at "ImagePath"; when "go" is "gmain", back opens the main screen.
 */
public class Ash_Marc_ViewGreetingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ash_marc_activity_view_greeting);
        ImageView ivFinal = findViewById(R.id.ivFinal);
        // A file that cannot be decoded gives a null bitmap, which leaves the view empty.
        ivFinal.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("ImagePath")));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling equals on the literal copes with a missing "go" extra, which only finishes the
        // activity.
        if ("gmain".equals(getIntent().getStringExtra("go"))) {
            startActivity(new Intent(this, Ash_Marc_MainActivity.class));
        }
    }
}

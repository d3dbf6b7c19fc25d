/*
 * onCreate inflates the layout and attaches one listener inner class to each button. The create
 * listener starts the greeting chooser with no extras, so a tap there opens the editor rather than
 * returning a result. The my-cards listener swaps a CardGalleryFragment into R.id.container.
 */
package com.calsaro.party.invitationcardmaker.greetingcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import unnamed.CardGalleryFragment;

/**
 * The app's start: create a card, or show the saved cards over the buttons.
 */
public class Ash_Marc_MainActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ash_marc_activity_main);
        findViewById(R.id.btnCreate).setOnClickListener(new CreateClickListener());
        findViewById(R.id.btnMyCards).setOnClickListener(new MyCardsClickListener());
    }

    public class CreateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(Ash_Marc_MainActivity.this, Ash_Marc_GreetingsActivity.class));
        }
    }

    public class MyCardsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // replace swaps out whatever fragment is in the container, so repeated taps do not
            // stack galleries, and without addToBackStack the back key does not undo the
            // transaction.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CardGalleryFragment.newInstance(0, Ash_Marc_MainActivity.this))
                    .commit();
        }
    }
}

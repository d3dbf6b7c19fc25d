/*
 * Tests the main activity, the greeting chooser it starts, and the CardGalleryFragment that my
 * cards shows. Gallery tests write JPEGs into the same app-name Greeting folder on external
 * storage where the editor saves, then read the fragment's gridView, imagePaths and backButton.
 * Fragment commits run later on the main looper, so the tests idle it before looking the fragment
 * up. Thumbnails and adapters arrive asynchronously and are awaited with Ui.waitUntil.
 */
package com.calsaro.party.invitationcardmaker.greetingcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.CardGalleryFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Ui.resetImageLoader();
    }

    @Test
    public void opensWithCreateAndMyCardsButtons() {
        Ash_Marc_MainActivity main = Robolectric.buildActivity(Ash_Marc_MainActivity.class).setup().get();
        // The button labels come from the main layout.
        assertEquals("Create a card", ((Button) main.findViewById(R.id.btnCreate)).getText().toString());
        assertEquals("My cards", ((Button) main.findViewById(R.id.btnMyCards)).getText().toString());
    }

    @Test
    public void createShowsGreetingsAndATapOpensTheEditorOnIt() {
        Ash_Marc_MainActivity main = Robolectric.buildActivity(Ash_Marc_MainActivity.class).setup().get();
        main.findViewById(R.id.btnCreate).performClick();
        // The create button's intent is taken from the queue and used to build the chooser; it
        // carries no "issuit".
        Intent chooserIntent = shadowOf(main).getNextStartedActivity();
        Ash_Marc_GreetingsActivity chooser = Robolectric.buildActivity(Ash_Marc_GreetingsActivity.class, chooserIntent).setup().get();

        GridView grid = chooser.findViewById(R.id.gvGreetings);
        // The Greeting asset folder holds three images, so the grid has three cells.
        assertEquals(3, grid.getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        Intent editorIntent = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Ash_Marc_GreetingEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(1, editorIntent.getIntExtra("position", -1));
    }

    @Test
    public void myCardsListsSavedJpegsNewestFirstWithThumbnailsAndBackReturns() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/Greeting");
        folder.mkdirs();
        // The numbers are written out of order, and the one non-JPEG name has to be left out. The
        // gallery is expected to keep three files, ordered 300, 200, 100.
        for (String name : new String[]{"cameff_100.jpg", "cameff_300.jpg", "cameff_200.jpg", "other.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // Every file, including other.png, holds JPEG bytes, so only the name decides
                // which files are listed.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Ash_Marc_MainActivity main = Robolectric.buildActivity(Ash_Marc_MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyCards).performClick();
        // Runs the pending fragment transaction so that findFragmentById can see it.
        shadowOf(Looper.getMainLooper()).idle();

        CardGalleryFragment gallery = (CardGalleryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Ui.waitUntil(() -> gallery.gridView.getAdapter() != null && gallery.gridView.getChildCount() == 3);
        // Items are full paths, with the highest number first and the lowest last.
        assertEquals(new File(folder, "cameff_300.jpg").getPath(), gallery.gridView.getAdapter().getItem(0));
        assertEquals(new File(folder, "cameff_100.jpg").getPath(), gallery.gridView.getAdapter().getItem(2));
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = (ImageView) gallery.gridView.getChildAt(i);
            // The image loader fills each thumbnail asynchronously.
            Ui.waitUntil(() -> thumbnail.getDrawable() != null);
        }

        gallery.backButton.performClick();
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(Ash_Marc_MainActivity.class.getName(), back.getComponent().getClassName());
        // Back restarts the main activity with CLEAR_TOP; masking checks that bit whatever other
        // flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void myCardsWithNoSaveFolderShowsAnEmptyGrid() throws Exception {
        // No folder is created here, yet the gallery still sets an adapter, over a list that is
        // not null and has no items.
        Ash_Marc_MainActivity main = Robolectric.buildActivity(Ash_Marc_MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyCards).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CardGalleryFragment gallery = (CardGalleryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Ui.waitUntil(() -> gallery.gridView.getAdapter() != null);
        assertNotNull(gallery.imagePaths);
        assertEquals(0, gallery.gridView.getAdapter().getCount());
    }

    @Test
    public void leavingMyCardsWhileItLoadsClosesTheDialogAndDropsTheLoad() {
        List<Runnable> pending = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the load stays pending while its loading
        // dialog is showing.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ActivityController<Ash_Marc_MainActivity> controller = Robolectric.buildActivity(Ash_Marc_MainActivity.class).setup();
        controller.get().findViewById(R.id.btnMyCards).performClick();
        Ui.idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Destroying the activity mid-load has to dismiss the dialog. Running the held work
        // afterwards then checks that finishing the load after destroy throws nothing.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        pending.forEach(Runnable::run);
        Ui.idle();
    }
}

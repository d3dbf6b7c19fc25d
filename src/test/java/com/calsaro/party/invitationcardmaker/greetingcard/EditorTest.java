/*
 * Each test opens Ash_Marc_GreetingEditorActivity through Robolectric with a "position" extra. It
 * drives the editor through its public fields and buttons, then checks the outcome through
 * shadows: started intents, results, toasts, dialogs and saved files. Results from other
 * activities go back to the editor through answer(). Slower image work is awaited with
 * Ui.waitUntil, and the static fields CardInfo, newText and selectedSticker are read directly.
 * setUp calls Ui.resetImageLoader before every test.
 */
package com.calsaro.party.invitationcardmaker.greetingcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsaro.party.invitationcardmaker.greetingcard.stickers.Ash_Marc_StickerViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import textsticker.Ash_Marc_TextArtGreeting;
import unnamed.CardInfo;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The pixel expected at (5,5) of each greeting, by position; the tests compare it to tell
     * which greeting is shown.
     */
    private static final int[] GREETING_BORDERS = {0xffd4a017, 0xffe91e63, 0xff00897b};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Ui.resetImageLoader();
    }

    private Ash_Marc_GreetingEditorActivity openEditor(int position) {
        Intent in = new Intent(app, Ash_Marc_GreetingEditorActivity.class).putExtra("position", position);
        // setup() runs the activity through create, start and resume, so its views exist and are
        // laid out.
        return Robolectric.buildActivity(Ash_Marc_GreetingEditorActivity.class, in).setup().get();
    }

    private static Bitmap shown(ImageView view) {
        // The cast holds only when the view's drawable is a BitmapDrawable, as it is after
        // setImageBitmap.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Hands the editor the answer of the activity that its last start asked a result of. */
    private static Intent answer(Ash_Marc_GreetingEditorActivity editor, Intent result) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each answer pairs
        // with one start in order, and receiveResult uses it to find the request code.
        Intent asked = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, result);
        return asked;
    }

    @Test
    public void opensOnTheChosenGreeting() {
        Ash_Marc_GreetingEditorActivity editor = openEditor(1);
        // Position 1 has to show the pixel listed second in GREETING_BORDERS.
        assertEquals(GREETING_BORDERS[1], shown(editor.ivGreeting).getPixel(5, 5));
    }

    @Test
    public void framesChooserChangesTheGreetingScaledToTheScreen() throws Exception {
        Ash_Marc_GreetingEditorActivity editor = openEditor(0);
        editor.btnFrames.performClick();
        // Peeking leaves the started intent queued, so answer() can still take it below.
        Intent chooserIntent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertTrue(chooserIntent.getBooleanExtra("issuit", false));
        assertEquals(7, shadowOf(editor).peekNextStartedActivityForResult().requestCode);

        Ash_Marc_GreetingsActivity chooser = Robolectric.buildActivity(Ash_Marc_GreetingsActivity.class, chooserIntent).setup().get();
        GridView grid = chooser.findViewById(R.id.gvGreetings);
        // The chooser is built from the editor's own intent, which carries "issuit", so tapping
        // position 2 finishes it with a result instead of opening an editor.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // The chooser's result intent holds "position" 2.
        answer(editor, shadowOf(chooser).getResultIntent());
        // The new greeting is loaded asynchronously, so the test waits until it is both set and
        // shown.
        Ui.waitUntil(() -> editor.greetingBitmap != null && shown(editor.ivGreeting) == editor.greetingBitmap);
        assertEquals(GREETING_BORDERS[2], editor.greetingBitmap.getPixel(5, 5));
        // 480x640 fitted into the 320x470 screen.
        assertEquals(320, editor.greetingBitmap.getWidth());
        // The scale is the smaller of 320/480 and 470/640, 0.667 against 0.734, so the height is
        // 640 times 0.667, or 426.7, and the test expects 427.
        assertEquals(427, editor.greetingBitmap.getHeight());
    }

    @Test
    public void galleryPickAndCameraPhotoShowInTheCard() {
        Ash_Marc_GreetingEditorActivity editor = openEditor(0);
        editor.btnGallery.performClick();
        // Robolectric's MediaStore answers with a bitmap of its own for the picked image.
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // answer() returns the intent the editor started, so the gallery button is checked to
        // start ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, answer(editor, new Intent().setData(picked)).getAction());
        assertEquals(View.VISIBLE, editor.resultImage.getVisibility());
        assertNotNull(CardInfo.photoBitmap);
        // The photo is kept in the static CardInfo.photoBitmap, and that same object is what the
        // card shows.
        assertSame(CardInfo.photoBitmap, shown(editor.resultImage));

        Bitmap taken = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        editor.btnCamera.performClick();
        // The camera's "data" bitmap is shown as it is, replacing the gallery photo.
        assertEquals("android.media.action.IMAGE_CAPTURE", answer(editor, new Intent().putExtra("data", taken)).getAction());
        assertSame(taken, shown(editor.resultImage));
    }

    @Test
    public void dragThenPinchOnThePhotoMoveAndZoomIt() {
        Ash_Marc_GreetingEditorActivity editor = openEditor(0);
        editor.btnCamera.performClick();
        answer(editor, new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
        float[] values = new float[9];

        // Touches go to canvasContainer rather than to the image. The ACTION_DOWN has to be
        // consumed for the moves to follow.
        assertTrue(Ui.touch(editor.canvasContainer, MotionEvent.ACTION_DOWN, 100, 100));
        Ui.touch(editor.canvasContainer, MotionEvent.ACTION_MOVE, 130, 110);
        Ui.touch(editor.canvasContainer, MotionEvent.ACTION_UP, 130, 110);
        editor.resultImage.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        // A drag from (100,100) to (130,110) leaves a translation of (30,10).
        assertEquals(10f, values[Matrix.MTRANS_Y], 0.01f);

        Ui.touch(editor.canvasContainer, MotionEvent.ACTION_DOWN, 100, 100);
        // The second pointer's index is shifted into the action bits, and the two pointers start
        // 100 px apart.
        Ui.touch(editor.canvasContainer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        Ui.touch(editor.canvasContainer, MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        editor.resultImage.getImageMatrix().getValues(values);
        // The spread grows from 100 to 150, so the scale becomes 1.5.
        assertEquals(1.5f, values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void textIsAddedEditedAndRemoved() {
        Ash_Marc_GreetingEditorActivity editor = openEditor(0);
        editor.btnAddText.performClick();
        // The static newText holds the text view most recently added.
        Ash_Marc_TextArtGreeting first = Ash_Marc_GreetingEditorActivity.newText;
        assertSame(editor.canvasContainer, first.getParent());
        assertEquals("Tap to Edit Text", first.textView.getText().toString());
        // A new text takes the first entry of textColors.
        assertEquals(editor.textColors[0], first.textView.getCurrentTextColor());

        editor.btnAddText.performClick();
        Ash_Marc_TextArtGreeting second = Ash_Marc_GreetingEditorActivity.newText;
        // Tapping a text opens a dialog whose R.id.edit1 field holds the new wording.
        Ui.tap(first, 10, 10);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("Happy Birthday");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("Happy Birthday", first.textView.getText().toString());
        // The confirmed text is also stored in CardInfo.cardText, and only the tapped text
        // changes.
        assertEquals("Happy Birthday", CardInfo.cardText);
        assertEquals("Tap to Edit Text", second.textView.getText().toString());

        Ui.tap(second, 10, 10);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // Confirming an empty field gives a toast and leaves the text as it was.
        assertEquals("Please Wtite Text!", ShadowToast.getTextOfLatestToast());
        assertEquals("Tap to Edit Text", second.textView.getText().toString());

        second.closeView.performClick();
        // The close control removes the text from canvasContainer.
        assertEquals(-1, editor.canvasContainer.indexOfChild(second));
        first.textView.setText("");
        editor.btnAddText.performClick();
        // With its text emptied, the first text is removed from canvasContainer when another text
        // is added.
        assertEquals(-1, editor.canvasContainer.indexOfChild(first));
    }

    @Test
    public void stickersAreAddedSelectedMovedAndDeleted() throws Exception {
        Ash_Marc_GreetingEditorActivity editor = openEditor(0);
        editor.btnAddStickers.performClick();
        assertEquals(View.VISIBLE, editor.stickerLay.getVisibility());
        // The sticker strip holds three items.
        assertEquals(3, editor.stickerList.getCount());
        // Thumbnails load asynchronously, so the test waits until the first cell's ivpip_tiny has
        // a drawable.
        Ui.waitUntil(() -> editor.stickerList.getChildCount() > 0
                && ((ImageView) editor.stickerList.getChildAt(0).findViewById(R.id.ivpip_tiny)).getDrawable() != null);

        editor.stickerList.performItemClick(editor.stickerList.getChildAt(0), 0, 0);
        // Two taps on the same item add two stickers, and the one added last becomes selected.
        editor.stickerList.performItemClick(editor.stickerList.getChildAt(0), 0, 0);
        Ui.idle();
        Ash_Marc_StickerViews first = (Ash_Marc_StickerViews) editor.stickerViews.get(0);
        Ash_Marc_StickerViews second = (Ash_Marc_StickerViews) editor.stickerViews.get(1);
        assertSame(editor.editorLayout, first.getParent());
        assertSame(second, Ash_Marc_GreetingEditorActivity.selectedSticker);

        RectF start = second.bitmapBounds();
        // Events sent to canvasContainer reach the selected sticker, even though the stickers are
        // children of editorLayout; a drag of 130 px down moves its top by 130.
        Ui.touch(editor.canvasContainer, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        Ui.touch(editor.canvasContainer, MotionEvent.ACTION_MOVE, start.centerX(), start.centerY() + 130);
        Ui.touch(editor.canvasContainer, MotionEvent.ACTION_UP, start.centerX(), start.centerY() + 130);
        assertEquals(start.top + 130, second.bitmapBounds().top, 0.01f);

        RectF firstBounds = first.bitmapBounds();
        // Both stickers started centred and only the second moved 130 px down. The point is
        // therefore 110 px above the second's top, so only the first sticker is hit.
        Ui.tap(editor.canvasContainer, firstBounds.left + 20, firstBounds.top + 20);
        assertSame(first, Ash_Marc_GreetingEditorActivity.selectedSticker);
        assertTrue(first.inEdit);
        assertFalse(second.inEdit);
        // The touched sticker goes into edit, the other leaves it, and the touched one moves to
        // the end of stickerViews.
        assertSame(first, editor.stickerViews.get(1));

        // The first sticker is in edit, so a tap on its exact top-left corner hits the delete mark
        // and removes it from the layout and from the list.
        Ui.tap(editor.canvasContainer, firstBounds.left, firstBounds.top);
        assertEquals(-1, editor.editorLayout.indexOfChild(first));
        assertEquals(1, editor.stickerViews.size());
    }

    @Test
    public void saveWritesTheCardAndOpensItsView() {
        Ash_Marc_GreetingEditorActivity editor = openEditor(0);
        editor.btnDone.performClick();
        String folder = app.getString(R.string.app_name) + "/Greeting";
        assertEquals("Image Saved in " + folder, ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        assertEquals(1, saved.length);
        // Saves go to the app-name Greeting folder on external storage, with names of cameff_,
        // digits and .jpg.
        assertTrue(saved[0].getName().matches("cameff_\\d+\\.jpg"));

        Intent view = shadowOf(editor).getNextStartedActivity();
        // The viewer is started with the saved file's path, and the editor finishes.
        assertEquals(saved[0].getPath(), view.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
        Ash_Marc_ViewGreetingActivity viewer = Robolectric.buildActivity(Ash_Marc_ViewGreetingActivity.class, view).setup().get();
        // The saved card is as wide as canvasContainer.
        assertEquals(editor.canvasContainer.getWidth(), shown((ImageView) viewer.findViewById(R.id.ivFinal)).getWidth());
        viewer.onBackPressed();
        // Back in the viewer opens the main screen, so the editor's viewer intent asks for that.
        assertEquals(Ash_Marc_MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWithoutASaveFolderToastsAnError() {
        Ash_Marc_GreetingEditorActivity editor = openEditor(0);
        // With the save folder deleted, saving gives an error toast and the editor stays open.
        editor.saveDir.delete();
        editor.btnDone.performClick();
        assertEquals("Error in Image Saved ", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void backKeyAndBackButtonReturnToTheMainScreen() {
        Ash_Marc_GreetingEditorActivity byKey = openEditor(0);
        byKey.onBackPressed();
        Ash_Marc_GreetingEditorActivity byButton = openEditor(0);
        byButton.btnBack.performClick();
        // The back key and the back button each start the main activity and finish the editor.
        for (Activity editor : new Activity[]{byKey, byButton}) {
            assertEquals(Ash_Marc_MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            assertTrue(editor.isFinishing());
        }
    }
}

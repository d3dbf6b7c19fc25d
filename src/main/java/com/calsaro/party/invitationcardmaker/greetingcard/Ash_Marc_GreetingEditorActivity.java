/*
 * Runs the greeting-card editor: a greeting image from the assets "Greeting" folder fills
 * ivGreeting, a camera or gallery photo in resultImage is moved, scaled and rotated by touch
 * through a Matrix, and text items and stickers are layered on top. Buttons open the camera,
 * gallery and greeting chooser with request codes 3, 4 and 7, and onActivityResult routes each
 * result back into the canvas. Selection state lives in static fields (selectedText,
 * selectedSticker) and CardInfo statics, shared with the listeners. Saving captures
 * canvasContainer's drawing cache, writes it as a JPEG under external storage and opens the viewer
 * with its path.
 */
package com.calsaro.party.invitationcardmaker.greetingcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calsaro.party.invitationcardmaker.greetingcard.stickers.Ash_Marc_StickerViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import textsticker.Ash_Marc_ClipArt;
import textsticker.Ash_Marc_TextArtGreeting;

import unnamed.CardInfo;
import unnamed.TextFlag;

public class Ash_Marc_GreetingEditorActivity extends Activity implements View.OnTouchListener, AdapterView.OnItemClickListener {

    public boolean hasImage;
    public String[] stickerPaths, greetingNames;
    public ArrayList<View> stickerViews;
    public Bitmap greetingBitmap = null;
    public File saveDir;
    public DisplayImageOptions displayOptions, exactDisplayOptions;
    /**
     * Filled with both pointers' coordinates when a second finger goes down and cleared on any up
     * event; only its being non-null is checked, to gate rotation.
     */
    public float[] lastEvent = null;
    public ArrayList<TextFlag> stickerItems = new ArrayList<TextFlag>();
    /**
     * The photo's current transform, applied to resultImage after every touch event; savedMatrix
     * holds a snapshot from the start of the gesture so each move is rebuilt from that snapshot
     * instead of compounding per event.
     */
    public Matrix matrix = new Matrix();
    public static String lastPath = "";
    public LinearLayout stickerLay;
    /**
     * Static bitmap filled by onItemClick from the sticker assets and read by addStickerView as
     * the new sticker's image.
     */
    public static Bitmap stickerBitmap;
    public Matrix savedMatrix = new Matrix();
    public PointF start = new PointF();
    public PointF mid = new PointF();
    // 0 = none, 1 = drag, 2 = zoom/rotate
    public int mode = 0;
    public float rotation = 0f;
    public float startRotation;
    public float oldDistance = 1f;
    public boolean textEditing;
    public int selectedTextId;

    /**
     * The text item that showTextDialog writes into; set by addNewText and by TextClickListener,
     * so the dialog always edits the last created or tapped text.
     */
    public static Ash_Marc_TextArtGreeting selectedText;
    public static Ash_Marc_TextArtGreeting newText;
    public DisplayMetrics metrics;
    public int screenHeight, screenWidth;
    public Bitmap previewBitmap;
    public ImageView btnAddText, btnAddStickers, btnCamera, btnGallery, btnFrames, btnDone, btnBack;
    public ImageView ivGreeting;
    public String greetingFolder;
    public Ash_Marc_HorizontalListView1 stickerList;
    public int greetingIndex = 0, colorIndex = 0;
    public static FrameLayout editorLayout;
    public RelativeLayout canvasContainer;
    public ImageLoader imageLoader;
    public StickerAdapter stickerAdapter;
    /**
     * At most one sticker is in edit state at a time; selectSticker and the sticker's onEdit
     * callback turn off the old one before switching this reference.
     */
    public static Ash_Marc_StickerViews selectedSticker;
    public static ImageView resultImage;
    public String savedPath;
    /**
     * Incremented before use, so the first text item gets id 1; deselectItems later finds text
     * items again through these ids.
     */
    public int textIdCounter;

    /**
     * Palette of 25 colours; addNewText colours each new text with the entry at colorIndex, which
     * starts at 0.
     */
    public final int[] textColors = {
            Color.parseColor("#1199b1"),
            Color.parseColor("#b10e05"),
            Color.parseColor("#805732"),
            Color.parseColor("#ee6e67"),
            Color.parseColor("#f4f4f4"),
            Color.parseColor("#bc0600"),
            Color.parseColor("#402111"),
            Color.parseColor("#f99a18"),
            Color.parseColor("#b10e05"),
            Color.parseColor("#393e3a"),
            Color.parseColor("#fafafb"),
            Color.parseColor("#9b7242"),
            Color.parseColor("#f2152a"),
            Color.parseColor("#f98a84"),
            Color.parseColor("#033a54"),
            Color.parseColor("#192b39"),
            Color.parseColor("#e8395c"),
            Color.parseColor("#8b5334"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#f8dada"),
            Color.parseColor("#0d7366"),
            Color.parseColor("#373e72"),
            Color.parseColor("#fd9a91"),
            Color.parseColor("#851a1d"),
            Color.parseColor("#913b4e")
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ash_marc_activity_greeting_editor);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        btnFrames = findViewById(R.id.btnFrames);
        btnCamera = findViewById(R.id.btnCamera);
        btnGallery = findViewById(R.id.btnGallery);
        btnAddStickers = findViewById(R.id.btnAddStickers);
        btnAddText = findViewById(R.id.btnAddText);
        ivGreeting = findViewById(R.id.ivGreeting);
        btnDone = findViewById(R.id.done);
        stickerLay = findViewById(R.id.stickerlay);
        editorLayout = findViewById(R.id.flEditor);
        canvasContainer = findViewById(R.id.ll_container);
        resultImage = findViewById(R.id.myimage);
        // Configures the global ImageLoader before the sticker adapter asks it to display
        // thumbnails.
        initImageOptions();
        imageLoader = ImageLoader.getInstance();
        stickerViews = new ArrayList<>();
        resultImage.setOnTouchListener(this);
        // Must run before getSaveDirectory, which appends greetingFolder to the storage root; new
        // File with a null child would throw a NullPointerException.
        greetingFolder = getResources().getString(R.string.app_name) + "/Greeting";
        saveDir = getSaveDirectory();
        stickerList = findViewById(R.id.stickerList);
        stickerItems.clear();
        // Each asset name comes back prefixed with "Sticker/", e.g. "a.png" becomes
        // "Sticker/a.png".
        stickerPaths = listAssetFiles("Sticker");
        for (String stickerPath : stickerPaths) {
            stickerItems.add(new TextFlag("assets://" + stickerPath, true));
        }
        File stickerDir = new File(getFilesDir(), "Sticker");

        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }

        try {
            // A listing failure is swallowed here, leaving greetingNames unset for the decode
            // below.
            greetingNames = getAssets().list("Greeting");
        } catch (IOException e) {
        }
        // Index into greetingNames of the card chosen on the previous screen, 0 when the intent
        // carries no "position".
        greetingIndex = getIntent().getIntExtra("position", 0);

        try {
            // This first preview is decoded at full size and not scaled; only a later pick from
            // the chooser goes through loadGreetingBitmap, which scales to the screen.
            previewBitmap = BitmapFactory.decodeStream(getApplicationContext().getAssets().open("Greeting/" + greetingNames[greetingIndex]));
        } catch (IOException e) {
            e.printStackTrace();
        }
        ivGreeting.setImageBitmap(previewBitmap);
        btnDone.setOnClickListener(new SaveClickListener());
        btnCamera.setOnClickListener(new CameraClickListener());

        btnBack = findViewById(R.id.btnback);

        btnBack.setOnClickListener(new BackClickListener());
        btnGallery.setOnClickListener(new PickImageClickListener());
        btnFrames.setOnClickListener(new GreetingsClickListener());
        // The add-text button is wired to CloseStickerPanelListener, which hides the sticker panel
        // and adds a text item.
        btnAddText.setOnClickListener(new CloseStickerPanelListener());
        btnAddStickers.setOnClickListener(new OpenStickerPanelListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot the transform and the touch point; drag offsets are measured from here.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = 1;
                lastEvent = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);

                // Zoom starts only when the fingers are more than 10 px apart, which keeps the
                // scale ratio's divisor away from zero; closer fingers leave mode at drag.
                if (spacing(event) > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = 2;

                }
                lastEvent = new float[4];

                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                // Baseline angle; later moves rotate by the difference from it.
                startRotation = rotation(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so lifting one of two fingers stops zooming
                // until a new pointer-down.
                mode = 0;
                lastEvent = null;
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == 1) {

                    // Example: down at (100, 200), move to (130, 250) applies postTranslate(30,
                    // 50) to the snapshot.
                    matrix.set(savedMatrix);
                    float tx = event.getX() - start.x;
                    float ty = event.getY() - start.y;
                    matrix.postTranslate(tx, ty);
                } else if (mode == 2) {

                    float startDiff = spacing(event);
                    if (startDiff > 10f) {
                        matrix.set(savedMatrix);
                        // Example: fingers 100 px apart at pointer-down and 150 px now give scale
                        // 1.5, centred on the midpoint saved at pointer-down.
                        float scale = (startDiff / oldDistance);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    // Rotation is applied only when exactly three pointers are down, on top of the
                    // scale just set.
                    if (lastEvent != null && event.getPointerCount() == 3) {
                        rotation = rotation(event);
                        float r = rotation - startRotation;
                        float[] matrixValues = new float[9];
                        matrix.getValues(matrixValues);
                        float tx = matrixValues[2];
                        float ty = matrixValues[5];
                        float sx = matrixValues[0];
                        // Pivot is the top-left translation plus half the view size times the x
                        // scale, used for both axes; e.g. width 400 and sx 2 give xc = 400.
                        float xc = (view.getWidth() / 2) * sx;
                        float yc = (view.getHeight() / 2) * sx;
                        matrix.postRotate(r, tx + xc, ty + yc);
                    }
                }
                break;
        }

        // Any touch on the photo drops selection of texts and stickers, which also removes empty
        // text items.
        clearSelection();
        deselectItems();
        view.setImageMatrix(matrix);

        // Returning true claims the gesture, so the view keeps receiving the MOVE and UP events
        // after DOWN.
        return true;
    }

    /**
     * Straight-line distance between the first two pointers, e.g. offsets of 3 and 4 give 5.
     */
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Writes the average of the first two pointers into the given point instead of allocating a
     * new one.
     */
    public final void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0 in degrees, from atan2 in the range -180 to
     * 180.
     */
    public final float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);

        return (float) Math.toDegrees(radians);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == 4) {
                resultImage.setVisibility(View.VISIBLE);

                try {

                    // On a load failure the toast is shown and CardInfo.photoBitmap keeps its
                    // earlier value, which is then shown again below.
                    CardInfo.photoBitmap = loadBitmapFromUri(data.getData());

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error in loading image", Toast.LENGTH_SHORT).show();
                }
                resultImage.setImageBitmap(null);

                resultImage.setImageBitmap(CardInfo.photoBitmap);

            }
            if (requestCode == 3) {
                resultImage.setVisibility(View.VISIBLE);
                Bundle extras = data.getExtras();
                // The camera returns its picture in the "data" extra as a small bitmap, not a
                // file.
                Bitmap imagebitmap = (Bitmap) extras.get("data");
                CardInfo.photoBitmap = imagebitmap;
                resultImage.setImageBitmap(null);
                resultImage.setImageBitmap(CardInfo.photoBitmap);
            }

            if (requestCode == 7) {

                if (data != null) {
                    // Reloads the background for the newly chosen card asynchronously.
                    greetingIndex = data.getIntExtra("position", 0);
                    loadGreetingBitmap();
                }
            }
        }
    }

    /**
     * Reads the full image for the content URI through the content resolver; the IOException goes
     * to the caller.
     */
    public Bitmap loadBitmapFromUri(Uri uri) throws IOException {
        return MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);

    }

    /**
     * Adds a text item with default text to canvasContainer and makes it the selected text;
     * tapping it opens showTextDialog through TextClickListener.
     */
    public final void addNewText() {
        deselectItems();
        textIdCounter++;
        newText = new Ash_Marc_TextArtGreeting(Ash_Marc_GreetingEditorActivity.this);
        newText.setId(textIdCounter);
        newText.setText("Tap to Edit Text");
        newText.setTextColor(textColors[colorIndex]);
        canvasContainer.addView(newText);
        selectedText = newText;

        newText.setOnClickListener(new TextClickListener(newText));
        newText.setOnCloseListner(new TextCloseListener());
    }

    /**
     * Deselects texts and clipart, then takes the current sticker out of edit state.
     */
    public void clearSelection() {
        deselectItems();
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Deselects every clipart and text child of canvasContainer, and removes text items whose text
     * is empty.
     */
    public void deselectItems() {
        for (int i = 0; i < canvasContainer.getChildCount(); i++) {

            if (canvasContainer.getChildAt(i) instanceof Ash_Marc_ClipArt) {
                // The child is looked up again by its id in the activity's views and cast to the
                // type just tested.
                Ash_Marc_ClipArt c = findViewById(canvasContainer.getChildAt(i).getId());
                c.deselect();
            } else if (canvasContainer.getChildAt(i) instanceof Ash_Marc_TextArtGreeting) {
                Ash_Marc_TextArtGreeting t = findViewById(canvasContainer.getChildAt(i).getId());

                t.deselect();
                // Removing shifts later children down one index, which the i-- below accounts for.
                if (t.textView.getText().toString().isEmpty()) {
                    canvasContainer.removeView(t);
                    // The next child moves into this index, so it is looked at again.
                    i--;
                }
                // Runs once for each text child, closing the soft keyboard after editing.
                hideKeyboard(this);
            }
        }
    }

    /**
     * Decodes and scales the chosen greeting off the main thread, then sizes editorLayout to the
     * scaled bitmap. greetingIndex must already hold the new index.
     */
    public final void loadGreetingBitmap() {
        new AsyncTask<Void, Void, Void>() {
            public ProgressDialog progressDialog;

            @Override
            public void onPreExecute() {
                progressDialog = new ProgressDialog(Ash_Marc_GreetingEditorActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCanceledOnTouchOutside(false);
                // The dialog cannot be dismissed, blocking input until onPostExecute closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public Void doInBackground(Void... params) {
                try {

                    greetingBitmap = BitmapFactory.decodeStream(getApplicationContext().getAssets().open("Greeting/" + getGreetingNames(Ash_Marc_GreetingEditorActivity.this)[greetingIndex]));
                    // Fits the card inside the screen with its aspect ratio kept, via scaleBitmap.
                    greetingBitmap = scaleBitmap(greetingBitmap, screenWidth, screenHeight);
                } catch (IOException e) {
                    e.printStackTrace();

                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {

                ivGreeting.setScaleType(ImageView.ScaleType.FIT_XY);
                ivGreeting.setImageBitmap(greetingBitmap);
                // editorLayout takes the scaled bitmap's exact pixel size, centred in its parent,
                // so overlays match the card's drawn area.
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(greetingBitmap.getWidth(), greetingBitmap.getHeight());
                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                editorLayout.setLayoutParams(rp);
                progressDialog.dismiss();
            }
        }.execute();
    }

    /**
     * Creates a sticker over the whole editorLayout, registers it in stickerViews and puts it in
     * edit state. Its image comes from filePath or stickerBitmap as described below.
     */
    public final void addStickerView(String filePath) {
        final Ash_Marc_StickerViews stickerView = new Ash_Marc_StickerViews(Ash_Marc_GreetingEditorActivity.this);

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // The bitmap decoded from filePath is kept only when hasImage is false and lastPath is
        // non-null and non-empty; otherwise the bitmap that onItemClick loaded into stickerBitmap
        // is shown.
        if (hasImage) {
            bitmap = stickerBitmap;
        } else {
            if (lastPath == null) {
                bitmap = stickerBitmap;
            } else if (lastPath.equals("")) {
                bitmap = stickerBitmap;
            }
        }

        stickerView.setImageBitmap(bitmap);
        stickerView.setOperationListener(new Ash_Marc_StickerViews.OperationListener() {
            @Override
            public void onDelete() {
                // Drops the sticker from both the list and the layout.
                stickerViews.remove(stickerView);
                editorLayout.removeView(stickerView);
            }

            @Override
            public void onEdit(Ash_Marc_StickerViews stickerView) {
                // Relies on selectedSticker being set; addStickerView selects each new sticker, so
                // it is non-null once any sticker exists.
                getSelectedSticker().setInEdit(false);
                setSelectedSticker(stickerView);
                getSelectedSticker().setInEdit(true);
            }

            @Override
            public void onTop(Ash_Marc_StickerViews stickerView) {
                int i = stickerViews.indexOf(stickerView);
                if (i != stickerViews.size() - 1) {
                    // Moves the sticker to the end of stickerViews, removing it first; only the
                    // list changes here, not the child order of editorLayout.
                    stickerViews.add(stickerViews.remove(i));
                }
            }
        });
        // MATCH_PARENT lets the sticker view cover the whole editor area for its own dragging.
        editorLayout.addView(stickerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        stickerViews.add(stickerView);
        // The new sticker becomes the only one in edit state.
        selectSticker(stickerView);
    }

    /**
     * Clears edit state on the previous sticker, if any, before marking the given one.
     */
    public final void selectSticker(Ash_Marc_StickerViews stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = stickerView;
        selectedSticker.setInEdit(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

        deselectItems();

        clearSelection();
        String filename = new File(stickerItems.get(index).text).getName();

        try {
            // A failed load is ignored, so stickerBitmap keeps whatever it held before.
            stickerBitmap = loadAssetBitmap("Sticker", filename);
        } catch (Exception e) {

        }
        // The path passed is empty; the sticker's image comes from stickerBitmap through the rules
        // in addStickerView.
        addStickerView("");
    }

    /**
     * Opens path/name from the assets, decodes it and closes the stream; returns whatever
     * BitmapFactory decodes.
     */
    public final Bitmap loadAssetBitmap(String path, String name) throws IOException {
        String assetPath = path + "/" + name;
        InputStream inputStream = getAssets().open(assetPath);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        return bitmap;
    }

    /**
     * Lists an asset folder and prefixes each entry with the folder name; returns null when the
     * listing throws.
     */
    public final String[] listAssetFiles(String path) {

        String[] list = null;
        try {
            list = getAssets().list(path);
            for (int i = 0; i < list.length; i++) {
                list[i] = path + "/" + list[i];
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds two option sets with memory caching and ARGB_4444: displayOptions keeps the original
     * size, exactDisplayOptions scales exactly. The global loader is then set up with the exact
     * options as default and MD5-named disk cache files.
     */
    public final void initImageOptions() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.imageScaleType(ImageScaleType.NONE);
        optionsBuilder.delayBeforeLoading(0);
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_4444);
        displayOptions = optionsBuilder.build();

        DisplayImageOptions.Builder exactOptionsBuilder = new DisplayImageOptions.Builder();
        exactOptionsBuilder.cacheInMemory(true);
        exactOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        exactOptionsBuilder.bitmapConfig(Bitmap.Config.ARGB_4444);
        exactDisplayOptions = exactOptionsBuilder.build();
        ImageLoader loader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(Ash_Marc_GreetingEditorActivity.this);
        configBuilder.defaultDisplayImageOptions(exactDisplayOptions);
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        loader.init(configBuilder.build());
    }

    /**
     * When no view has focus, getCurrentFocus returns null and the resulting exception is
     * swallowed, so the call quietly does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
        }
    }

    /**
     * Fits the bitmap inside w by h keeping its aspect ratio, using integer arithmetic, and scales
     * it with filtering.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        int nw;
        int nh;
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // Landscape or square: fit to width first. E.g. 1000x500 into 1080x1920 gives nh = 540,
        // within 1920, so the result is 1080x540.
        if (srcWidth >= srcHeight) {
            nh = ((srcHeight * w) / srcWidth);
            if (nh > h) {
                nw = ((w * h) / nh);
                nh = h;
            } else {
                nw = w;
            }
        } else {
            nw = ((srcWidth * h) / srcHeight);
            if (nw <= w) {
                nh = h;
            } else {
                nh = ((h * w) / nw);
                nw = w;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }

    /**
     * Renders canvasContainer, with its photo, card, texts and stickers, into a bitmap through the
     * view drawing cache.
     */
    public Bitmap captureCanvas() {
        canvasContainer.postInvalidate();
        canvasContainer.setDrawingCacheEnabled(true);
        canvasContainer.buildDrawingCache();
        // The result is built from the cache before destroyDrawingCache releases it.
        Bitmap bitmap = Bitmap.createBitmap(canvasContainer.getDrawingCache());
        canvasContainer.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Returns app_name/Greeting under external storage, creating it as needed, or the storage root
     * if it cannot be made or storage is null.
     */
    public final File getSaveDirectory() {
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            file = new File(file, this.greetingFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A second mkdirs attempt; if it also fails the files go to the storage root.
            if (!file.exists() && !file.mkdirs()) {
                file = Environment.getExternalStorageDirectory();
            }
        } else {
            file = Environment.getExternalStorageDirectory();
        }
        return file;
    }

    /**
     * Captures the canvas, scales it to fit the screen and writes it as a JPEG; true only when
     * writing and the media scan request both complete. savedPath holds the file path for the
     * viewer.
     */
    public final boolean saveImage() {
        boolean flag = false;

        File file;
        // With no usable saveDir the file stays null; the exception that follows is caught, so
        // saveImage returns false.
        if (saveDir != null && saveDir.exists()) {
            // Millisecond timestamps give each save a distinct name in the folder.
            file = new File(saveDir, "cameff_" + System.currentTimeMillis() + ".jpg");
        } else {
            file = null;
        }
        try {
            Bitmap bitmap = scaleBitmap(captureCanvas(), screenWidth, screenHeight);
            savedPath = file.getPath();
            try (FileOutputStream outputstream = new FileOutputStream(file)) {
                // JPEG quality 70 of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputstream);
                outputstream.flush();
            }
            // Asks the media scanner to index the new file so galleries can list it.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            flag = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            // A failed write leaves no partial card behind.
            if (file != null) {
                file.delete();
            }
        }

        return flag;
    }

    /**
     * Shows an input dialog; Done copies non-empty text into selectedText and CardInfo.cardText.
     */
    public void showTextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.ash_marc_custom_dialog, null);
        builder.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.edit1);
        builder.setMessage("Enter text below");
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                // Empty input only shows a toast; the text item keeps its current text.
                if (text.equalsIgnoreCase("")) {
                    Toast.makeText(Ash_Marc_GreetingEditorActivity.this, "Please Wtite Text!", 2000).show();
                    return;
                }
                CardInfo.cardText = text;
                selectedText.setText(text);
            }
        });
        builder.create().show();
    }

    /**
     * The default back handling is followed by an explicit return to the main screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(Ash_Marc_GreetingEditorActivity.this, Ash_Marc_MainActivity.class);
        startActivity(in);
        finish();
    }

    /**
     * Tapping a text item brings it to the front, records its id and opens the edit dialog for it.
     */
    public class TextClickListener implements View.OnClickListener {
        public final Ash_Marc_TextArtGreeting textView;

        public TextClickListener(Ash_Marc_TextArtGreeting tv) {
            textView = tv;
        }

        @Override
        public void onClick(View v) {
            textView.bringToFront();
            textEditing = true;
            deselectItems();
            setSelectedTextId(Ash_Marc_GreetingEditorActivity.this, textView.getId());
            selectedText = textView;
            showTextDialog();
        }

    }


    /**
     * Hides the sticker panel and clears selection so the capture shows no item in edit state,
     * then saves; on success it opens the viewer with the file path and closes the editor.
     */
    public class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            stickerLay.setVisibility(View.GONE);
            clearSelection();
            if (trySaveImage(Ash_Marc_GreetingEditorActivity.this)) {
                Toast.makeText(getApplicationContext(), "Image Saved in " + greetingFolder, Toast.LENGTH_SHORT).show();
                Intent in = new Intent(Ash_Marc_GreetingEditorActivity.this, Ash_Marc_ViewGreetingActivity.class);
                // savedPath was set by saveImage just before.
                in.putExtra("ImagePath", savedPath);
                in.putExtra("go", "gmain");
                startActivity(in);
                finish();
            } else
                Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result arrives in onActivityResult with request code 3.
     */
    public class CameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            stickerLay.setVisibility(View.GONE);
            Intent camIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(camIntent, 3);
        }
    }

    /**
     * Static accessors that forward to one activity instance's fields and methods.
     */
    public static int setSelectedTextId(Ash_Marc_GreetingEditorActivity a, int id) {
        a.selectedTextId = id;
        return id;
    }

    public static ImageLoader getImageLoader(Ash_Marc_GreetingEditorActivity a) {
        return a.imageLoader;
    }

    public static String[] getGreetingNames(Ash_Marc_GreetingEditorActivity a) {
        return a.greetingNames;
    }

    public static ArrayList getStickerViews(Ash_Marc_GreetingEditorActivity a) {
        return a.stickerViews;
    }

    public static boolean trySaveImage(Ash_Marc_GreetingEditorActivity a) {
        return a.saveImage();
    }

    public static void addNewText(Ash_Marc_GreetingEditorActivity a) {
        a.addNewText();
    }

    public static Ash_Marc_StickerViews getSelectedSticker() {
        return selectedSticker;
    }

    public static Ash_Marc_StickerViews setSelectedSticker(Ash_Marc_StickerViews selectedSticker) {
        Ash_Marc_GreetingEditorActivity.selectedSticker = selectedSticker;
        return selectedSticker;
    }

    /**
     * Shows the sticker strip with a fresh adapter each time; taps reach this activity's
     * onItemClick.
     */
    public class OpenStickerPanelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            stickerLay.setVisibility(View.VISIBLE);
            stickerAdapter = new StickerAdapter(Ash_Marc_GreetingEditorActivity.this);
            stickerList.setAdapter(stickerAdapter);
            stickerList.setOnItemClickListener(Ash_Marc_GreetingEditorActivity.this);
        }
    }

    /**
     * Hides the sticker panel, clears all selection, then adds a new text item.
     */
    public class CloseStickerPanelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            stickerLay.setVisibility(View.GONE);
            clearSelection();
            deselectItems();
            addNewText();
        }
    }

    /**
     * Opens the greeting chooser with request code 7; the chosen index comes back as "position".
     */
    public class GreetingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            stickerLay.setVisibility(View.GONE);
            Intent in = new Intent(getApplicationContext(), Ash_Marc_GreetingsActivity.class);
            in.putExtra("issuit", true);
            startActivityForResult(in, 7);
        }
    }

    public class TextCloseListener implements Ash_Marc_TextArtGreeting.OnCloseListener {
        @Override
        public void close() {

        }

    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Feeds stickerItems to the horizontal sticker strip, loading thumbnails through the shared
     * ImageLoader.
     */
    public class StickerAdapter extends BaseAdapter {
        public Activity activity;
        public LayoutInflater inflater = null;
        public int itemSize;

        public StickerAdapter(Activity activity) {
            this.activity = activity;
            inflater = LayoutInflater.from(this.activity);
            inflater = this.activity.getLayoutInflater();
            DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
            // One fifth of the screen width, so about five square thumbnails fit across.
            this.itemSize = metrics.widthPixels / 5;
        }

        @Override
        public int getCount() {
            return stickerItems.size();
        }

        @Override
        public Object getItem(int i) {
            return stickerItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup arg2) {
            StickerViewHolder viewHolder;
            // Recycled rows reuse the holder stored in their tag instead of finding views again.
            if (convertView == null) {
                viewHolder = new StickerViewHolder();
                convertView = inflater.inflate(R.layout.ash_marc_sub_sticker_imge_raw, null);
                viewHolder.border = convertView.findViewById(R.id.ll_border);
                viewHolder.thumbnail = convertView.findViewById(R.id.ivpip_tiny);
                viewHolder.border.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
                viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StickerViewHolder) convertView.getTag();
            }

            TextFlag item = stickerItems.get(i);
            // flag picks unscaled options when true and exact scaling when false; items added in
            // onCreate carry true.
            if (item.flag) {
                getImageLoader(Ash_Marc_GreetingEditorActivity.this).displayImage(item.text, viewHolder.thumbnail, displayOptions);
            } else {
                getImageLoader(Ash_Marc_GreetingEditorActivity.this).displayImage(item.text, viewHolder.thumbnail, exactDisplayOptions);
            }

            return convertView;
        }

        public class StickerViewHolder {
            public ImageView thumbnail;
            public LinearLayout border;
        }
    }

    /**
     * Asks for any image from external media; the result arrives with request code 4.
     */
    public class PickImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            stickerLay.setVisibility(View.GONE);
            Intent picImageIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            picImageIntent.setType("image/*");
            startActivityForResult(picImageIntent, 4);
        }
    }

}

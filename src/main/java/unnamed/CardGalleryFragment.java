/*
 * Lists saved card images in a grid. onCreateView configures the shared ImageLoader and starts
 * LoadImagesTask. The task fills the fragment's imagePaths on a background thread and then gives
 * it, together with the loader, to an ImageGridAdapter on the UI thread. The back button returns
 * to the main activity, and onDestroyView stops a load that is still pending.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.calsaro.party.invitationcardmaker.greetingcard.Ash_Marc_MainActivity;
import com.calsaro.party.invitationcardmaker.greetingcard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the jpg files from the folder the editor saves cards into, <app name>/Greeting on external
 * storage, in a grid.
 */
public class CardGalleryFragment extends Fragment {

    /**
     * These fields are shared between the fragment and its inner task. The task both reads and
     * replaces imagePaths, and it reads context, gridView and imageLoader.
     */
    public Context context;
    public GridView gridView;
    public View rootView;
    public ArrayList<String> imagePaths;
    public ImageLoader imageLoader;
    public ImageView backButton;
    public LoadImagesTask loadTask;

    /**
     * Creates the fragment with its page number as argument.
     */
    public static Fragment newInstance(int position, Context context) {
        // The context parameter is not used. Only the position is stored, under "ARG_PAGE".
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", position);
        Fragment f = new CardGalleryFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ash_marc_fragment_cardcreation, container, false);

        // Must run before the task starts, so that imageLoader is set by the time onPostExecute
        // builds the adapter.
        initImageLoader();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            new File(Environment.getExternalStorageDirectory(),
                    "temp_photo.jpg");
        } else {
            new File(getActivity().getFilesDir(), "temp_photo.jpg");
        }

        // Must be assigned before execute(), because onPreExecute runs on this thread inside
        // execute() and builds its dialog with this context.
        context = getActivity();
        gridView = rootView.findViewById(R.id.lvImageList);
        loadTask = new LoadImagesTask();
        loadTask.execute();

        backButton = rootView.findViewById(R.id.btnBack);

        backButton.setOnClickListener(new BackClickListener());

        return rootView;
    }

    /**
     * Leaving the screen while the list still loads cancels the task, so onPostExecute never runs
     * on a detached fragment, and closes its dialog with the window.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing false does not interrupt doInBackground. It only makes AsyncTask skip
        // onPostExecute.
        loadTask.cancel(false);
        if (loadTask.progressDialog != null) {
            loadTask.progressDialog.dismiss();
        }
    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent mIntent = new Intent(getActivity(), Ash_Marc_MainActivity.class);
            // CLEAR_TOP removes the activities above an existing main activity instance, so going
            // back lands on it instead of stacking a new copy.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }
    }

    public final void initImageLoader() {
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
                getActivity().getApplicationContext());

        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory();
        builder.cacheOnDisk(true);
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory per grid thumbnail
        // but drops alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.preProcessor(new ResizeProcessor(400));

        configBuilder.defaultDisplayImageOptions(builder.build());

        ImageLoaderConfiguration config = configBuilder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressDialog progressDialog = null;
        public ImageGridAdapter adapter;

        @Override
        public Boolean doInBackground(Void... arg0) {

            String path = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + getResources().getString(R.string.app_name) + "/Greeting";

            // A new list is built on every run, so an empty or missing folder gives an empty grid.
            imagePaths = new ArrayList<>();

            File directory = new File(path);

            if (directory.exists()) {
                String[] files = directory.list();

                if (files != null) {
                    for (String file : files) {

                        File imageFile = new File(directory.getPath() + "/" + file);

                        // The check is case-sensitive and matches the plain suffix. "a.JPG" is
                        // skipped, while "xjpg" is included.
                        if (imageFile.getName().endsWith("jpg")) {
                            imagePaths.add(imageFile.getPath());
                        }

                    }
                }

                // All paths share one folder, so this orders them by file name in descending
                // string order.
                Collections.sort(imagePaths, Collections.reverseOrder());

            }
            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        @Override
        public void onPreExecute() {
            // When the activity is finishing, no dialog is created and progressDialog stays null,
            // which the null checks later allow for.
            if (!getActivity().isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The dialog may be null if it was never created, or may already be gone, so it is
            // dismissed only when it is showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            adapter = new ImageGridAdapter(getActivity(), imagePaths, imageLoader);

            gridView.setAdapter(adapter);
        }
    }

}

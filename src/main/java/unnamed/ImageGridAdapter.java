/*
 * The adapter stores the caller's list itself, so getCount and getItem follow any later change to
 * it. getView builds a cell only when no convertView is given, then passes every cell to the
 * ImageLoader with a file URI made from the path. How and when the image appears is left to the
 * loader's setup.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid cells for image files: square thumbnails, a third of the screen wide, that the image loader
 * fills from each file.
 */
public class ImageGridAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> imagePaths;
    public ImageLoader imageLoader;

    public ImageGridAdapter(Context context, ArrayList<String> imagePaths, ImageLoader imageLoader) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int i) {
        return imagePaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Any convertView comes from this adapter's own cells, so the cast to ImageView holds.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // A third of the display width in pixels; on a 1080 px wide screen each cell is 360 px
            // tall.
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Also called for recycled cells, so the loader is asked for the new path and the previous
        // image is replaced.
        imageLoader.displayImage("file://" + imagePaths.get(i), imageView);
        return imageView;
    }
}

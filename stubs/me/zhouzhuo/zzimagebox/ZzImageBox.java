// Stand-in for the ZzImageBox picture-box widget (me.zhouzhuo.zzimagebox): a row of square
// thumbnails, each with a delete mark, followed by an "add" cell. Local file paths are drawn by
// the box itself; http(s) addresses go through the global online loader.
package me.zhouzhuo.zzimagebox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ZzImageBox extends HorizontalScrollView {

    public interface OnImageClickListener {
        void onAddClick();

        void onDeleteClick(ImageView ivDelete, int position, String path, @Nullable Bundle extra);

        void onImageClick(int position, String path, ImageView ivImage, @Nullable Bundle extra);
    }

    public interface OnLineImageLoader {
        void loadImage(Context context, ImageView imageView, String url, int loadingResId, int failResId);
    }

    private static OnLineImageLoader onLineImageLoader;

    private final ArrayList<String> images = new ArrayList<>();
    private final LinearLayout row;
    private final int cellSize;
    private OnImageClickListener listener;

    /**
     * Here attrs reach only HorizontalScrollView, so the real box's zib_* attributes for image
     * limit, size and icons are ignored, nothing caps addImage and the add cell always shows.
     */
    public ZzImageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellSize = (int) (72 * context.getResources().getDisplayMetrics().density);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        refresh();
    }

    public static void setGlobalOnLineImageLoader(OnLineImageLoader loader) {
        onLineImageLoader = loader;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public void addImage(String path) {
        images.add(path);
        refresh();
    }

    public void removeImage(int position) {
        if (position >= 0 && position < images.size()) {
            images.remove(position);
            refresh();
        }
    }

    /** The paths in the box, in order; a copy the caller may keep. */
    public List<String> getAllImages() {
        return new ArrayList<>(images);
    }

    private void refresh() {
        row.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            row.addView(imageCell(i, images.get(i)));
        }
        ImageView add = new ImageView(getContext());
        add.setImageResource(android.R.drawable.ic_input_add);
        add.setScaleType(ImageView.ScaleType.CENTER);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick();
                }
            }
        });
        row.addView(add, new LinearLayout.LayoutParams(cellSize, cellSize));
    }

    private View imageCell(final int position, final String path) {
        FrameLayout cell = new FrameLayout(getContext());
        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            if (onLineImageLoader != null) {
                onLineImageLoader.loadImage(getContext(), image, path, android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_report_image);
            }
        } else {
            image.setImageBitmap(thumbnail(path));
        }
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(position, path, image, null);
                }
            }
        });
        cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
        final ImageView delete = new ImageView(getContext());
        delete.setImageResource(android.R.drawable.ic_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(delete, position, path, null);
                }
            }
        });
        cell.addView(delete, new FrameLayout.LayoutParams(cellSize / 3, cellSize / 3, Gravity.TOP | Gravity.END));
        return cell;
    }

    private Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > cellSize * 2) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

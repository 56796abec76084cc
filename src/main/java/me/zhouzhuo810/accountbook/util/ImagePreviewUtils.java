/*
 * Starts the multi-picture preview screen and passes the path list, the start index and an error
 * image as intent extras under fixed keys.
 */
package me.zhouzhuo810.accountbook.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import java.util.ArrayList;

import me.zhouzhuo810.accountbook.ui.act.MultiImagePreviewActivity;

/**
 * Opens the full-screen picture pager on one picture of a list.
 */
public class ImagePreviewUtils {

    /**
     * @param imageView the tapped thumbnail
     * @param errorRes  shown for an empty path
     */
    public static void preview(Activity activity, ImageView imageView, ArrayList<String> paths, int position, int errorRes) {
        Intent intent = new Intent(activity, MultiImagePreviewActivity.class);
        // These keys must match the ones the preview activity reads; renaming one leaves that
        // value unset there.
        intent.putStringArrayListExtra("img_pre_multi_pic_url", paths);
        intent.putExtra("img_pre_multi_pic_position", position);
        intent.putExtra("img_pre_error_pic", errorRes);
        activity.startActivity(intent);
    }
}

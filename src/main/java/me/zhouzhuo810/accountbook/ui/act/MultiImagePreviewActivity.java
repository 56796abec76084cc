/*
 * Shows a full-screen, swipeable gallery of local image files passed in the intent, opening at a
 * given position. initData reads the path list, an optional fallback image resource and the start
 * index, builds an ImagePagerAdapter and hands it to the pager. A tap on any page closes the
 * screen. Each page is a zoomable PhotoView that Glide loads from a File, and the fallback image
 * is used for empty paths and failed loads.
 */
package me.zhouzhuo810.accountbook.ui.act;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.List;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.ui.widget.NoConflictViewPager;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.utils.UiUtil;

public class MultiImagePreviewActivity extends BaseActivity {

    private NoConflictViewPager viewPager;

    @Override
    public int getLayoutId() {
        UiUtil.setLightStatusBar(this, true);
        return R.layout.activity_multi_preview;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void initData() {
        // Each entry is loaded as a File, so the list holds file paths. The error picture defaults
        // to -1, which selects R.mipmap.image, and the start position defaults to 0.
        List<String> imageUrls = getIntent().getStringArrayListExtra("img_pre_multi_pic_url");
        int imageRes = getIntent().getIntExtra("img_pre_error_pic", -1);
        int currentIndex = getIntent().getIntExtra("img_pre_multi_pic_position", 0);

        // With no paths the pager gets no adapter and the screen stays empty.
        if (imageUrls == null || imageUrls.size() <= 0) {
            return;
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUrls, imageRes);

        adapter.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // On Lollipop and newer, a tap closes through onBackPressed. Older versions use
                // closeAct.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    onBackPressed();
                } else {
                    closeAct();
                }
            }
        });

        viewPager.setAdapter(adapter);
        // ViewPager clamps an out-of-range currentIndex to the valid page range.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Creates one PhotoView per page on demand and removes it when the pager destroys that page.
     * The view itself is the page key, which isViewFromObject compares by identity. The tap
     * listener must be set before pages are created, since each page reads it only once, in
     * instantiateItem.
     */
    public static class ImagePagerAdapter extends PagerAdapter {

        private List<String> imageUrls;
        private Context context;
        /**
         * Fallback drawable resource, or -1 for R.mipmap.image.
         */
        private int defaultImageRes;
        private OnViewTapListener tapListener;

        public ImagePagerAdapter(Context context, List<String> imageUrls, int defaultImageRes) {
            this.context = context;
            this.imageUrls = imageUrls;
            this.defaultImageRes = defaultImageRes;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            if (imageUrls == null) return 0;
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Allows zooming up to ten times the fitted scale.
            photoView.setMaximumScale(10);
            photoView.setOnViewTapListener(tapListener);

            String url = imageUrls.get(position);
            // An empty path skips Glide and shows the fallback directly.
            if (url.length() > 0) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(new File(imageUrls.get(position)));
                // A file that cannot be loaded shows the same image as an empty entry.
                requestBuilder = requestBuilder.error(defaultImageRes == -1 ? R.mipmap.image : defaultImageRes);
                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Once the drawable arrives, the attacher recomputes its scaling for the
                        // new image size. Returning false lets Glide still set the drawable on the
                        // view.
                        photoView.getAttacher().update();
                        return false;
                    }
                });
                requestBuilder.into(photoView);
            } else {
                photoView.setImageResource(defaultImageRes == -1 ? R.mipmap.image : defaultImageRes);
            }

            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setOnViewTapListener(OnViewTapListener tapListener) {
            this.tapListener = tapListener;
        }
    }
}

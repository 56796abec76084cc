// Stand-in for PhotoView (com.github.chrisbanes.photoview): a plain ImageView that fits its
// picture and reports taps with their position. Zoom is not drawn.
package com.github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private final PhotoViewAttacher attacher;
    private float lastX;
    private float lastY;

    @SuppressLint("ClickableViewAccessibility")
    public PhotoView(Context context) {
        super(context);
        attacher = new PhotoViewAttacher(this);
        setScaleType(ScaleType.FIT_CENTER);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastX = event.getX();
                lastY = event.getY();
                return false;
            }
        });
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    /**
     * This is ignored in this stub, which has no zoom. The library sets the largest zoom scale the
     * user can reach.
     */
    public void setMaximumScale(float maximumScale) {
    }

    public void setOnViewTapListener(final OnViewTapListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewTap(v, lastX, lastY);
            }
        });
    }
}

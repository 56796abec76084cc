// Stand-in for PhotoView (com.github.chrisbanes.photoview): the zoom helper of a PhotoView. The
// stand-in does no zooming, so update() only redraws the view.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {

    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    public void update() {
        imageView.invalidate();
    }
}

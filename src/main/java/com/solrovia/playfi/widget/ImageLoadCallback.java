/*
 * Retries an image load after a failure: it tags the image view with the stored tag and asks the
 * loader to load that tag into the same view at the same position again.
 */
package com.solrovia.playfi.widget;

import android.widget.ImageView;

class ImageLoadCallback implements PictureLoadListener.LoadFailureCallback {

    final ImageLoader holder;
    final ImageView imageView;
    final String tag;
    final int position;

    ImageLoadCallback(final ImageLoader holder, final ImageView imageView, final String tag, final int position) {
        this.holder = holder;
        this.imageView = imageView;
        this.tag = tag;
        this.position = position;
    }

    /* Tag the ImageView and load the image into it again */
    @Override
    public void onLoadFailed() {
        imageView.setTag(tag);
        holder.loadImage(tag, imageView, position);
    }
}

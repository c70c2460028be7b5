/*
 * Glide request listener for PictureDrawable loads. It switches the target ImageView to a software
 * layer on success and back to no layer on failure, and it reports failures to an optional
 * callback.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

/**
 * Load listener for PictureDrawable images that switches the target view's layer type.
 */
class PictureLoadListener<T> implements RequestListener<T, PictureDrawable> {

    public interface LoadFailureCallback {
        void onLoadFailed();
    }

    /**
     * May be null, in which case a failure only resets the layer type.
     */
    private final LoadFailureCallback loadCallback;

    PictureLoadListener(LoadFailureCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * The target must be an ImageViewTarget wrapping an ImageView, or these casts throw
     * ClassCastException.
     */
    @Override
    public boolean onException(Exception e, T model, Target<PictureDrawable> target, boolean isFirstResource) {
        ((ImageView) ((ImageViewTarget) target).getView()).setLayerType(View.LAYER_TYPE_NONE, null);
        if(loadCallback != null) {
            loadCallback.onLoadFailed();
        }
        // Returning true tells Glide the failure is handled, so Glide skips its own error handling
        // for the target.
        return true;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, T model, Target<PictureDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
        ((ImageView) ((ImageViewTarget) target).getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Returning false lets Glide set the drawable on the ImageView itself.
        return false;
    }
}

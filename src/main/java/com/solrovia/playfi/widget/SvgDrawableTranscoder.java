/*
 * Glide transcoder that turns a decoded SVG resource into a PictureDrawable, so the output of
 * SvgDecoder can be shown as an ordinary drawable.
 */
package com.solrovia.playfi.widget;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;

class SvgDrawableTranscoder implements com.bumptech.glide.load.resource.transcode.ResourceTranscoder<SVG, android.graphics.drawable.PictureDrawable> {
    @Override
    public com.bumptech.glide.load.engine.Resource<android.graphics.drawable.PictureDrawable> transcode(com.bumptech.glide.load.engine.Resource<SVG> toTranscode) {
        SVG svg = toTranscode.get();
        // The SVG's drawing commands are recorded into a Picture, which the PictureDrawable
        // replays each time it is drawn.
        Picture picture = svg.renderToPicture();
        android.graphics.drawable.PictureDrawable drawable = new android.graphics.drawable.PictureDrawable(picture);
        return new com.bumptech.glide.load.resource.SimpleResource<>(drawable);
    }

    @Override
    public String getId() {
        return "";
    }
}

package com.solrovia.playfi.widget;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;

class SvgDrawableTranscoder implements c.c.a.d.d.f.c_2<SVG, android.graphics.drawable.PictureDrawable> {
    @Override
    public c.c.a.d.b.l<android.graphics.drawable.PictureDrawable> a(c.c.a.d.b.l<SVG> toTranscode) {
        SVG svg = toTranscode.get();
        // Renders the parsed SVG into a Picture once. The drawable replays that picture each time
        // it is drawn.
        Picture picture = svg.renderToPicture();
        android.graphics.drawable.PictureDrawable drawable = new android.graphics.drawable.PictureDrawable(picture);
        return new c.c.a.d.d.c_2<>(drawable);
    }

    @Override
    public String getId() {
        return "";
    }
}

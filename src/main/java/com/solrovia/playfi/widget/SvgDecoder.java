/*
 * Glide resource decoder that parses an input stream into an AndroidSVG document and wraps it in a
 * simple resource, ignoring the requested width and height.
 */
package com.solrovia.playfi.widget;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

class SvgDecoder implements com.bumptech.glide.load.ResourceDecoder<InputStream, SVG> {
    @Override
    public com.bumptech.glide.load.engine.Resource<SVG> decode(InputStream source, int width, int height) throws IOException {
        try {
            SVG result = SVG.getFromInputStream(source);
            return new com.bumptech.glide.load.resource.SimpleResource<>(result);
        } catch (SVGParseException error) {
            // The parse error is wrapped as an IOException because decode declares only
            // IOException.
            throw new IOException("Cannot load SVG from stream", error);
        }
    }

    @Override
    public String getId() {
        return "com.solrovia.playfi.widget.SvgDecoder";
    }
}

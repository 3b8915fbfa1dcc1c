/*
 * Wraps a plain URL string in a Glide URL object that carries a fixed, lazily built set of request
 * headers.
 */
package com.calviren.views.util;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class GlideHeader {

    public GlideUrl buildUrl(String url){
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("","").build());
        return glideUrl;
    }

    void placeholder(){
    }

}

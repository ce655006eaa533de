/*
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration.Builder under the name this app's
 * build gave it: hands each call on to the library's builder.
 */
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class j {
    private final ImageLoaderConfiguration.Builder builder;

    public j(Context context) {
        builder = new ImageLoaderConfiguration.Builder(context);
    }

    /** Sets the downloader that gives the image streams. */
    public j a(com.b.a.b.d.a_2 downloader) {
        builder.imageDownloader(downloader);
        return this;
    }

    public h a() {
        return new h(builder.build());
    }
}

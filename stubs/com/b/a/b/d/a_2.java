/*
 * Stand-in for Universal Image Loader's BaseImageDownloader under the name this app's build gave it:
 * the library's downloader, whose streams for ids that are no URL come from a(String, Object).
 */
package com.b.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class a_2 extends BaseImageDownloader {
    protected final Context b;

    public a_2(Context context) {
        super(context);
        b = context;
    }

    /** The stream for an id with no known scheme; the library refuses it unless a subclass gives one. */
    public InputStream a(String imageUri, Object extra) throws IOException {
        return super.getStreamFromOtherSource(imageUri, extra);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        return a(imageUri, extra);
    }
}

/*
 * Stand-in for Universal Image Loader's ImageLoader under the name this app's build gave it: hands each
 * call on to com.nostra13.universalimageloader's ImageLoader singleton.
 */
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class g_2 {
    private static final g_2 INSTANCE = new g_2();

    private g_2() {}

    public static g_2 a() {
        return INSTANCE;
    }

    /** Initialises the loader; a second call keeps the first configuration, as the library does. */
    public void a(h configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    /** Loads the image named by uri into the view, off the main thread. */
    public void a(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}

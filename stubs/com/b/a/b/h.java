/*
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration under the name this app's build gave
 * it: holds the library's configuration that j builds.
 */
package com.b.a.b;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class h {
    final ImageLoaderConfiguration configuration;

    h(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }
}

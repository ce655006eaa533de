/*
 * Resolves image sources in the help HTML to drawables. Only browser_spinner.png is recognised;
 * any other source returns null.
 */
package com.melriria.bookmarktool.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.melriria.bookmarktool.R;

class HtmlImageGetter implements Html.ImageGetter {
    private Context context;

    public HtmlImageGetter(Context context) {
        this.context = context;
    }

    public static HtmlImageGetter create(Context context) {
        return new HtmlImageGetter(context);
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        switch (source) {
            case "browser_spinner.png":
                drawable = context.getResources().getDrawable(R.drawable.browser_spinner);
                if (drawable != null) {
                    // Sets the bounds to the drawable's intrinsic size, because the text renderer
                    // draws the image within its bounds and a drawable's default bounds are empty.
                    drawable.setBounds(0, 0,
                            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
        }
        return drawable;
    }
}

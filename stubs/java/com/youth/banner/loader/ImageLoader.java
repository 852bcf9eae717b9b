// Stand-in for com.youth.banner 1.4's ImageLoader (not served by Maven Central): the banner
// hands each page's ImageView to it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

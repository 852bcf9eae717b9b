package com.galvivex.game.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图的图片加载：用 Picasso 加载图片地址
 */
public class PicassoImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        String url = path == null ? null : path.toString();
        if (TextUtils.isEmpty(url)) {
            // Picasso 不接受空地址
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        Picasso.with(context).load(url).into(imageView);
    }
}

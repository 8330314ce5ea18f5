// Stand-in for an outside image loader: shows a placeholder, then loads the URL's image on a
// thread of its own, scaled down to the largest size set, into the ImageView.
package com.google.android.apps.iosched.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageLoader {
    private final ArrayList<Drawable> mPlaceHolders;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mnMaxImageSize = 0;

    public ImageLoader(Context context, ArrayList<Drawable> placeHolders) {
        mPlaceHolders = placeHolders;
    }

    public ImageLoader setMaxImageSize(int size) {
        mnMaxImageSize = size;
        return this;
    }

    public void get(final String url, final ImageView imageView, int placeHolderIdx) {
        imageView.setImageDrawable(mPlaceHolders.get(placeHolderIdx));
        imageView.setTag(url);
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bmp = load(url);
                mHandler.post(new Runnable() {
                    public void run() {
                        if (bmp != null && url.equals(imageView.getTag()))
                            imageView.setImageBitmap(bmp);
                    }
                });
            }
        }).start();
    }

    private Bitmap load(String url) {
        try (InputStream is = new URL(url).openStream()) {
            Bitmap bmp = BitmapFactory.decodeStream(is);
            int longEdge = bmp == null ? 0 : Math.max(bmp.getWidth(), bmp.getHeight());
            if (mnMaxImageSize <= 0 || longEdge <= mnMaxImageSize)
                return bmp;
            float f = (float) mnMaxImageSize / longEdge;
            return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * f), Math.round(bmp.getHeight() * f), true);
        } catch (Exception e) {
            return null;
        }
    }
}

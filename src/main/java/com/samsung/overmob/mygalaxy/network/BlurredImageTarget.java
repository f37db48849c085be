/*
 * Picasso Target that, once a bitmap arrives, runs it through BitmapTrasformation.blur with the
 * view's context and the stored alpha, and shows the result in the ImageView.
 */
package com.samsung.overmob.mygalaxy.network;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.samsung.overmob.mygalaxy.utils.BitmapTrasformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

final class BlurredImageTarget implements Target {

    final ImageView view;
    final int alpha;

    BlurredImageTarget(ImageView view, int alpha) {
        this.view = view;
        this.alpha = alpha;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (view != null) {
            Bitmap b = BitmapTrasformation.blur(view.getContext(), bitmap, alpha);
            // A null result leaves the view showing whatever it had. The failure and prepare
            // callbacks do nothing.
            if (b != null) {
                view.setImageBitmap(b);
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}

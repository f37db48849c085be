/*
 * Static helpers fetch images with Picasso from URLs, media-store URIs or resources and deliver
 * them to views or listeners. Most of them check the URL with isValidUrl, then build an anonymous
 * Target. Its onBitmapLoaded may transform the bitmap through BitmapTrasformation and sets it on
 * the view with a chosen scale type, while failures are ignored, logged or replaced by a resource.
 * Because Picasso holds Targets weakly, each view-bound target is stored as the view's tag, and
 * view-less ones sit in the shared PENDING_TARGETS set until a callback removes them. Once one of
 * these loaders runs on a view, it owns that view's tag.
 */
package com.samsung.overmob.mygalaxy.network;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.utils.BitmapTrasformation;
import com.samsung.overmob.mygalaxy.utils.L;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class LoadAsyncImage {

    public static final int MAX_CACHE_SIZE_PERCENTAGE = 20;

    // Picasso holds a Target weakly: those with no view to hold them stay here until they answer.
    private static final Set<Target> PENDING_TARGETS = new HashSet<Target>();

    /**
     * Loads url into view with a placeholder, defaulting to stub_article when placeholder is 0,
     * then picks the scale type from sampled pixels. An invalid URL shows the placeholder directly
     * and never calls Picasso.
     */
    public static void loadAdaptedImage(final String url, final ImageView view, int placeholder) {
        if (placeholder == 0) {
            placeholder = R.drawable.stub_article;
        }
        if (isValidUrl(url)) {
            // Here Picasso sets the drawable itself, so onSuccess reads it back from the view and
            // assumes it is a BitmapDrawable.
            Picasso.with(view.getContext()).load(url).placeholder(placeholder).into(view, new Callback() {
                @Override
                public void onSuccess() {
                    // Samples x at 20% and 80% of the width, and y at 20%, 50% and 80% of the
                    // height. For a 100x50 bitmap that gives x 20 and 80, and y 10, 25 and 40.
                    Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                    // A sampled pixel counts only if its red, green and blue all equal exactly
                    // 254, as checkPixelColor tests.
                    int colWhite = 254;
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int topPoint = (int) (h*0.2);
                    int middlePoint = h/2;
                    int bottomPoint = (int) (h*0.8);
                    int leftPoint = (int) (w*0.2);
                    int rightPoint = (int) (w*0.8);
                    boolean pixelTopLeft = checkPixelColor(colWhite, bitmap.getPixel(leftPoint, topPoint));
                    boolean pixelMidLeft = checkPixelColor(colWhite, bitmap.getPixel(leftPoint, middlePoint));
                    boolean pixelBottomLeft = checkPixelColor(colWhite, bitmap.getPixel(leftPoint, bottomPoint));
                    boolean pixelTopRight = checkPixelColor(colWhite, bitmap.getPixel(rightPoint, topPoint));
                    boolean pixelMidRight = checkPixelColor(colWhite, bitmap.getPixel(rightPoint, middlePoint));
                    boolean pixelBottomRight = checkPixelColor(colWhite, bitmap.getPixel(rightPoint, bottomPoint));
                    if (view != null) {
                        // CENTER_CROP is used only when all six samples match. A single differing
                        // sample, such as 255 white at the middle-left point, gives FIT_CENTER.
                        if (pixelTopLeft && pixelMidLeft && pixelBottomLeft && pixelTopRight && pixelMidRight && pixelBottomRight) {
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                }

                // On error the scale type is left unchanged.
                @Override
                public void onError() {

                }
            });
        } else {
            view.setImageResource(placeholder);
        }
    }

    /**
     * Sets the downloaded bitmap as the view's background rather than its content. An invalid URL
     * leaves the view alone.
     */
    public static void loadAsBackground(String url, final View view) {
        if (isValidUrl(url)) {
            Target t = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (view != null) {
                        Drawable d = new BitmapDrawable(view.getContext().getResources(), bitmap);
                        // setBackground exists only from API 16 (JELLY_BEAN), so older devices
                        // fall back to setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground(d);
                        } else {
                            view.setBackgroundDrawable(d);
                        }
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // The tag keeps a strong reference to the target for as long as the view holds it,
            // since Picasso keeps it only weakly. A later loader call on the same view replaces
            // the tag.
            view.setTag(t);
            Picasso.with(view.getContext()).load(url).into(t);
        }
    }

    /**
     * Hands the bitmap to BlurredImageTarget, which is tagged on the view for the same
     * weak-reference reason as the other targets.
     */
    public static void loadBlurredImage(String url, final ImageView view, int alpha) {
        if (isValidUrl(url)) {
            Target t = new BlurredImageTarget(view, alpha);
            view.setTag(t);
            Picasso.with(view.getContext()).load(url).into(t);
        }
    }

    /**
     * Shows the result of BitmapTrasformation.circle with FIT_CENTER. A null result from the
     * transform leaves the view unchanged.
     */
    public static void loadCircleImage(String url, final ImageView view) {
        if (isValidUrl(url)) {
            Target t = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (view != null) {
                        Bitmap b = BitmapTrasformation.circle(bitmap);
                        if (b != null) {
                            view.setImageBitmap(b);
                            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            view.setTag(t);
            Picasso.with(view.getContext()).load(url).into(t);
        }
    }

    /**
     * Resolves a content URI to a file path through the media store and loads that file,
     * forwarding Picasso's callbacks to bitmapDownload: onPrepareLoad maps to onStart, success to
     * onBitmapReady and failure to onError. If the file is missing, only an error is logged and
     * the listener is never called.
     */
    public static void loadImageFromUri(String uri, ImageView iv, final BitmapDownloadListener bitmapDownload) {
        File f=new File(getRealPathFromURI(iv.getContext(), Uri.parse(uri)));
        if(f.exists()) {
            Target t = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    L.d("onBitmapLoaded");
                    bitmapDownload.onBitmapReady(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    L.d("onBitmapFailed");
                    bitmapDownload.onError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    L.d("onPrepareLoad");
                    bitmapDownload.onStart();
                }
            };
            // iv only anchors the target through its tag and supplies the context. The bitmap is
            // not set on it here.
            iv.setTag(t);
            Picasso.with(iv.getContext()).load(f).into(t);
        } else{
            L.e("image not exist");
        }
    }

    /**
     * Queries the URI for the single MediaStore DATA column and returns the first row's value. The
     * finally block closes the cursor whether the read succeeds or throws.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * An errorImage of 0 means no placeholder and no fallback image on failure.
     */
    public static void loadGrayScaleImage(final String url, final ImageView view, final int bkgColor) {
        loadGrayScaleImage(url, view, bkgColor, 0);
    }

    /**
     * Shows the bitmap after BitmapTrasformation.grayScale with bkgColor. On failure with a
     * nonzero errorImage, that resource is decoded and passed through the same grayScale call, so
     * the fallback is processed the same way as a loaded image.
     */
    public static void loadGrayScaleImage(final String url, final ImageView view, final int bkgColor, final int errorImage) {
        if (isValidUrl(url)) {
            Target t = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (view != null) {
                        view.setImageBitmap(BitmapTrasformation.grayScale(bitmap, bkgColor));
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (view != null && errorImage != 0) {
                        view.setImageBitmap(BitmapTrasformation.grayScale(BitmapFactory.decodeResource(view.getResources(), errorImage), bkgColor));
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            view.setTag(t);
            // A nonzero errorImage also becomes the placeholder drawable handed to the request.
            if (errorImage != 0) {
                Drawable placeholder = view.getContext().getResources().getDrawable(errorImage);
                Picasso.with(view.getContext()).load(url).placeholder(placeholder).into(t);
            } else {
                Picasso.with(view.getContext()).load(url).into(t);
            }
        }
    }

    /**
     * Shows the bitmap with CENTER_CROP. On failure it shows errorImage, also center-cropped, so
     * both outcomes fill the view the same way.
     */
    public static void loadCenterCropImage(final String url, final ImageView view, final int errorImage) {
        if (isValidUrl(url)) {
            Target t = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (view != null) {
                        view.setImageBitmap(bitmap);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (view != null) {
                        view.setImageResource(errorImage);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Unlike most loaders here, a null view skips the request entirely.
            if (view != null) {
                view.setTag(t);
                Picasso.with(view.getContext()).load(url).into(t);
            }
        }
    }

    /**
     * Passes 0 for errorImage and errorColor, so a failed load leaves the view as it was.
     */
    public static void loadScaledImage(final String url, final ImageView view, final ImageView.ScaleType scaleType) {
        loadScaledImage(url, view, scaleType, 0, 0);
    }

    /**
     * Shows the bitmap with the given scaleType. On failure a nonzero errorImage is decoded and
     * drawn through BitmapTrasformation.grayScale with errorColor, without changing the scale
     * type.
     */
    public static void loadScaledImage(final String url, final ImageView view, final ImageView.ScaleType scaleType, final int errorImage, final int errorColor) {
        if (isValidUrl(url)) {
            Target t = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (view != null) {
                        view.setImageBitmap(bitmap);
                        view.setScaleType(scaleType);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (view != null && errorImage != 0) {
                        view.setImageBitmap(BitmapTrasformation.grayScale(BitmapFactory.decodeResource(view.getResources(), errorImage), errorColor));
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            view.setTag(t);
            Picasso.with(view.getContext()).load(url).into(t);
        }
    }

    /**
     * stub goes to Picasso as the placeholder. Because the request feeds a Target rather than the
     * view, onPrepareLoad has to put that placeholder on the view itself.
     */
    public static void loadHomeImage(final String url, final ImageView view, final ImageView.ScaleType scaleType, int stub) {
        if (isValidUrl(url)) {
            Target t = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (view != null) {
                        view.setImageBitmap(bitmap);
                        view.setScaleType(scaleType);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    if (view != null) {
                        view.setImageDrawable(placeHolderDrawable);
                    }
                }
            };
            view.setTag(t);
            Picasso.with(view.getContext()).load(url).placeholder(stub).into(t);
        }
    }

    public static void loadRoundedImage(final String url, final ImageView view) {
        loadRoundedImage(url, view, 0);
    }
    public static void test(final String url, final ImageView view) {
    }

    /**
     * Shows the result of BitmapTrasformation.roundedCorner with FIT_CENTER. stub is not given to
     * Picasso: onPrepareLoad sets it by resource id, and 0 means no stub. Failures are only
     * logged.
     */
    public static void loadRoundedImage(final String url, final ImageView view, int stub) {
        if (isValidUrl(url)) {
            Target t = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (view != null) {
                        L.d("loadRoundedImage");
                        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        view.setImageBitmap(BitmapTrasformation.roundedCorner(bitmap));
                    } else {
                        L.e("VIEW IS NULL LOAD ROUNDED IMAGE");
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    L.e("LOAD ROUNDED IMAGE onBitmapFailed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    if (view != null && stub != 0) {
                        view.setImageResource(stub);
                    }
                }
            };
            view.setTag(t);
            Picasso.with(view.getContext()).load(url).into(t);
        }
    }

    /**
     * Compares each of red, green and blue with color exactly and ignores alpha. For example,
     * pixel 0xFFFEFEFE with color 254 gives true, but 0xFFFFFFFE gives false because its red is
     * 255.
     */
    public static boolean checkPixelColor(int color, int pixel) {
        int redValueS = Color.red(pixel);
        int blueValueS = Color.blue(pixel);
        int greenValueS = Color.green(pixel);
        return (redValueS == color && blueValueS == color && greenValueS == color);
    }


    /**
     * Callback for loadCircleBitmap and loadBitmap, which load without a view.
     */
    public interface LoadBitmapListener {
        public void onBitmapLoaded(Bitmap bitmap);
        public void onError();
    }

    /**
     * Delegates to URLUtil.isValidUrl and logs the rejected value. When it returns false, most
     * loaders here do nothing further.
     */
    public static boolean isValidUrl(String url) {
        boolean ret = URLUtil.isValidUrl(url);
        if (!ret) {
            L.e("NOT VALID URL IMAGE: "+url);
        }
        return ret;
    }

    /**
     * A null view makes this a no-op. A placeholder of 0 falls back to stub_card_3, which is also
     * shown directly for an invalid URL.
     */
    public static void loadImage(String url, ImageView view, int placeholder) {
        if (placeholder == 0) {
            placeholder = R.drawable.stub_card_3;
        }
        if (view != null) {
            if (isValidUrl(url)) {
                Picasso.with(view.getContext()).load(url).placeholder(placeholder).into(view);
            } else {
                view.setImageResource(placeholder);
            }
        }
    }

    /**
     * Plain load with no placeholder. An invalid URL leaves the view unchanged.
     */
    public static void loadImage(String url, ImageView view) {
        L.d("picassoClient url:2 "+url);
        if (isValidUrl(url)) {
            Picasso.with(view.getContext()).load(url).into(view);
        }
    }

    /**
     * Looks up a drawable named stub_card_ plus seed % 6, so seed 14 gives index 2 and the name
     * stub_card_2. getIdentifier returns 0 for a name it cannot find, for instance stub_card_-1
     * from seed -1, and stub_card_3 is then used.
     */
    public static int getStubResId(int seed) {
        int index = seed % 6;
        int rId = App.getInstance().getResources().getIdentifier("stub_card_" + index, "drawable", App.getInstance().getPackageName());
        if (rId <= 0) {
            rId = R.drawable.stub_card_3;
        }
        return rId;
    }

    public static void loadImageFromRes(ImageView iv, int resID) {
        Picasso.with(iv.getContext()).load(resID).into(iv);
    }

    /**
     * Picasso keeps only a weak reference and there is no view to tag, so the target lives in
     * PENDING_TARGETS until either callback removes it. On success the listener gets the
     * BitmapTrasformation.circle result. On failure the target is dropped and the listener is not
     * told.
     */
    public static void loadCircleBitmap(Context context, String url, final LoadBitmapListener loadBitmapListener) {
        if (isValidUrl(url)) {
            Target t = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    PENDING_TARGETS.remove(this);
                    Bitmap b = BitmapTrasformation.circle(bitmap);
                    if (loadBitmapListener != null ) {
                        loadBitmapListener.onBitmapLoaded(b);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    PENDING_TARGETS.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Added before the request starts, so a callback that arrives at once, as on a
            // memory-cache hit, finds the target in the set to remove.
            PENDING_TARGETS.add(t);
            Picasso.with(context).load(url).into(t);
        }
    }

    /**
     * Keeps the target alive the same way as loadCircleBitmap, but the listener receives the
     * bitmap untransformed, and onError on failure.
     */
    public static void loadBitmap(Context context, String url, final LoadBitmapListener loadBitmapListener) {
        if (isValidUrl(url)) {
            Target t = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    PENDING_TARGETS.remove(this);
                    if (loadBitmapListener != null ) {
                        loadBitmapListener.onBitmapLoaded(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    PENDING_TARGETS.remove(this);
                    if (loadBitmapListener != null ) {
                        loadBitmapListener.onError();
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            PENDING_TARGETS.add(t);
            Picasso.with(context).load(url).into(t);
        }
    }

    /**
     * Shows the bitmap, then resizes the view so its height keeps the bitmap's aspect ratio at the
     * view's current width.
     */
    public static void loadBannerImage(String url, ImageView imageView) {
        if (isValidUrl(url)) {
            Target t = new Target() {

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        // Posted to the view's queue, so the width is read on a later pass rather
                        // than inside the callback, where layout may not yet have sized the view.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView != null) {
                                    int bh = bitmap.getHeight();
                                    int bw = bitmap.getWidth();
                                    int ivw = imageView.getWidth();

                                    // Height scales with width. A 400x200 bitmap in a 1080-wide
                                    // view gives 1080 / 400 * 200 = 540. The float cast keeps the
                                    // fraction, where integer division would give 2 * 200 = 400.
                                    int ivh = (int) ((float) ivw / bw * bh);
                                    // The params are replaced with LinearLayout.LayoutParams of
                                    // exactly ivw by ivh, dropping any margins or weight set
                                    // before.
                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ivw, ivh));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            imageView.setTag(t);
            Picasso.with(imageView.getContext()).load(url).into(t);
        }
    }

    /**
     * Callback for loadImageFromUri that passes on the three Target callbacks without the view.
     */
    public interface BitmapDownloadListener {
        public void onBitmapReady(Bitmap b);
        public void onStart();
        public void onError();
    }
}

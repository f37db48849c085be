/*
 * Static bitmap helpers that return null for a null source. blur shrinks the image, runs two
 * boxBlur passes (rows, then columns) on its pixel array and scales it back up. circle and
 * roundedCorner paint the source through a BitmapShader into a shape on a transparent bitmap.
 * grayScale draws through a zero-saturation ColorMatrix over a fill colour.
 * getCameraPhotoOrientation reads an EXIF angle in the form adaptImageRotation takes, and
 * getRealPathFromURI turns a content uri into a file path.
 */
package com.samsung.overmob.mygalaxy.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Trasformazioni delle bitmap caricate: sfocatura, cerchio, angoli arrotondati, scala di grigi e
 * rotazione delle foto della fotocamera.
 */
public class BitmapTrasformation {

    /**
     * The blur runs on a copy shrunk by this factor per side: 400x300 becomes 100x75.
     */
    private static final int BLUR_SCALE = 4;
    /**
     * Half-width of the averaging window, so a pass averages up to 2*4+1 = 9 pixels, fewer at the
     * edges.
     */
    private static final int BLUR_RADIUS = 4;
    /**
     * Corner radius as a fraction of the shorter side: 200x100 gives 100*0.08 = 8 px.
     */
    private static final float CORNER_RATIO = 0.08f;

    /**
     * Blurred copy (box blur on a quarter-size copy, scaled back), drawn with the given alpha
     * (0-255).
     */
    public static Bitmap blur(Context context, Bitmap source, int alpha) {
        if (source == null)
            return null;
        // Math.max keeps at least one pixel, so a 3-pixel-wide source gives w = 1 rather than 0.
        int w = Math.max(1, source.getWidth() / BLUR_SCALE);
        int h = Math.max(1, source.getHeight() / BLUR_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        // Two one-dimensional passes give a two-dimensional box blur. Each pixel costs 9+9 reads
        // instead of the 81 a 9x9 window would need.
        boxBlur(px, w, h, true);
        boxBlur(px, w, h, false);
        small = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);

        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The alpha applies to the whole drawn image: 255 is opaque and 0 invisible.
        paint.setAlpha(alpha);
        // Scaling back up with filtering smooths the coarse pixels further.
        new Canvas(out).drawBitmap(Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true), 0, 0, paint);
        return out;
    }

    // one pass of a moving-average blur, along rows or along columns
    private static void boxBlur(int[] px, int w, int h, boolean rows) {
        // For rows there are h lines of w pixels, and for columns w lines of h pixels.
        int lines = rows ? h : w;
        int len = rows ? w : h;
        // Each line is copied before writing, so every average reads unblurred neighbours and not
        // values already written in this pass.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++)
                line[i] = px[rows ? l * w + i : i * w + l];
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped at both ends, and n counts the pixels actually summed: at
                // i = 0, k runs 0..4, so n = 5.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(len - 1, i + BLUR_RADIUS); k++, n++) {
                    // >>> keeps the alpha byte unsigned; the other channels are masked to 0-255.
                    a += line[k] >>> 24;
                    r += (line[k] >> 16) & 0xff;
                    g += (line[k] >> 8) & 0xff;
                    b += line[k] & 0xff;
                }
                // Each channel is averaged on its own and packed back into ARGB; integer division
                // truncates.
                px[rows ? l * w + i : i * w + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * The largest centred circle of the bitmap, on a transparent square.
     */
    public static Bitmap circle(Bitmap source) {
        if (source == null)
            return null;
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: 300x200 gives size 200, x offset 50 and y offset 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        // The shader paints only inside the circle of radius size/2, so the corners of out stay
        // transparent.
        new Canvas(out).drawCircle(r, r, r, paint);
        return out;
    }

    /**
     * The bitmap with rounded corners (radius 8% of the shorter side).
     */
    public static Bitmap roundedCorner(Bitmap source) {
        if (source == null)
            return null;
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(source.getWidth(), source.getHeight()) * CORNER_RATIO;
        // Only the area inside the rounded rectangle is painted, so the cut corners stay
        // transparent.
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * A grey copy of the bitmap over the given background colour.
     */
    public static Bitmap grayScale(Bitmap source, int color) {
        if (source == null)
            return null;
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The background is filled first, so transparent areas of the source show this colour.
        canvas.drawColor(color);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every pixel to a grey of its luminance.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    /**
     * Rotates the bitmap by the given degrees; 0 returns it unchanged.
     */
    public static Bitmap adaptImageRotation(Bitmap source, int degrees) {
        // Returns the same instance for 0 degrees or null, so callers cannot count on getting a
        // new bitmap.
        if (source == null || degrees == 0)
            return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With filtering on; for 90 or 270 degrees the width and height swap.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Rotation in degrees (0, 90, 180, 270) recorded in the photo's EXIF data; 0 when it cannot
     * be read.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            // The EXIF data is read from imagePath, not from the uri.
            ExifInterface exif = new ExifInterface(imagePath);
            // A missing tag counts as normal, and any value other than the three rotations,
            // mirrored ones included, gives 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            L.e("getCameraPhotoOrientation: " + e.getMessage());
            return 0;
        }
    }

    /**
     * The file path (MediaStore DATA column) of a content uri.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Exceptions from the query or the column lookup reach the caller; the finally block
            // still closes the cursor.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read.
            cursor.moveToFirst();
            return cursor.getString(column);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}

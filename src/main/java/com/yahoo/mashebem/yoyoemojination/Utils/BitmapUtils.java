/*
 * Static helpers that load, encode, compose and save Android bitmaps. Loaders decode files in one
 * of three ways: whole, with a bounds-only first pass that picks a sample size, or by rendering a
 * view. Encoders turn bitmaps into PNG or JPEG bytes and back. The compositing methods each create
 * a fresh ARGB_8888 bitmap and draw source images onto a Canvas, then overlay bold centred text or
 * icons using one reused Paint. No state is shared between calls apart from the PNG quality
 * constant.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yahoo.mashebem.yoyoemojination.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Decodes the whole file at full size. It returns null if the file is missing, because the
     * stream stays null and the NullPointerException from closing it is swallowed; it also returns
     * null if BitmapFactory cannot decode the file.
     */
    public static Bitmap getBitmapFromFile(String path) {
        File imgFile = new File(path);

        FileInputStream fis = null;
        Bitmap bm = null;
        try {
            try {
                fis = new FileInputStream(imgFile);
                bm = BitmapFactory.decodeStream(fis);
            } catch (FileNotFoundException ignored) {
            }
        } finally {
            try {
                fis.close();
            } catch (IOException | NullPointerException e) {
            }
        }

        return bm;
    }

    /**
     * Encodes as PNG with PNG_QUALITY; PNG is lossless, so Android ignores the quality hint for
     * it.
     */
    static byte[] bitmapTobytes(Bitmap image){
        // Convert bitmap to byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, baos);
        byte[] data = baos.toByteArray();
        return data;
    }

    public static byte[] bitmapTobytesNoCompress (Bitmap image){
        // Convert bitmap to byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100 , baos);
        byte[] data = baos.toByteArray();
        return data;
    }

    /**
     * Inverse of the byte encoders; arr must be non-null, and bytes that cannot be decoded give
     * null.
     */
    public static Bitmap byteToBitmap(byte[] arr){
        return BitmapFactory.decodeByteArray(arr, 0, arr.length);
    }

    private static final int PNG_QUALITY = 30;

    /**
     * Plain mutable width and height pair with public fields.
     */
    public static class BitmapSize {

      public  BitmapSize(int width, int height){
            this.width = width;
            this.height = height;
        }

        public int width;
        public int height;
    }

    /**
     * Draws the emoji, if there is one, then paints a filled circle in the outline colour over it
     * and writes roundMessage in bold white on top. The canvas takes the emoji's size, or is
     * sizeParam square when emoji is null.
     */
    public static Bitmap setRoundedCroppedBitmap(final int sizeParam, float roundPixelSize, String roundMessage, float strokeWidth, float outlineThickness, float textPadding, boolean voteTreatment, Bitmap emoji, final int outline ) {

        Bitmap output;
        if (emoji == null) {
            output = Bitmap.createBitmap(sizeParam,
                    sizeParam, Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(emoji.getWidth(), emoji.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        if (emoji != null) canvas.drawBitmap(emoji, 0, 0, paint);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(outline);
        // smallSize is the negated outline thickness, so a negative outlineThickness yields a
        // positive radius: -40 gives 40.
        int smallSize = -(int) outlineThickness;
        float scaler = 0f;
        // Vote mode draws a small badge near the top-left. With smallSize 40 the disc is centred
        // at (40, 50) with radius 40. A white ring of width 40/10 = 4 (integer division) sits at
        // radius 38, so it stays inside the disc.
        if (voteTreatment) {
            canvas.drawCircle(smallSize, smallSize + smallSize / 4, smallSize, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(smallSize / 10);
            canvas.drawCircle(smallSize, smallSize + smallSize / 4, smallSize - (smallSize / 10) / 2f, paint);
            scaler = 0.8f;
        } else {
            // Otherwise the disc is centred at half of sizeParam with that radius, filling the
            // sizeParam square and covering the emoji beneath it.
            int sizeMargin = sizeParam / 2;
            canvas.drawCircle(sizeMargin, sizeMargin, sizeMargin, paint);
            scaler = 3.0f;

        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(roundPixelSize * scaler);
        paint.setStrokeWidth(strokeWidth);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // width and left are the x centre and the baseline y passed to drawText. With sizeParam
        // 200, textPadding 10 and outlineThickness -40, y = 100 - (30 - 120)/2 = 145. In vote mode
        // with the same values, x = 40 and y = 40 - (10 - 40) * 0.8 = 64.
        int width = sizeParam / 2;
        int left = (int) (width - ((textPadding * 3 + 3 * outlineThickness) / 2f));
        if (voteTreatment) {
            width = smallSize;
            left = (int) (smallSize - (textPadding + outlineThickness) * scaler);
        }
        canvas.drawText(roundMessage, width, left, paint);
        return output;
    }

    /**
     * Overlays bold black text on a copy of emoji, which must be non-null. Both coordinates come
     * from the emoji width: for width 200 the text is centred at x 100 with its baseline at y 150,
     * three quarters of the way down.
     */
    public static Bitmap setStarBitmap(final int sizeParam, float roundPixelSize, String roundMessage, float strokeWidth, float outlineThickness, float textPadding, Bitmap emoji ) {

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap output = Bitmap.createBitmap(emoji.getWidth(), emoji.getHeight(), config);
        int newSize = emoji.getWidth();
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final int color = Color.BLACK;
        paint.setAntiAlias(true);
        canvas.drawBitmap(emoji, 0, 0, paint);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        float factor = 0.8f;
        paint.setTextSize(roundPixelSize * factor);
        paint.setStrokeWidth(strokeWidth);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        int height = newSize / 2;
        int middleCenter = newSize / 2;
        int offset = middleCenter + (height / 2);

        canvas.drawText(roundMessage, middleCenter, offset, paint);
        return output;
    }

    /**
     * Composes bmp with an emoji into a sizeParam square, then may draw a caption and a centred
     * play or played logo. bmp, quadrant and roundMessage must be non-null, since a switch on a
     * null String throws.
     */
    public static Bitmap setChallengeBitmap(Bitmap bmp, Bitmap emoji, final int sizeParam, String roundMessage, float roundPixelSize, float strokeWidth, float outlineThickness, float textPadding, Context context, boolean played, boolean stock, String quadrant ) {
        // Quadrants "1" to "8" pick the top-left corner of a cell in a 3x3 grid, counting left to
        // right and top to bottom from cell 0; any other value leaves (0, 0). With sizeParam 300,
        // "5" gives (200, 100).
        int third = sizeParam / 3;
        int twoThirds = sizeParam * 2 / 3;
        int locx = 0;
        int locy = 0;
        switch(quadrant) {
            case "1":
                locx = third;
                break;
            case "2":
                locx = twoThirds;
                break;
            case "3":
                locy = third;
                break;
            case "4":
                locx = third;
                locy = third;
                break;
            case "5":
                locx = twoThirds;
                locy = third;
                break;
            case "6":
                locy = twoThirds;
                break;
            case "7":
                locx = third;
                locy = twoThirds;
                break;
            case "8":
                locx = twoThirds;
                locy = twoThirds;
                break;
        }

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap output = Bitmap.createBitmap(sizeParam, sizeParam, config);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        // "11" skips the grid: both images are scaled to half size and placed side by side. They
        // are moved down by a quarter so the pair is vertically centred; for 300 that is 150x150
        // at (0, 75) and (150, 75). emoji must be non-null on this path.
        if (quadrant.equals("11"))
        {
            // Side by side: base image on the left, emoji on the right
            int half = sizeParam / 2;
            int middle = sizeParam / 4;
            bmp = Bitmap.createScaledBitmap(bmp, half, half, true);
            emoji = Bitmap.createScaledBitmap(emoji, half, half, true);

            canvas.drawBitmap(bmp, 0, middle, paint);
            canvas.drawBitmap(emoji, half, middle, paint);

        } else {
            int emojiSize = sizeParam / 3;
            // bmp is drawn unscaled, so any pixels beyond sizeParam are clipped. emoji is optional
            // and is scaled to one grid cell.
            canvas.drawBitmap(bmp, 0, 0, paint);
            if (emoji != null) {
                emoji = Bitmap.createScaledBitmap(emoji, emojiSize, emojiSize, true);
                canvas.drawBitmap(emoji, locx, locy, paint);
            }
        }

        if (!roundMessage.equals("")) {
            // The minus applies before the multiply, so outlineThickness -10 gives 30. With
            // textPadding 5 the baseline y is 30 - (5 - 10) = 35, and the text is centred at x 30.
            int topHalf = -(int) outlineThickness * 3;

            paint.setStyle(Paint.Style.FILL);

            if (played) {
                paint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            } else {
                paint.setColor(Color.BLUE);
            }

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(roundPixelSize);
            paint.setStrokeWidth(strokeWidth);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            int offset = (int) (topHalf - (textPadding + outlineThickness));

            canvas.drawText(roundMessage, topHalf, offset, paint);
        }

        if (stock) {
            Bitmap logo;
            if (played) {
                logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_played);
            } else {
                logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_play);
            }

            // The logo is a sixth of the square, placed at 5/12, so its centre lands at 5/12 +
            // 1/12 = 1/2. For 300, that is a 50px logo at (125, 125).
            int size = sizeParam / 6;
            int trueCenter = (sizeParam / 3) + (sizeParam / 12);

            logo = Bitmap.createScaledBitmap(logo, size, size, true);

            canvas.drawBitmap(logo, trueCenter, trueCenter, paint);
        }

        return output;
    }

    /**
     * Renders the view's current drawing. createBitmap rejects a zero width or height, such as
     * before layout, and that case returns null.
     */
    public static Bitmap getBitmapFromView(View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions into options and the second
     * decodes with a sample size. The result is then recompressed to roughly 100 KB.
     */
    public static Bitmap getImageCompress(String filePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;

        int w = options.outWidth;
        int h = options.outHeight;

        final float maxSize = 480.0f;
        final float maxSizeVert = 800.0f;

        final int noScale = 1;
        int sampleSize = noScale;
        // Only landscape images wider than 480 or portrait images taller than 800 are subsampled;
        // square images never are. For example, 1920x1080 gives 1920/480 = 4. BitmapFactory rounds
        // the sample size down to a power of two.
        if (w > h && w > maxSize) {
            sampleSize = (int)(options.outWidth/maxSize);
        }
        else if (w < h && h > maxSizeVert) {
            sampleSize = (int)(options.outHeight/maxSizeVert);
        }
        if (sampleSize <= 0)
        {
            sampleSize = noScale;
        }

        options.inSampleSize = sampleSize;

        // A file that cannot be decoded yields null here, and that null is returned as is.
        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
        return decoded == null ? null : compressImage(decoded);
    }

    /**
     * Re-encodes as JPEG until the bytes fit in 100 KB, then decodes them back, so the returned
     * bitmap carries the JPEG loss. Because length/1024 is an integer, anything under 101 KB
     * passes. The quality drops only after each retry's compress, so the first retry repeats
     * quality 100 and later retries use 90, 80 and so on.
     */
    private static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, out);

        while (out.toByteArray().length / 1024 > 100) {
            out.reset();

            image.compress(Bitmap.CompressFormat.JPEG, options, out);
            int excess = 10;
            options -= excess;
        }

        ByteArrayInputStream input = new ByteArrayInputStream(out.toByteArray());
        return BitmapFactory.decodeStream(input, null, null);
    }

    /**
     * Rotates b by rotate degrees at unit scale. A rotate of 0 returns the same instance b;
     * otherwise the result is a new filtered bitmap, whose width and height swap for 90 or 270
     * degrees.
     */
    public static Bitmap resizeBitmap(Bitmap b, int newWidth, int newHeight, int rotate)
            throws OutOfMemoryError {

        Bitmap resizedBitmap;

        if (rotate != 0) {
            int w = b.getWidth();
            int h = b.getHeight();
            Matrix mtx = new Matrix();
            mtx.postScale(1.0f, 1.0f);
            mtx.postRotate(rotate);
            resizedBitmap = Bitmap.createBitmap(b, 0, 0, w, h, mtx, true);
        } else {
            resizedBitmap = b;
        }

        return resizedBitmap;
    }

    /**
     * Decodes a downsampled copy that stays at least reqWidth x reqHeight where the image allows.
     * RGB_565 uses 2 bytes per pixel and drops alpha.
     */
    static Bitmap getSampledBitmap(String path, int reqWidth,
                           int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Keeps doubling the power-of-two factor while halving once more would still leave both sides
     * at or above the request. For 4000x3000 with a 1000x1000 request, the halves are 2000x1500:
     * factor 1 passes, but at 2 the height of 750 fails. So 2 is returned and the image decodes at
     * 2000x1500; images already within the request get 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Writes a full-quality PNG under the public Pictures directory and asks the media scanner to
     * index it. true means the file was written, not that the scan has finished.
     */
    public static boolean saveBitmap(Bitmap bmp, String imageFileName, Context context, String appName) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        // appName is joined straight onto the root path, so it needs a leading separator to become
        // a subfolder.
        File myDir = new File(root + appName);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // Any existing file with this name is overwritten.
        File file = new File(myDir, imageFileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }
}

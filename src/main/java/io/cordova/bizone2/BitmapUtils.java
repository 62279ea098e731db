/*
 * Copies src onto a new bitmap of the same size and config, then draws the play-button drawable
 * centred on the copy and returns it; src itself is not drawn on, and the drawable is decoded
 * again on every call.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Marks a video thumbnail with the play button drawn over its centre.
 */
public class BitmapUtils {

    public static Bitmap addWaterMark(Context ctx, Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Bitmap watermark = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.playbtn);
        // Centring offsets: for a 200x100 thumbnail and a 40x40 button, left = 100 - 20 = 80 and
        // top = 50 - 20 = 30. A button larger than the thumbnail gives negative offsets, and the
        // canvas clips what falls outside.
        float left = w / 2.0F - watermark.getWidth() / 2.0F;
        float top = h / 2.0F - watermark.getHeight() / 2.0F;
        canvas.drawBitmap(watermark, left, top, null);
        return result;
    }
}

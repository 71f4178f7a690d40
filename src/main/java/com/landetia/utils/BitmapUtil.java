package com.landetia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap 工具类：压缩为限定大小的 JPEG 字节（如微信分享缩略图）
 */
public class BitmapUtil {

    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 10;
    private static final float SCALE_STEP = 0.8f;

    /**
     * Encodes the bitmap as JPEG, lowering the quality and then the size until the bytes fit in
     * maxBytes. The given bitmap is not modified or recycled. A 1x1 result is returned as is even
     * if it is still larger than maxBytes.
     *
     * @param bitmap   源图
     * @param maxBytes 最大字节数
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int maxBytes) {
        // A null or recycled bitmap gives an empty array, never null.
        if (bitmap == null || bitmap.isRecycled()) return new byte[0];

        // JPEG has no alpha channel, so transparent pixels are put on white instead of black.
        Bitmap current = bitmap.hasAlpha() ? onWhite(bitmap) : bitmap;
        // One stream is reused for every attempt, and compress resets it each time.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] result;
        while (true) {
            // Quality starts again at 100 after each shrink and goes down 100, 90 and so on to 10,
            // which is at most 10 encodes per size.
            int quality = 100;
            result = compress(current, quality, out);
            while (result.length > maxBytes && quality > MIN_QUALITY) {
                quality -= QUALITY_STEP;
                result = compress(current, quality, out);
            }
            // Stop when the bytes fit, or when the bitmap is 1x1 and cannot shrink further.
            if (result.length <= maxBytes || (current.getWidth() <= 1 && current.getHeight() <= 1)) {
                break;
            }
            // Byte count grows roughly with the pixel count, so shrink both sides by the square
            // root of the overshoot (at least by SCALE_STEP) to converge in a few rounds.
            float scale = Math.min(SCALE_STEP, (float) Math.sqrt((double) maxBytes / result.length));
            // Example: 400000 bytes against a maxBytes of 100000 gives sqrt(0.25) = 0.5, halving
            // each side. 110000 bytes gives 0.95, so 0.8 is used.
            int width = Math.max(1, (int) (current.getWidth() * scale));
            int height = Math.max(1, (int) (current.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(current, width, height, true);
            // Intermediate bitmaps are recycled here. The caller's bitmap never is.
            if (current != bitmap) current.recycle();
            current = scaled;
        }
        if (current != bitmap) current.recycle();
        return result;
    }

    private static byte[] compress(Bitmap bitmap, int quality, ByteArrayOutputStream out) {
        out.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static Bitmap onWhite(Bitmap bitmap) {
        Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return copy;
    }
}

/*
 * Loads images for PictureSelector through Glide, from one shared instance made lazily by
 * createGlideEngine. Each load first asks canLoad, so nothing starts for a finishing or destroyed
 * activity or a null context. Grid thumbnails and folder covers are requested at fixed sizes with
 * a placeholder. The preview load decodes a bitmap, and setResource then chooses between the
 * tall-image viewer and the plain ImageView by the bitmap's size, reporting the start and end of
 * loading to the optional callback.
 */
package com.calnofen.doctor.util.picture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector 的 Glide 图片加载引擎（单例）
 */
public class GlideEngine implements ImageEngine {

    /**
     * Grid thumbnails are decoded at 200 by 200 pixels, then centre cropped.
     */
    private static final int GRID_SIZE = 200;
    /**
     * Folder covers: 180 pixels square, with corners rounded by 4 dp converted to pixels in
     * loadFolderImage.
     */
    private static final int FOLDER_SIZE = 180;
    private static final int FOLDER_RADIUS_DP = 4;

    /**
     * volatile, so that the double-checked locking in createGlideEngine hands other threads a
     * fully built instance.
     */
    private static volatile GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // stops two threads that both saw null from making two instances.
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!canLoad(context)) return;
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * 预览图片：长图交给 longImageView 显示，普通图片显示在 imageView 上
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView,
                          final SubsamplingScaleImageView longImageView,
                          final OnImageCompleteCallback callback) {
        if (!canLoad(context)) return;
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // Pairs with onHideLoading, which is called on failure and when a bitmap
                        // arrives, so a spinner shown by the callback gets hidden.
                        if (callback != null) callback.onShowLoading();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) callback.onHideLoading();
                    }

                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        // A null resource clears the plain view and returns before any visibility
                        // change.
                        if (resource == null) {
                            view.setImageBitmap(null);
                            return;
                        }
                        if (callback != null) callback.onHideLoading();
                        // Without a long image view every bitmap goes to the plain view; otherwise
                        // MediaUtils.isLongImg decides from the bitmap's width and height.
                        boolean longImg = longImageView != null
                                && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                        // Only one of the two views stays visible, so a view reused from an
                        // earlier preview does not show its old image next to the new one.
                        if (longImg) {
                            view.setVisibility(View.GONE);
                            longImageView.setVisibility(View.VISIBLE);
                            showLongImage(longImageView, resource);
                        } else {
                            if (longImageView != null) longImageView.setVisibility(View.GONE);
                            view.setVisibility(View.VISIBLE);
                            view.setImageBitmap(resource);
                        }
                    }
                });
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        // The same preview load with no callback, so no loading events are reported.
        loadImage(context, url, imageView, longImageView, null);
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!canLoad(context)) return;
        // 4 dp in pixels, rounded to nearest: at density 2.75 this is 4 × 2.75 + 0.5 = 11.5, cast
        // to 11. Math.max keeps it at least 1, as RoundedCorners takes only a positive radius.
        int radius = (int) (FOLDER_RADIUS_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        // With sizeMultiplier 0.5 the 180-pixel override is decoded at about 90 by 90 pixels;
        // CenterCrop runs before RoundedCorners, so the corners are cut from the already cropped
        // square.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(FOLDER_SIZE, FOLDER_SIZE)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius)))
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!canLoad(context)) return;
        Glide.with(context)
                .asGif()
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        if (!canLoad(context)) return;
        Glide.with(context)
                .load(url)
                .override(GRID_SIZE, GRID_SIZE)
                .centerCrop()
                .placeholder(R.drawable.picture_image_placeholder)
                .into(imageView);
    }

    /**
     * Enables zoom by quick scale and by double tap with a 100 ms animation, and opens from a
     * saved state centred at (0, 0), so a long image starts at its top rather than its middle.
     */
    private static void showLongImage(SubsamplingScaleImageView longImageView, Bitmap bitmap) {
        longImageView.setQuickScaleEnabled(true);
        longImageView.setZoomEnabled(true);
        longImageView.setDoubleTapZoomDuration(100);
        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
        // cachedBitmap: the bitmap belongs to Glide, so the view must not recycle it.
        longImageView.setImage(ImageSource.cachedBitmap(bitmap),
                new ImageViewState(0, new PointF(0, 0), 0));
    }

    /** Glide refuses to start a load for a destroyed activity. */
    private static boolean canLoad(Context context) {
        // An activity context must still be alive; any other context passes unless it is null.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}

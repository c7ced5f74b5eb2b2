/*
 * Wraps Glide to load images into ImageViews from URLs, local files or other strings. Variants add
 * placeholders, error images, a circle crop, rounded corners or a stroked circle. Every
 * string-based method goes through getGlide, which loads with the application context and adds the
 * app's User-Agent header to http and https URLs. The cache helpers clear Glide's disk cache away
 * from the main thread and clear its memory cache only on the main thread.
 */
package com.jaltetix.wifi.model;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.jaltetix.wifi.GlideApp;
import com.jaltetix.wifi.GlideRequest;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.model.load.CircleWithStrokeTransform;
import com.jaltetix.wifi.model.net.QXNetConstants;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.io.File;

public class QXLoadManager {
    private static final String TAG = "LoadManager";

    public static void initCacheManager(Context context) {
        // Glide stores its request on the view under this tag id, which leaves the view's plain
        // tag free for other code.
        ViewTarget.setTagId(R.id.tag_glide);
    }

    /**
     * Both clears are attempted and their results are not checked. Called off the main thread, the
     * memory cache stays as it is.
     */
    public static void clearCache() {
        QXLogUtils.i(TAG, "clearCache()");
        clearGlideCacheDiskSelf();
        clearGlideCacheMemory();
    }


    public static void displayImage(Context context, ImageView imageView, String imageUrl) {
        QXLogUtils.i(TAG, "displayImage() imageUrl = " + imageUrl);
        getGlide(imageUrl).into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, String imageUrl, int defaultPicResId, int errorPicResId) {
        QXLogUtils.i(TAG, "displayImage() imageUrl = " + imageUrl + ",emptyResId = " + defaultPicResId + ",errorResId = " + errorPicResId);
        getGlide(imageUrl).placeholder(defaultPicResId).error(errorPicResId).into(imageView);
    }

    public static void displayImageFromImageFile(Context context, ImageView imageView, File imgFile) {
        QXLogUtils.i(TAG, "displayImageFromLocalPath(), imgFile = " + imgFile);
        // A null, missing or non-file argument is logged and the view is left unchanged, so any
        // earlier image stays on it.
        if (imgFile == null || !imgFile.isFile() || !imgFile.exists()) {
            QXLogUtils.e(TAG, "displayImageFromLocalPath(), imgFile is error, imgFile = " + imgFile);
            return;
        }
        Glide.with(QXApplication.getInstance()).load(imgFile).into(imageView);
    }

    /**
     * 圆形的图片加载
     */
    public static void displayRoundImage(Context context, ImageView imageView, String imageUrl, int defaultPicResId) {
        QXLogUtils.i(TAG, "displayRoundImage() imageUrl = " + imageUrl + ",defaultResId = " + defaultPicResId);
        // Only an error image is set and no placeholder is shown. The circle crop is applied to
        // the loaded image.
        getGlide(imageUrl).error(defaultPicResId).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * 加载圆角弧度图片
     * */
    public static void displayCornerRadiusWithImageCenterCrop(Context context, ImageView imageView, String imageUrl, int defaultPicResId, int errorPicResId,int corner, int colorId) {
        QXLogUtils.i(TAG, "displayCornerRadiusImage() imageUrl = " + imageUrl);

        // Center crop runs before rounding, so the corners are cut from the cropped bitmap.
        // RoundedCorners takes its radius in pixels.
        getGlide(imageUrl).placeholder(defaultPicResId).error(errorPicResId).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(corner)))).into(imageView);
    }


    /**
     * 带描边的圆形图片加载
     */
    public static void displayRoundImageWithStroke(Context context, ImageView imageView, String imageUrl, int defaultPicResId, int strokeWidth, int colorId) {
        QXLogUtils.i(TAG, "displayRoundImageWithStroke() imageUrl = " + imageUrl + ",defaultResId = " + defaultPicResId + "，strokeWidth = " + strokeWidth + "，colorId = " + colorId);
        // colorId is resolved to a color through the passed context, so this method, unlike the
        // others, needs a non-null context.
        getGlide(imageUrl).apply(new RequestOptions().error(defaultPicResId)).placeholder(defaultPicResId).centerCrop().transform(new CircleWithStrokeTransform(strokeWidth, context.getResources().getColor(colorId))).into(imageView);
    }


    private static GlideRequest getGlide(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl) && (imageUrl.toLowerCase().startsWith("http://") || imageUrl.toLowerCase().startsWith("https://"))) {
            GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                    .addHeader("User-Agent", QXNetConstants.getUserAgent())
                    .build());
            return GlideApp.with(QXApplication.getInstance()).load(glideUrl);
        }
        return GlideApp.with(QXApplication.getInstance()).load(imageUrl);
    }

    /**
     * 清理 glide 磁盘缓存
     */
    public static boolean clearGlideCacheDiskSelf() {
        try {
            // clearDiskCache must not run on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // From the main thread a new thread is started on every call, so true only means
                // the clear was started, not that it finished.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(QXApplication.getInstance()).clearDiskCache();
                    }
                }).start();
            } else {
                // Off the main thread, the clear runs to completion before this method returns.
                Glide.get(QXApplication.getInstance()).clearDiskCache();
            }
        } catch (Exception e) {
            // Only failures raised on the calling thread reach this block. An exception inside the
            // started thread is not caught here.
            QXLogUtils.w(TAG, "e = " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * 清理 glide 内存缓存
     */
    public static boolean clearGlideCacheMemory() {
        try {
            // clearMemory must run on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(QXApplication.getInstance()).clearMemory();
                return true;
            }
        } catch (Exception e) {
            QXLogUtils.w(TAG, "e = " + e.toString());
        }
        // Reached when the call comes from a thread other than the main thread, or when
        // clearMemory threw. In both cases nothing is cleared.
        return false;
    }

}

/*
 * Bitmap helpers for saving, scaling, re-encoding and Base64 conversion, plus a compression
 * pipeline for picture files. compressImage drives the pipeline: it reads the source's bounds,
 * lets computeSize pick a sample size and decodes at that size. For JPEG-named paths,
 * rotatingImage then applies the EXIF orientation, and the result is re-encoded as JPEG and
 * written to a new file from getImageCacheFile. Resource decoding and drawable creation use the
 * application instance's Resources, and the cache directory comes from QXStorageUtils; no state is
 * kept between calls.
 */
package com.jaltetix.wifi.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltetix.wifi.QXApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QXImageUtils {

    private static String TAG="QXImageUtils";

    /**
     * 保存图片到SD卡
     *
     * @param imgFileName
     *            ,ex: /MIaDing/cache/aaa.jpg
     */
    public static void saveImageToSD(Context context, String imgFileName, Bitmap bitmap, int quality)
            throws IOException {
        // A null bitmap writes nothing and throws nothing.
        if (bitmap != null) {
            // The parent directory is the text before the last File.separator, so "/a/cache/x.jpg"
            // gives "/a/cache". The name must contain a separator: with none, lastIndexOf gives -1
            // and substring throws.
            File file = new File(imgFileName.substring(0,
                    imgFileName.lastIndexOf(File.separator)));
            if (!file.exists()) {
                file.mkdirs();
            }
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(imgFileName));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);// 把数据写入文件
                bos.flush();
            } finally {
                // The stream is closed even when compress or flush throws, and that exception
                // still reaches the caller.
                bos.close();
            }
            if (context != null) {
                // The media scan is requested only after the stream is closed, and it is skipped
                // when context is null.
                scanPhoto(context, imgFileName);
            }
        }
    }

    private static void scanPhoto(Context ctx, String imgFileName) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

    /**
     * 质量压缩
     *
     * @param bitmap
     * @param quality
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is encoded to JPEG in memory and decoded back, so the result keeps its pixel
        // size but carries the quality loss; JPEG has no alpha, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Float division keeps fractional scales that integer division would truncate to 0;
        // resizing 400x200 to 200x100 gives 0.5 on both axes.
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        // The last argument turns on filtering while scaling; the source bitmap is not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
    }

    /**
     * drawable to bitmap
     *
     * @param id      the drawable id
     * @param dconfig 设置如： Bitmap.Config.ARGB_8888等
     */
    public static Bitmap getBitmapByIdAndConfig(int id, Bitmap.Config dconfig) {
        // 缩放下图片 防止内存溢出
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the pixel config and the two sharing flags are set; without inSampleSize the
        // resource is decoded at full size.
        opts.inPreferredConfig = dconfig;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        return BitmapFactory.decodeResource(QXApplication.getInstance().getResources(), id, opts);
    }

    /**
     * bitmap to drawable
     *
     * @param b 待转换的图片
     */
    public static Drawable changeBitmapToDrawable(Bitmap b) {
        return new BitmapDrawable(QXApplication.getInstance().getResources(), b);
    }

    /**
     * 通过旋转角度,来翻转图片,Exif信息来自ExifInterface
     *
     * @param bitmap
     * @param ei     旋转角度信息来自于Exif信息
     * @return 如果定向信息或图片为空, 则直接返回原图; 否则返回一个新图
     */
    private static Bitmap rotatingImage(Bitmap bitmap, ExifInterface ei) {
        // 如果定向信息为空或图片为空,则直接返回原图
        if (ei == null || bitmap == null) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        int rotateAngle = 0;
        // Orientations other than the three rotations, including the flipped ones, leave the angle
        // at 0.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotateAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotateAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotateAngle = 270;
                break;
            default:
                break;
        }
        // For 90 or 270 degrees, width and height swap, so a 400x300 bitmap becomes 300x400; the
        // source bitmap is not recycled here.
        matrix.postRotate(rotateAngle);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // 根据图片宽高计算采样率
    private static int computeSize(int srcWidth, int srcHeight) {
        // Odd dimensions are first rounded up to even. ratio is the short side over the long side,
        // so it never exceeds 1. Example: 4000x3000 gives ratio 0.75, and because the long side is
        // under 4990 the sample size is 2.
        srcWidth = srcWidth % 2 == 1 ? srcWidth + 1 : srcWidth;
        srcHeight = srcHeight % 2 == 1 ? srcHeight + 1 : srcHeight;
        int size;
        int shortSide = srcWidth > srcHeight ? srcHeight : srcWidth;
        int longSide = srcWidth > srcHeight ? srcWidth : srcHeight;
        double ratio = (double) shortSide / longSide;
        if (ratio <= 1 && ratio > 0.5625) {
            if (longSide < 1664)
                size = 1;
            else if (longSide < 4990 && longSide >= 1664)
                size = 2;
            else if (longSide >= 4990 && longSide < 10240)
                size = 4;
            else {
                // Above 10240 the size grows linearly: a long side of 12800 gives 10.
                size = longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
        } else if (ratio <= 0.5625 && ratio > 0.5) {
            // Example: 1920x1080 has a ratio of exactly 0.5625 and lands here, giving 1920/1280 =
            // 1.
            size = longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else {
            // longSide/(1280/ratio) equals shortSide/1280, so this is the short side over 1280
            // rounded up: 8000x3000 (ratio 0.375) gives ceil(2.34) = 3.
            size = (int) Math.ceil((double) longSide / (1280.0 / ratio));
        }

        return size;
    }

    /**
     * 压缩图片并保存到图片缓存目录
     *
     * @return 压缩后图片的路径
     */

    public static String compressImage(Context context, String srcImgPath) {
        QXLogUtils.d(TAG, "compressImage(), imgPath = " + srcImgPath);
        if (TextUtils.isEmpty(srcImgPath))
            return "";

        // 旋转角度信息,如果为null则不进行旋转
        ExifInterface exifInterface = null;
        if (isJpeg(srcImgPath)) {
            try {
                exifInterface = new ExifInterface(srcImgPath);
            } catch (IOException e) {
                QXLogUtils.e(TAG, e.getLocalizedMessage());
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and allocates no pixels. An
        // unreadable file leaves both at -1, and computeSize turns that into sample size 1, since
        // -1 % 2 is -1 in Java and the ratio is 1.
        options.inJustDecodeBounds = true;
        /**
         * 最大分辨率
         */
        options.inSampleSize = 1;

        BitmapFactory.decodeFile(srcImgPath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // 缩放的比例
        int scale = computeSize(width, height);
        // A fresh Options object leaves inJustDecodeBounds false, so the second decode returns
        // real pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;

        Bitmap bitmap = BitmapFactory.decodeFile(srcImgPath, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // exifInterface is null when the path is not JPEG-named or EXIF reading failed, and
        // rotatingImage then returns the decoded bitmap unchanged.
        bitmap = rotatingImage(bitmap, exifInterface);
        if (bitmap != null) {
            // The image is re-encoded at JPEG quality 20. Recycling after compress is fine
            // because the bytes already sit in baos.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            bitmap.recycle();
        } else {
            // Not an image: no cache file is written.
            return "";
        }
        FileOutputStream fos = null;
        File file = null;
        try {
            file = getImageCacheFile(context);
            // Returns null when no cache directory is available. An empty source path, a source
            // that is no image or a failed write returns "", and otherwise the cache file's
            // absolute path is returned.
            if (file == null)
                return null;

            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            baos.close();
        } catch (FileNotFoundException e) {
            QXLogUtils.e(TAG, e.getLocalizedMessage());
            return "";
        } catch (IOException e) {
            QXLogUtils.e(TAG, e.getLocalizedMessage());
            return "";
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    QXLogUtils.e(TAG, e.getLocalizedMessage());
                }
        }

        if (file != null)
            return file.getAbsolutePath();
        return "";
    }

    private static boolean isJpeg(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        // This is a case-sensitive substring test on the whole path, so "a.JPG" does not match,
        // while any path containing "jpg", even in a directory name, does.
        if (path.contains("jpeg") || path.contains("jpg"))
            return true;
        return false;
    }

    /**
     * 在图片缓存目录下生成一个新的缓存文件, 缓存目录为空时返回null
     */
    private static File getImageCacheFile(Context context) {
        if (!TextUtils.isEmpty(QXStorageUtils.getPictureCachePath(context))) {
            // The name is the current time in milliseconds followed by a random number from 0 to
            // 999, so two calls in the same millisecond differ only by that random part.
            return new File(QXStorageUtils.getPictureCachePath(context) + "/" + System.currentTimeMillis()
                    + (int) (Math.random() * 1000) + ".jpg");
        }
        return null;
    }

    /**
     * bitmap转为base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Encodes at JPEG quality 90, and NO_WRAP gives a single line; a null bitmap
                // returns null, not "".
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // data afterwards.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            QXLogUtils.e(TAG, e.getLocalizedMessage());
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                QXLogUtils.e(TAG, e.getLocalizedMessage());
            }
        }
        return result;
    }
}

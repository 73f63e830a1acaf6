package com.quatero.hedumeeting.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtility {
    private static final String TAG = "ImageUtility";

    /**
     * Always declares PNG, whatever format the encoded file is in; scaleAnImage2File writes PNG,
     * so its outputs match this header.
     */
    public static final String IMAGE_URI_SCHEME_HEADER = "data:image/png;base64,";

    /**
     * Returns "" for a blank path, and also when opening or reading fails, because the exception
     * is only logged. The buffer is sized from available() and filled by a single read call;
     * NO_WRAP gives one line with no newlines.
     */
    public static String image2Base64String(final String fileStr) {
        if (StringUtility.isBlank(fileStr)) {
            return "";
        }

        FileInputStream inputStream = null;
        String imgBase64Str = "";
        try {
            inputStream = new FileInputStream(fileStr);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            imgBase64Str = Base64.encodeToString(data, Base64.NO_CLOSE | Base64.NO_WRAP);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return imgBase64Str;
    }

    /**
     * With a blank or unreadable file, the result is the header alone with nothing after it.
     */
    public static String decodeAnImage2DataURIScheme(final String fileStr) {
        return (IMAGE_URI_SCHEME_HEADER + image2Base64String(fileStr));
    }

    /**
     * 将图像按比例缩放载图片中：
     * 按长宽两者缩放比例较小的缩放比例统一缩放
     * @param bmp
     * @param width
     * @param height
     * @return Bitmap|null
     */
    public static Bitmap scaleImage(Bitmap bmp, int width, int height) {
        if(bmp == null) {
            return null;
        }

        // The smaller ratio is used so the image fits inside width x height and keeps its aspect
        // ratio. Example: a 400x200 bitmap with a 100x100 box gives ratios 0.25 and 0.5, so the
        // factor is 0.25 and the result is 100x50.
        float scaleWidth = (1.0f * width) / bmp.getWidth();
        float scaleHeight = (1.0f * height) / bmp.getHeight();
        float scaleFactor = scaleWidth;
        if(scaleWidth > scaleHeight) {
            scaleFactor = scaleHeight;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scaleFactor, scaleFactor);

        // The parameters are overwritten with the real output size, truncated toward zero.
        // Bitmap.createBitmap throws if either value ends up zero, as a zero-sized box would make
        // it.
        width = (int)(bmp.getWidth() * scaleFactor);
        height = (int)(bmp.getHeight() * scaleFactor);

        Bitmap scaledBmp = Bitmap.createBitmap(width, height, bmp.getConfig());
        Canvas canvas = new Canvas(scaledBmp);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Filtering smooths the pixels sampled while the matrix shrinks the source.
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bmp, matrix, paint);

        return scaledBmp;
    }

    /**
     * 加载原始文件，缩放后存储为目标文件
     * @param orginFile
     * @param width 要缩放的宽
     * @param height 要缩放的高
     * @param targetFile 要存储的新文件
     * @return
     */
    public static boolean scaleAnImage2File(final String orginFile, final int width, final int height, final String targetFile) {
        if(StringUtility.isBlank(orginFile) || StringUtility.isBlank(targetFile)) {
            return false;
        }

        Bitmap orginBmp = decodeImgFile(orginFile);
        if(orginBmp == null) {
            return false;
        }

        FileOutputStream out = null;
        try {
            // The target is opened before any scaling, so an unwritable path returns false without
            // scaling.
            out = new FileOutputStream(targetFile);
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        boolean bComplete = false;

        Bitmap bitmap = scaleImage(orginBmp, width, height);
        if(bitmap != null) {
            // The result is whatever compress reports; the quality value 100 is ignored for
            // lossless PNG.
            bComplete = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
        }
        // Flush or close errors are only logged and do not change the returned value.
        try {
            out.flush();
            out.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // The source bitmap is released only after scaleImage has finished drawing from it.
        orginBmp.recycle();
        System.gc();

        return bComplete;
    }

    public static Bitmap decodeImgFile(final String accountImageDataPath) {
        // 图片加载优化
        // 先只获取图片信息，不加载图片  Applying memory cache to large Bitmaps
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        BitmapFactory.decodeFile(accountImageDataPath, options);
        Log.d(TAG, "decodeImgFile(), options.outWidth=" + options.outWidth + ", options.outHeight=" + options.outHeight);

        // The cast to long comes before the multiply so that large dimensions do not overflow int.
        long imgArea = (long)options.outWidth * options.outHeight;
        // An area of 1200x1200 or more is divided by 1200x300 = 360000. Areas from 600x600 up to
        // that use 2, and smaller images decode at full size. Example: 1600x1600 is 2560000, which
        // gives 7, rounded down to 6.
        if ( imgArea >= (1200 * 1200)  ) {
            options.inSampleSize = calculateDecodeSampleSize(imgArea, (1200 * 300));
        } else if (imgArea >=  (600 * 600) && imgArea < (1200 * 1200)) {
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = 1;
        }
        Log.d(TAG, "decodeImgFile(), options.inSampleSize=" + options.inSampleSize);

        // The second pass decodes the pixels with the chosen sample size, and yields null if the
        // file cannot be decoded.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(accountImageDataPath, options);
    }


    private  static int  calculateDecodeSampleSize(final long orginImgArea, final long targetImgArea)  {
        // Takes the integer ratio of the two areas, rounds it down to an even number and caps it
        // at 8. Example: 1440000 / 360000 = 4 stays 4; a 5000x5000 image gives 69, then 68, which
        // is capped to 8.
        int approx = (int) (orginImgArea / targetImgArea);
        approx = (approx / 2)*2;
        return (approx <= 8 ? approx : 8 );
    }

    /**
     * 加载原始文件，缩放到目标大小并转换为dataURIScheme形式
     * @param orginFile
     * @param width
     * @param height
     * @return
     */
    public static String createPersonalPhotoURIScheme(final String orginFile, final int width, final int height, final String targetFile) {
        // Returns "" if scaling or writing fails; otherwise the data URI is read back from targetFile.
        if(scaleAnImage2File(orginFile, width, height, targetFile)) {
            return ImageUtility.decodeAnImage2DataURIScheme(targetFile);
        } else {
            return "";
        }

    }

    public static String createPersonalPhotoURL(final String orginFile, final int width, final int height, final String targetFile) {
        if(scaleAnImage2File(orginFile, width, height, targetFile)) {
            return ("file://" + targetFile);
        } else {
            return "";
        }

    }


}

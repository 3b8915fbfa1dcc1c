package com.lornevo.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.lornevo.runtime.Runtime;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers: compressing the pictures a user sends, their rotation, rounded corners.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    private static final int JPEG_QUALITY = 85;

    /**
     * The rounded corners of the icons in the lists.
     */
    public static void initIv2RoundCorner(RoundedImageView iv) {
        iv.setCornerRadius(Utils.dip2px(iv.getContext(), 5));
        iv.setOval(false);
    }

    /**
     * The longest side a compressed picture keeps, by the kind of copy: 10 the picture that is
     * sent, 9 an icon, 0 and 1 a thumbnail.
     */
    static int maxSideOf(int compressType) {
        switch (compressType) {
            case 10:
                return 1280;
            case 9:
                return 200;
            case 0:
            case 1:
                return 240;
            default:
                return 1280;
        }
    }

    /**
     * Writes a JPEG copy of the picture, no longer on its longest side than the kind allows and
     * turned by degree (no turn for degree 0 or below). Returns its width and height, or null
     * when the picture could not be read or written.
     */
    public static int[] compressAndSaveImage(String sourcePath, String targetPath, int compressType, int degree) {
        if (!Utils.isFileIsExist(sourcePath)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSideOf(compressType));
        return scaleRotateAndSave(BitmapFactory.decodeFile(sourcePath, options), targetPath, compressType, degree);
    }

    public static int[] compressAndSaveImage(Uri source, String targetPath, int compressType, int degree) {
        ContentResolver resolver = Runtime.getInstance().getContext().getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(source);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSideOf(compressType));
            in = resolver.openInputStream(source);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return scaleRotateAndSave(bitmap, targetPath, compressType, degree);
        } catch (IOException | SecurityException e) {
            LogEx.e(TAG, "compressAndSaveImage() " + e.getMessage());
            return null;
        }
    }

    /**
     * The turn the camera recorded for a picture: 0, 90, 180 or 270.
     */
    public static int getExifOrientationAttribute(String path) {
        if (!Utils.isFileIsExist(path)) {
            return 0;
        }
        try {
            return degreeOf(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getExifOrientationAttribute(Uri uri) {
        if (uri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        try {
            InputStream in = Runtime.getInstance().getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return 0;
            }
            try {
                return degreeOf(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap createRoundcornerBitmap(Bitmap bitmap, float roundPx) {
        return createRoundcornerBitmap(bitmap, roundPx, roundPx);
    }

    public static Bitmap createRoundcornerBitmap(Bitmap bitmap, int roundX, int roundY) {
        return createRoundcornerBitmap(bitmap, (float) roundX, (float) roundY);
    }

    private static Bitmap createRoundcornerBitmap(Bitmap bitmap, float rx, float ry) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), rx, ry, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The file path of a picture picked from the gallery, read from the given column.
     */
    public static String getPathfromDataByType(Activity activity, Intent data, String column) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            LogEx.e(TAG, "getPathfromDataByType() " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A picture from a file path or a content address.
     */
    public static Bitmap getBitmap(ContentResolver resolver, String path) {
        if (path == null) {
            return null;
        }
        if (new File(path).exists()) {
            return BitmapFactory.decodeFile(path);
        }
        try {
            InputStream in = resolver.openInputStream(Uri.parse(path));
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static int[] scaleRotateAndSave(Bitmap bitmap, String targetPath, int compressType, int degree) {
        if (bitmap == null) {
            return null;
        }
        int maxSide = maxSideOf(compressType);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (Math.max(w, h) > maxSide) {
            float scale = maxSide / (float) Math.max(w, h);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        if (degree > 0) {
            bitmap = rotateBitmap(bitmap, degree);
        }
        FileUtil.checkFolderExist(targetPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return new int[]{bitmap.getWidth(), bitmap.getHeight()};
        } catch (IOException e) {
            LogEx.e(TAG, "compressAndSaveImage() cannot write " + targetPath + ": " + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int sampleSize(int width, int height, int maxSide) {
        int sample = 1;
        while (width / (sample * 2) >= maxSide && height / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }

    private static int degreeOf(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}

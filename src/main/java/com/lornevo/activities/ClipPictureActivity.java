package com.lornevo.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lornevo.util.DataUtil;
import com.lornevo.util.FileUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 裁剪图片
 *
 * Clips a picture (extra imagePath, a Uri) to the largest centred square, for icons, and then
 * confirms and copies it like CommonImageViewerActivity, with the same result extras. With
 * isNeedDeleteSource (a camera shot) the original is deleted once it is clipped.
 */
public class ClipPictureActivity extends CommonImageViewerActivity {
	private static final String TAG = "ClipPictureActivity";

	@Override
	protected String getSourcePath() {
		Uri uri = getIntent().getParcelableExtra("imagePath");
		if (uri == null) {
			return null;
		}
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.getDefault()).format(new Date());
		String clipedPath = DataUtil.getTempPath(Utils.getSDAbsPath()) + timeStamp + "_cliped.jpg";
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap source = BitmapFactory.decodeStream(in);
			if (in != null) {
				in.close();
			}
			if (source == null) {
				return null;
			}
			int degree = ImageUtil.getExifOrientationAttribute(uri);
			Bitmap square = clipSquare(degree > 0 ? ImageUtil.rotateBitmap(source, degree) : source);
			FileUtil.checkFolderExist(clipedPath);
			FileOutputStream out = new FileOutputStream(clipedPath);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			LogEx.e(TAG, "clip failed: " + e.getMessage());
			return null;
		}
		if (isNeedDeleteSource && "file".equals(uri.getScheme())) {
			Utils.deleteFile(uri.getPath());
		}
		// The clipped copy is the source now, and only a temporary one.
		isNeedDeleteSource = true;
		return clipedPath;
	}

	/**
	 * The largest square in the middle of the picture.
	 */
	static Bitmap clipSquare(Bitmap bitmap) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
	}
}

package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.http.RxHelper;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片确认
 *
 * Shows a picked picture (extra imagePath) to be confirmed. On confirm the picture is copied, the
 * way the chat sends pictures, into a big copy (image folder) and a thumbnail (thumbnail folder),
 * and the caller gets RESULT_OK with sourceFilePath, bigFilePath, smallFilePath, bigWH and
 * smallWH; the caller owns the two copies. With isNeedDeleteSource the picked file is deleted
 * afterwards. Cancel or back closes with RESULT_CANCELED.
 */
public class CommonImageViewerActivity extends BaseNewActivity implements View.OnClickListener {
	private static final String TAG = "CommonImageViewerActivity";

	protected boolean isNeedDeleteSource;
	private String sourcePath;
	private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_image_viewer);
		isNeedDeleteSource = getIntent().getBooleanExtra("isNeedDeleteSource", false);
		sourcePath = getSourcePath();
		findViewById(R.id.common_image_viewer_ok_btn).setOnClickListener(this);
		findViewById(R.id.common_image_viewer_cancel_btn).setOnClickListener(this);
		if (!Utils.isFileIsExist(sourcePath)) {
			Toast.makeText(this, getString(R.string.res_not_exist), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		ImageView imageIv = (ImageView) findViewById(R.id.common_image_viewer_iv);
		Glide.with(this).load(new File(sourcePath)).into(imageIv);
	}

	/**
	 * The file shown and copied; null when there is none.
	 */
	protected String getSourcePath() {
		return getIntent().getStringExtra("imagePath");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_image_viewer_ok_btn) {
			mCompositeDisposable.add(Observable.fromCallable(() -> compress(sourcePath))
					.compose(RxHelper.applySchedulers())
					.doOnSubscribe(d -> ProgressDialogUtil.showLoading(this))
					.doFinally(() -> ProgressDialogUtil.dismiss(this))
					.subscribe(result -> {
						if (isNeedDeleteSource) {
							Utils.deleteFile(sourcePath);
						}
						setResult(RESULT_OK, result);
						finish();
					}, throwable -> {
						LogEx.e(TAG, "compress failed: " + throwable.getMessage());
						Toast.makeText(this, getString(R.string.pictrue_damaged), Toast.LENGTH_LONG).show();
					}));
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Writes the big copy and its thumbnail; throws when the picture cannot be read.
	 */
	static Intent compress(String source) {
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
		String bigFilePath = DataUtil.getImagePath(Utils.getSDAbsPath()) + timeStamp + "_bigger.jpg";
		String smallFilePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + timeStamp + "_small.jpg";
		int[] bigWH = ImageUtil.compressAndSaveImage(source, bigFilePath, 10, ImageUtil.getExifOrientationAttribute(source));
		if (bigWH == null) {
			throw new IllegalStateException("cannot read " + source);
		}
		int[] smallWH = ImageUtil.compressAndSaveImage(bigFilePath, smallFilePath, 0, -1);
		Intent intent = new Intent();
		intent.putExtra("sourceFilePath", source);
		intent.putExtra("bigFilePath", bigFilePath);
		intent.putExtra("smallFilePath", smallFilePath);
		intent.putExtra("bigWH", bigWH);
		intent.putExtra("smallWH", smallWH);
		return intent;
	}

	@Override
	protected void onActivityDestroy() {
		mCompositeDisposable.clear();
	}
}

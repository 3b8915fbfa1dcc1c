/*
 * Compresses images given as Uris, each paired with a caption, into a bigger and a small cached
 * JPEG, and emits one list of ImageData. As with the path-based compressor, create defers to a
 * fresh instance per subscription, and subscribe works synchronously and emits once. Here both
 * outputs are made from the original Uri with its EXIF angle, and the caption comes from each
 * ImageEditInfoUri.
 */
package com.lornevo.view.manager;

import android.net.Uri;

import com.lornevo.data.ImageData;
import com.lornevo.util.ImageUtil;
import com.lornevo.view.util.StorageCacheUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class RxCompressPhotoManagerForUri implements ObservableOnSubscribe<List<ImageData>> {
    private final List<ImageEditInfoUri> mFilePath;
    private final ArrayList<ImageData> mImageData = new ArrayList<>();
    private final SimpleDateFormat mSimpleDateFormat;

    private RxCompressPhotoManagerForUri(List<ImageEditInfoUri> filePath, SimpleDateFormat simpleDateFormat) {
        this.mFilePath = filePath;
        this.mSimpleDateFormat = simpleDateFormat;
    }

    /**
     * start compress
     *
     * @param uri              file uri
     * @param simpleDateFormat simpleDateFormat
     * @return ImageData
     */
    private ImageData doImageCompress(Uri uri, SimpleDateFormat simpleDateFormat) {
        final String format = simpleDateFormat.format(new Date());
        // Each name gets its own random UUID, so a bigger and small pair share only the timestamp
        // prefix and are not tied by name; nothing depends on picked-list order.
        String fileNameBig = format + "_" + "bigger" + UUID.randomUUID().toString() + ".jpg";
        String fileNameSmall = format + "_" + "small" + UUID.randomUUID().toString() + ".jpg";
        String bigFilePath = StorageCacheUtils.getCachePath() + fileNameBig;
        String smallFilePath = StorageCacheUtils.getCachePath() + fileNameSmall;
        Logger.d("before compress image ");
        int angle = ImageUtil.getExifOrientationAttribute(uri);
        int[] bigWH = ImageUtil.compressAndSaveImage(uri, bigFilePath, 10, angle);
        // Unlike the path variant, the small file is made from the source Uri with the same angle,
        // so the two calls do not depend on each other's output.
        int[] wh = ImageUtil.compressAndSaveImage(uri, smallFilePath, 0, angle);
        Logger.d("end compress image ");
        ImageData data = new ImageData();
        data.setUri(uri);
        data.setBigFilePath(bigFilePath);
        data.setSmallFilePath(smallFilePath);
        data.setBigWH(bigWH);
        data.setSmallWH(wh);
        return data;
    }

    @Override
    public void subscribe(ObservableEmitter<List<ImageData>> emitter) {
        for (ImageEditInfoUri file : mFilePath) {
            ImageData data = doImageCompress(file.getFileUri(), mSimpleDateFormat);
            // getCaption never returns null, so every item gets a caption, empty if none was set.
            data.setCaption(file.getCaption());
            mImageData.add(data);
        }
        emitter.onNext(mImageData);
        // Empty action set after the work, so disposal cannot interrupt compression.
        emitter.setDisposable(Disposables.fromRunnable(() -> {
        }));
    }

    public static Observable<List<ImageData>> create(final List<ImageEditInfoUri> fileUris, SimpleDateFormat simpleDateFormat) {
        return Observable.defer((Callable<ObservableSource<List<ImageData>>>) () -> Observable.create(new RxCompressPhotoManagerForUri(fileUris, simpleDateFormat)));
    }
}

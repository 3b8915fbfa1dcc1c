/*
 * Compresses images described by ImageEditInfo items into a bigger and a small cached JPEG each,
 * and emits them as one list of ImageData. create defers to a fresh instance per subscription, and
 * subscribe compresses each item's file path synchronously on the subscribing thread and emits the
 * list once. The bigger file is made from the raw path with its EXIF angle and the small one from
 * the bigger file. Names use random UUIDs instead of picked-list indexes.
 */
package com.lornevo.view.manager;

import com.lornevo.data.ImageData;
import com.lornevo.runtime.Runtime;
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

import me.alnerix.imaging.core.ImageEditInfo;

public class RxCompressPhotoManagerNew implements ObservableOnSubscribe<List<ImageData>> {
    private final List<ImageEditInfo> mFilePath;
    private final ArrayList<ImageData> mImageData = new ArrayList<>();
    private final SimpleDateFormat mSimpleDateFormat;

    private RxCompressPhotoManagerNew(List<ImageEditInfo> filePath, SimpleDateFormat simpleDateFormat) {
        this.mFilePath = filePath;
        this.mSimpleDateFormat = simpleDateFormat;
    }

    /**
     * start compress
     *
     * @param rawPath          filePath
     * @param simpleDateFormat simpleDateFormat
     * @return ImageData
     */
    private ImageData doImageCompress(String rawPath, SimpleDateFormat simpleDateFormat) {
        final String format = simpleDateFormat.format(new Date());
        // Separate UUIDs per file keep names unique even when several images are formatted within
        // the same timestamp, but a pair is linked only through the ImageData fields.
        String fileNameBig = format + "_" + "bigger" + UUID.randomUUID().toString() + ".jpg";
        String fileNameSmall = format + "_" + "small" + UUID.randomUUID().toString() + ".jpg";
        String bigFilePath = StorageCacheUtils.getCachePath() + fileNameBig;
        String smallFilePath = StorageCacheUtils.getCachePath() + fileNameSmall;
        Logger.d("before compress image ");
        int angle = ImageUtil.getExifOrientationAttribute(rawPath);
        int[] bigWH = ImageUtil.compressAndSaveImage(rawPath, bigFilePath, 10, angle);
        // Reads the just-written bigger file, so this must follow the first compression; -1
        // replaces the angle.
        int[] wh = ImageUtil.compressAndSaveImage(bigFilePath, smallFilePath, 0, -1);
        Logger.d("end compress image ");
        ImageData data = new ImageData();
        data.setImagePath(rawPath);
        data.setBigFilePath(bigFilePath);
        data.setSmallFilePath(smallFilePath);
        data.setBigWH(bigWH);
        data.setSmallWH(wh);
        // The caption set here from Runtime's map is overwritten in subscribe by the item's own
        // caption.
        if (Runtime.getInstance().getImagePickedListText().containsKey(rawPath)) {
            data.setCaption(Runtime.getInstance().getImagePickedListText().get(rawPath));
        }
        return data;
    }

    @Override
    public void subscribe(ObservableEmitter<List<ImageData>> emitter) {
        for (ImageEditInfo file : mFilePath) {
            ImageData data = doImageCompress(file.getFilePath(), mSimpleDateFormat);
            // Applied after doImageCompress, so the ImageEditInfo caption wins over any Runtime
            // map entry.
            data.setCaption(file.getCaption());
            mImageData.add(data);
        }
        emitter.onNext(mImageData);
        emitter.setDisposable(Disposables.fromRunnable(() -> {
        }));
    }

    public static Observable<List<ImageData>> create(final List<ImageEditInfo> filePath, SimpleDateFormat simpleDateFormat) {
        return Observable.defer((Callable<ObservableSource<List<ImageData>>>) () -> Observable.create(new RxCompressPhotoManagerNew(filePath, simpleDateFormat)));
    }
}

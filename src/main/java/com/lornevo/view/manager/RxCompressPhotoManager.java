/*
 * Compresses each picked image path into two cached JPEGs and emits them as one list of ImageData.
 * create defers, so each subscription builds a fresh instance with a fresh mImageData list.
 * subscribe compresses every path in order on the subscribing thread and emits the whole list
 * once. Each image gets a "bigger" file made from the raw image with its EXIF angle, then a
 * "small" file made from that bigger file, with sizes and any caption from shared Runtime state
 * attached.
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
import java.util.concurrent.Callable;

public class RxCompressPhotoManager implements ObservableOnSubscribe<List<ImageData>> {
    private final List<String> mFilePath;
    private final ArrayList<ImageData> mImageData = new ArrayList<>();
    private final SimpleDateFormat mSimpleDateFormat;

    private RxCompressPhotoManager(List<String> filePath, SimpleDateFormat simpleDateFormat) {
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
        // Output names combine the formatted timestamp with the path's position in Runtime's
        // picked list. For example, index 2 gives <stamp>_bigger2.jpg and <stamp>_small2.jpg, and
        // a path not in the list gets index -1.
        final int imgIndex = Runtime.getInstance().getImagePickedList().indexOf(rawPath);
        final String format = simpleDateFormat.format(new Date());
        String fileNameBig = format + "_" + "bigger" + imgIndex + ".jpg";
        String fileNameSmall = format + "_" + "small" + imgIndex + ".jpg";
        String bigFilePath = StorageCacheUtils.getCachePath() + fileNameBig;
        String smallFilePath = StorageCacheUtils.getCachePath() + fileNameSmall;
        Logger.d("before compress image ");
        int angle = ImageUtil.getExifOrientationAttribute(rawPath);
        int[] bigWH = ImageUtil.compressAndSaveImage(rawPath, bigFilePath, 10, angle);
        // The small copy is read from the bigger file rather than the raw path, so it must run
        // after the first call; -1 is passed in place of an angle.
        int[] wh = ImageUtil.compressAndSaveImage(bigFilePath, smallFilePath, 0, -1);
        Logger.d("end compress image ");
        ImageData data = new ImageData();
        data.setImagePath(rawPath);
        data.setBigFilePath(bigFilePath);
        data.setSmallFilePath(smallFilePath);
        data.setBigWH(bigWH);
        data.setSmallWH(wh);
        // Paths with no entry in the caption map leave the caption unset.
        if (Runtime.getInstance().getImagePickedListText().containsKey(rawPath)) {
            data.setCaption(Runtime.getInstance().getImagePickedListText().get(rawPath));
        }
        return data;
    }

    @Override
    public void subscribe(ObservableEmitter<List<ImageData>> emitter) throws Exception {
        for (String file : mFilePath) {
            ImageData data = doImageCompress(file, mSimpleDateFormat);
            mImageData.add(data);
        }
        emitter.onNext(mImageData);
        // Set only after all work and emission, with an empty action, so disposing cannot stop
        // compression under way.
        emitter.setDisposable(Disposables.fromRunnable(() -> {
        }));
    }

    public static Observable<List<ImageData>> create(final List<String> filePath, SimpleDateFormat simpleDateFormat) {
        return Observable.defer((Callable<ObservableSource<List<ImageData>>>) () -> Observable.create(new RxCompressPhotoManager(filePath, simpleDateFormat)));
    }
}

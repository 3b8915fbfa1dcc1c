// Stand-in for CombineBitmap (library not served): loads the given image URLs with Glide, draws
// them as one grid bitmap into the ImageView, and reports which tile is tapped.
package com.othershe.combinebitmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CombineBitmap {

    public interface OnSubItemClickListener {
        void onSubItemClick(int index);
    }

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private WechatLayoutManager layoutManager = new WechatLayoutManager();
        private int sizeDp;
        private int gapDp;
        private int gapColor;
        private String[] urls = new String[0];
        private ImageView imageView;
        private OnSubItemClickListener onSubItemClickListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutManager(WechatLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /** Side of the combined image, in dp. */
        public Builder setSize(int sizeDp) {
            this.sizeDp = sizeDp;
            return this;
        }

        /** Space between and around the tiles, in dp. */
        public Builder setGap(int gapDp) {
            this.gapDp = gapDp;
            return this;
        }

        public Builder setGapColor(int gapColor) {
            this.gapColor = gapColor;
            return this;
        }

        public Builder setUrls(String... urls) {
            this.urls = urls;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setOnSubItemClickListener(OnSubItemClickListener listener) {
            this.onSubItemClickListener = listener;
            return this;
        }

        @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
        public void build() {
            float density = context.getResources().getDisplayMetrics().density;
            int size = Math.round(sizeDp * density);
            int gap = Math.round(gapDp * density);
            RectF[] tiles = layoutManager.layout(size, gap, urls.length);
            Single.fromCallable(() -> combine(size, tiles))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> {
                        if (imageView != null) imageView.setImageBitmap(bitmap);
                    }, Throwable::printStackTrace);
            if (imageView != null && onSubItemClickListener != null) {
                imageView.setOnTouchListener((v, event) -> {
                    if (event.getAction() != MotionEvent.ACTION_UP || v.getWidth() == 0 || v.getHeight() == 0) {
                        return event.getAction() == MotionEvent.ACTION_DOWN;
                    }
                    float x = event.getX() * size / v.getWidth();
                    float y = event.getY() * size / v.getHeight();
                    for (int i = 0; i < tiles.length; i++) {
                        if (tiles[i].contains(x, y)) {
                            onSubItemClickListener.onSubItemClick(i);
                            break;
                        }
                    }
                    return true;
                });
            }
        }

        /** Runs off the main thread: Glide's submit().get() blocks until each image is loaded. */
        private Bitmap combine(int size, RectF[] tiles) {
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(gapColor);
            for (int i = 0; i < tiles.length; i++) {
                int cell = Math.max(1, Math.round(tiles[i].width()));
                try {
                    Bitmap image = Glide.with(context).asBitmap().load(urls[i]).centerCrop().submit(cell, cell).get();
                    canvas.drawBitmap(image, null, tiles[i], null);
                } catch (Exception e) {
                    // An image that cannot be loaded leaves its tile in the gap colour.
                }
            }
            return result;
        }
    }
}

// Stand-in for the camera library's OnSelectionListener (a private fork, not served): a tap or a
// long press on an image of the gallery adapters.
package com.cjt2325.cameralibrary.viewlistener;

import android.view.View;

import com.cjt2325.cameralibrary.Img;

public interface OnSelectionListener {
    void onClick(Img img, View view, int position);

    void onLongClick(Img img, View view, int position);
}

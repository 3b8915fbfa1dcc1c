// Stand-in for the camera library's ClickListener (a private fork, not served): a tap on the
// capture bar's left or right button.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}

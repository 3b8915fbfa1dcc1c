// Stand-in for the camera library's ErrorListener (a private fork, not served): told when the
// camera cannot be opened or audio may not be recorded.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}

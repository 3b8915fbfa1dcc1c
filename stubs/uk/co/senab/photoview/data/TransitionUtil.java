// Stand-in for the photo viewer's TransitionUtil (not in any published PhotoView): reads a view's
// place on screen and its size into a TransitionData.
package uk.co.senab.photoview.data;

import android.view.View;

public class TransitionUtil {

    /** id names the item the view shows; the place and size are all the viewer needs. */
    public static TransitionData getTransitionFromView(View view, String id) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new TransitionData(location[0], location[1], view.getWidth(), view.getHeight());
    }
}

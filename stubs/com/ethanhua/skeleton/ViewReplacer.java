// Stand-in for Skeleton's ViewReplacer (library not served): puts another view in a view's place
// in its parent, and puts the original back.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewReplacer {
    private final View sourceView;
    private View currentView;

    public ViewReplacer(View sourceView) {
        this.sourceView = sourceView;
        this.currentView = sourceView;
    }

    public void replace(int layoutId) {
        ViewGroup parent = (ViewGroup) currentView.getParent();
        if (parent == null) return;
        replace(LayoutInflater.from(sourceView.getContext()).inflate(layoutId, parent, false));
    }

    /** Shows view where the source view (or the view that replaced it) is now. */
    View replace(View view) {
        ViewGroup parent = (ViewGroup) currentView.getParent();
        if (parent == null || view == currentView) return view;
        int index = parent.indexOfChild(currentView);
        ViewGroup.LayoutParams params = currentView.getLayoutParams();
        parent.removeView(currentView);
        parent.addView(view, index, params);
        currentView = view;
        return view;
    }

    public void restore() {
        // a view removed while it animates is drawn on until the animation ends, and the shimmer never does
        currentView.clearAnimation();
        replace(sourceView);
    }
}

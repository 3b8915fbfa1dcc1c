// Stand-in for Skeleton's ViewSkeletonScreen (library not served): shows a placeholder layout in
// a view's place while it loads, and restores the view on hide().
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewSkeletonScreen {
    private final ViewReplacer replacer;
    private final Builder builder;

    private ViewSkeletonScreen(Builder builder) {
        this.builder = builder;
        this.replacer = new ViewReplacer(builder.view);
    }

    private void show() {
        ViewGroup parent = (ViewGroup) builder.view.getParent();
        if (parent == null) return;
        View placeholder = LayoutInflater.from(builder.view.getContext()).inflate(builder.layoutId, parent, false);
        if (builder.shimmer) {
            Skeleton.shimmer(placeholder, builder.colorRes, builder.duration);
        }
        replacer.replace(placeholder);
    }

    public void hide() {
        replacer.restore();
    }

    public static class Builder {
        private final View view;
        private int layoutId;
        private boolean shimmer = true;
        private int colorRes = android.R.color.darker_gray;
        private int duration = 1000;

        Builder(View view) {
            this.view = view;
        }

        public Builder load(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        /** The tilt of the shimmer band; the plain pulse here has none. */
        public Builder angle(int angle) {
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}

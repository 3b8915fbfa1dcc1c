package com.lornevo;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Makes the views of a screen that runs on the old support library's appcompat (uCrop's). Its layouts
 * are androidx appcompat's under the same names (its own res clash with those and stay out of the
 * build), so each androidx appcompat view they name is made as its support library twin, which the
 * support code casts to; every other view is made as the support library's own factory makes it.
 */
class SupportViewFactory implements LayoutInflater.Factory2 {
    private static final String ANDROIDX = "androidx.appcompat.";
    private final AppCompatActivity activity;

    SupportViewFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!name.startsWith(ANDROIDX)) {
            return activity.getDelegate().createView(parent, name, context, attrs);
        }
        try {
            return activity.getLayoutInflater().createView(context,
                    "android.support.v7." + name.substring(ANDROIDX.length()), null, attrs);
        } catch (ClassNotFoundException e) {
            throw new InflateException(e);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }
}

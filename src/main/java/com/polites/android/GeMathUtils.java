/*
 * Geometry helpers for two-finger gestures: the distance, midpoint and angle between the first two
 * pointers of a motion event or between two points, plus rotating a point around a pivot. The
 * motion event versions need an event with at least two pointers. The midpoint and rotate methods
 * write their result into the point passed in instead of returning a new one.
 */
package com.polites.android;

import android.graphics.PointF;
import android.view.MotionEvent;

public class GeMathUtils {

    public static float distance(MotionEvent event){
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float)Math.sqrt(x * x + y * y);
    }

    public static float distance(PointF p1, PointF p2){
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    public static float distance(float x1, float y1, float x2, float y2){
        float x = x1 - x2;
        float y = y1 - y2;

        return (float)Math.sqrt(x * x + y * y);
    }

    public static void midpoint(MotionEvent event, PointF point){
        midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1), point);
    }

    public static void midpoint(float x1, float y1, float x2, float y2, PointF point){
        point.x = (x1 + x2) / 2f;
        point.y = (y1 + y2) / 2f;
    }

    public void rotate(PointF point, PointF pivot, float radians) {
        // The old coordinates are copied first, because point.x is overwritten before point.y is
        // worked out from them.
        float rx = point.x;
        float ry = point.y;
        float cx = pivot.x;
        float cy = pivot.y;

        // This is the standard 2D rotation of the offset from the pivot; turning (1,0) around the
        // origin by pi/2 gives (0,1), give or take float error.
        point.x = (float) (Math.cos((double) radians) * (rx - cx) - Math.sin((double) radians) * (ry - cy) + cx);
        point.y = (float) (Math.sin((double) radians) * (rx - cx) + Math.cos((double) radians) * (ry - cy) + cy);
    }

    public static float angle(PointF p1, PointF p2){
        return angle(p1.x, p1.y, p2.x, p2.y);
    }

    public static float angle(float x1, float y1, float x2, float y2){
        // atan2 returns radians from -pi to pi, measured from the first point to the second; equal
        // points give 0.
        return (float)Math.atan2(y2 - y1, x2 - x1);
    }
}

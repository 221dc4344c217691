/*
 * Turns each touch event's pointers into changes of the view's translation, scale and rotation. It
 * keeps the last drag point, finger span and finger angle between events, so each move applies
 * only the change since the previous event. Both setters return the listener itself, so they can
 * be chained.
 */
package com.calrolor.backgroundremover.Utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the view; two fingers scale it between the minimum and MAX_SCALE, and rotate
 * it when rotation is enabled. Touch points are mapped into the parent's coordinates, so the
 * view's own translation, scale and rotation don't feed back into the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private static final float MAX_SCALE = 10f;
    private float minScale = 0.5f;
    private boolean rotationEnabled = false;
    private float lastX, lastY, lastSpan, lastAngle;

    public MultiTouchListener enableRotation(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    public MultiTouchListener setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int count = event.getPointerCount();
        // Coordinates are stored x then y for each pointer: two fingers give {x0, y0, x1, y1},
        // which span and angle read.
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[i * 2] = event.getX(i);
            points[i * 2 + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(points);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = points[0];
                lastY = points[1];
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(points);
                lastAngle = angle(points);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = points[stays * 2];
                lastY = points[stays * 2 + 1];
                break;
            case MotionEvent.ACTION_MOVE:
                // After a second finger lifts, the count drops to 1 and ACTION_POINTER_UP has
                // already moved lastX/lastY to the remaining finger, so the view doesn't jump.
                if (count == 1) {
                    view.setTranslationX(view.getTranslationX() + points[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + points[1] - lastY);
                    lastX = points[0];
                    lastY = points[1];
                } else {
                    float span = span(points);
                    // The scale is relative to the current one. At scale 2, a span growing from
                    // 100 to 150 gives 2 * 150 / 100 = 3, which is then clamped to minScale..10.
                    float scale = Math.max(minScale, Math.min(MAX_SCALE, view.getScaleX() * span / lastSpan));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    lastSpan = span;
                    float angle = angle(points);
                    if (rotationEnabled) {
                        view.setRotation(view.getRotation() + angle - lastAngle);
                    }
                    // Updated even when rotation is off, so each angle difference covers a single
                    // move.
                    lastAngle = angle;
                }
                break;
        }
        // Returning true claims the gesture, so the view keeps getting the move and up events that
        // follow the down.
        return true;
    }

    /**
     * Distance between the first two pointers; points must hold at least two pairs.
     */
    private static float span(float[] points) {
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    /**
     * Direction in degrees from the first pointer to the second, from atan2, so within -180 to
     * 180.
     */
    private static float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}

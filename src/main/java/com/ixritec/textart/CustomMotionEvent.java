/*
 * Carries one touch's masked action and position, copied from a MotionEvent, so components handle
 * touches through a small value whose fields never change.
 */
package com.ixritec.textart;

/**
 * One touch on the editor's canvas, in the canvas's coordinates, as a component reads it.
 */
public class CustomMotionEvent {
    final int action;
    final float x;
    final float y;

    CustomMotionEvent(int action, float x, float y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }
}

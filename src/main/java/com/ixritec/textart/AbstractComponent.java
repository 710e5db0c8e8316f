/*
 * A view that draws one box, its content supplied by a subclass, at a centre, size and clockwise
 * angle, and lets a touch move, turn or resize it. onDraw puts the canvas origin at the centre and
 * turns it, so drawContent and the handles work in the box's own coordinates. handleTouch maps
 * each touch back into those coordinates with toLocal, testing against the same handle positions
 * onDraw uses. getGeometry and getState export the box as a Bundle that applyBundle reads back,
 * and addHistory pushes such a bundle into the MainActivity's history.
 */
package com.ixritec.textart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ixritec.textart.undo.History;
import com.ixritec.textart.undo.HistoryType;

public abstract class AbstractComponent extends View {

    /**
     * Told the snapped angle after every rotate move; when null, nothing is told.
     */
    protected OnHandleRotate	 rotationListener;
    protected OnHandleResize resizeListener;

    /**
     * Angles a rotation snaps to within 3 degrees; both 180 and -180 are listed because a dragged
     * angle can fall anywhere in -180..180.
     */
    static final int[] snapNear = {0, 90, 180, -180, -90};
    /**
     * Radius of a handle in dp; a touch within twice that takes the handle.
     */
    static final float HANDLE = 10;
    private static final int TOUCH_NONE = 0, TOUCH_MOVE = 1, TOUCH_ROTATE = 2, TOUCH_RESIZE = 3;

    /**
     * Names the component in the undo history.
     */
    String reference;
    /**
     * The box: its centre on the canvas, its size and its clockwise turn in degrees.
     */
    float centerX, centerY, width, height;
    int angle;
    int color = Color.BLACK;
    /**
     * Pixels per dp; scales the handle radius, hit distance, outline width and minimum box size.
     */
    final float density;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchMode = TOUCH_NONE;
    /**
     * Canvas point of the previous DOWN or MOVE, so a move adds only the change since then.
     */
    private float lastX, lastY;

    public static interface OnHandleRotate
    {
         void rotated(int angle);
    }

    public static interface OnHandleResize
    {
        void resized();
    }
    public abstract boolean OnCustomTouchEvent(CustomMotionEvent event);

    public AbstractComponent(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    abstract History.ComponentType getType();

    /**
     * Draws the content in the box's own coordinates, centred on 0,0, in the paint's colour.
     */
    abstract void drawContent(Canvas canvas);

    /**
     * Position, size and turn.
     */
    Bundle getGeometry() {
        Bundle bundle = new Bundle();
        bundle.putFloat("x", centerX);
        bundle.putFloat("y", centerY);
        bundle.putFloat("width", width);
        bundle.putFloat("height", height);
        bundle.putInt("angle", angle);
        return bundle;
    }

    /**
     * The whole state, from which applyBundle makes the component again.
     */
    Bundle getState() {
        Bundle bundle = getGeometry();
        bundle.putInt("color", color);
        return bundle;
    }

    /**
     * Records the whole state, or the geometry only, as an action step of the editor's history.
     */
    void addHistory(boolean geometryOnly) {
        // The context must be a MainActivity, as it is cast to one to reach the history. A true
        // boolean under a fixed key goes only into geometry-only records.
        Bundle bundle = geometryOnly ? getGeometry() : getState();
        if (geometryOnly) {
            bundle.putBoolean("8PDnq", true);
        }
        // Only the text type maps to text_action; every other type is filed as shape_action.
        HistoryType type = getType() == History.ComponentType.text ? HistoryType.text_action : HistoryType.shape_action;
        ((MainActivity) getContext()).history.addAction(bundle, type, reference);
    }

    /**
     * Takes what the bundle holds of getState(); with addHistory the state before is recorded first.
     */
    public void applyBundle(Bundle bundle, boolean addHistory) {
        // The current state is recorded before it is overwritten, so an undo can return to it.
        if (addHistory) {
            addHistory(false);
        }
        centerX = bundle.getFloat("x");
        centerY = bundle.getFloat("y");
        width = bundle.getFloat("width");
        height = bundle.getFloat("height");
        angle = bundle.getInt("angle");
        // Geometry-only bundles carry no colour, so the current colour stays.
        if (bundle.containsKey("color")) {
            color = bundle.getInt("color");
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved and restored around the transforms so they do not carry over to later drawing.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        drawContent(canvas);
        if (isSelected()) {
            float radius = HANDLE * density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.GRAY);
            canvas.drawRect(-width / 2, -height / 2, width / 2, height / 2, paint);
            // A stalk three radii long rises from the middle of the top edge, and the rotate
            // handle is centred at its tip. With density 2 the radius is 20, so a box 100 high has
            // that handle at y = -110.
            canvas.drawLine(0, -height / 2, 0, -height / 2 - 3 * radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(0, -height / 2 - 3 * radius, radius, paint);
            paint.setColor(0xFFFB8C00);
            canvas.drawCircle(width / 2, height / 2, radius, paint);
        }
        canvas.restore();
    }

    /**
     * A canvas point in the box's own coordinates.
     */
    private float[] toLocal(float x, float y) {
        // Turns the offset from the centre back by the angle. With angle 90 and a point 10 px
        // right of the centre, dx=10 and dy=0 give (0, -10): after a clockwise quarter turn the
        // box's top faces right.
        double turn = Math.toRadians(angle);
        float dx = x - centerX, dy = y - centerY;
        return new float[]{(float) (dx * Math.cos(turn) + dy * Math.sin(turn)),
                (float) (-dx * Math.sin(turn) + dy * Math.cos(turn))};
    }

    private boolean nearHandle(float[] local, float handleX, float handleY) {
        // The hit radius is twice the drawn radius, so 40 px with density 2.
        return Math.hypot(local[0] - handleX, local[1] - handleY) <= 2 * HANDLE * density;
    }

    /**
     * A press takes the rotate or the resize handle (when selected) or the body, or is refused;
     * moves then turn, resize or move the box until the touch ends.
     */
    boolean handleTouch(CustomMotionEvent event) {
        // The tests run rotate, then resize, then body, so a handle wins where it overlaps the
        // box.
        if (event.action == MotionEvent.ACTION_DOWN) {
            float[] local = toLocal(event.x, event.y);
            if (isSelected() && nearHandle(local, 0, -height / 2 - 3 * HANDLE * density)) {
                touchMode = TOUCH_ROTATE;
            } else if (isSelected() && nearHandle(local, width / 2, height / 2)) {
                touchMode = TOUCH_RESIZE;
            } else if (Math.abs(local[0]) <= width / 2 && Math.abs(local[1]) <= height / 2) {
                touchMode = TOUCH_MOVE;
            } else {
                touchMode = TOUCH_NONE;
            }
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            if (touchMode == TOUCH_MOVE) {
                centerX += event.x - lastX;
                centerY += event.y - lastY;
            } else if (touchMode == TOUCH_ROTATE) {
                // atan2(dx, -dy) measures from straight up, clockwise positive, so the top turns
                // to face the pointer: a pointer straight right of the centre gives 90, and one
                // straight above gives 0.
                angle = snapAngle((int) Math.round(Math.toDegrees(Math.atan2(event.x - centerX, centerY - event.y))));
                if (rotationListener != null) {
                    rotationListener.rotated(angle);
                }
            } else if (touchMode == TOUCH_RESIZE) {
                float[] local = toLocal(event.x, event.y);
                // Each side becomes twice the pointer's local distance from the centre, so the
                // centre stays put, with two radii as the minimum. With density 2 and local (30,
                // -5), width is 60 and height is max(40, 10) = 40.
                width = Math.max(2 * HANDLE * density, 2 * Math.abs(local[0]));
                height = Math.max(2 * HANDLE * density, 2 * Math.abs(local[1]));
                if (resizeListener != null) {
                    resizeListener.resized();
                }
            }
            invalidate();
        } else {
            // Any other action, such as up or cancel, ends the gesture and returns true without
            // updating lastX and lastY.
            touchMode = TOUCH_NONE;
            return true;
        }
        lastX = event.x;
        lastY = event.y;
        return touchMode != TOUCH_NONE;
    }

    public void setRotationListener(OnHandleRotate listener)
    {
        this.rotationListener = listener;
    }

    public void setResizeListener(OnHandleResize listener)
    {
        this.resizeListener = listener;
    }

    public void clearListeners()
    {
        this.rotationListener = null;
        this.resizeListener   = null;
    }

    /**
     * The first listed angle within 3 degrees wins, and the entries lie 90 apart, so at most one
     * can match. 88 and 93 give 90, -178 gives -180, and 94 stays 94.
     */
    public int snapAngle(int angle)
    {
        for(int snapNearAngle : snapNear)
            if(Math.abs(angle - snapNearAngle) <= 3)
                return snapNearAngle;

        return angle;
    }
}

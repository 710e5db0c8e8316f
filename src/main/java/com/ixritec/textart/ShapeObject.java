/*
 * Provides the editor's rectangle component: it sets a default size and colour, reports itself to
 * the history as a shape, and passes touches to the shared handling in AbstractComponent.
 */
package com.ixritec.textart;

import android.content.Context;
import android.graphics.Canvas;

import com.ixritec.textart.undo.History;

/**
 * Shapes on the editor's canvas.
 */
public class ShapeObject {

    /**
     * A filled rectangle that fills its box.
     */
    public static class ShapeComponent extends AbstractComponent {

        public ShapeComponent(Context context) {
            super(context);
            // Starts at 120 by 80 dp, e.g. 360 by 240 px at density 3.
            width = 120 * density;
            height = 80 * density;
            color = 0xFF43A047;
        }

        @Override
        History.ComponentType getType() {
            return History.ComponentType.shape;
        }

        @Override
        public boolean OnCustomTouchEvent(CustomMotionEvent event) {
            return handleTouch(event);
        }

        @Override
        void drawContent(Canvas canvas) {
            // Coordinates are centred on 0, so the rectangle spans from minus half to plus half of
            // each side.
            canvas.drawRect(-width / 2, -height / 2, width / 2, height / 2, paint);
        }
    }
}

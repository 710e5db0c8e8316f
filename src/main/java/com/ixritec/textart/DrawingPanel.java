/*
 * Records finger strokes as paths, with a matching list of colours, and repaints them in order. It
 * takes touches only after setDrawing(true), which the activity sets when the drawing option opens
 * and clears when the panel closes. Each press starts a new path in the current colour, and each
 * move extends the last path.
 */
package com.ixritec.textart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's finger drawing: strokes in their colours, above the texts and shapes. It takes
 * touches only while drawing.
 */
public class DrawingPanel extends View {
    /**
     * strokes and colors always grow and shrink together, so index i of colors is the colour of
     * stroke i; a press appends to both and undo removes from both.
     */
    final List<Path> strokes = new ArrayList<>();
    final List<Integer> colors = new ArrayList<>();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawing;
    int color = Color.BLACK;

    public DrawingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width is 4 dp in pixels, e.g. 12 px at density 3.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public boolean isDrawing() {
        return drawing;
    }

    void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    /**
     * Removes the last stroke.
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            colors.remove(colors.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawing) {
            // Returning false while not drawing lets the touch go on to other views.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Path stroke = new Path();
            stroke.moveTo(event.getX(), event.getY());
            strokes.add(stroke);
            colors.add(color);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
            strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int ii = 0; ii < strokes.size(); ii++) {
            // One shared Paint is recoloured before each stroke, so every stroke keeps its own
            // colour.
            paint.setColor(colors.get(ii));
            canvas.drawPath(strokes.get(ii), paint);
        }
    }
}

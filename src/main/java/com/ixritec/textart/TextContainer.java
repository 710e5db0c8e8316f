/*
 * Holds the text and shape components as children, routes each touch gesture to one of them, and
 * keeps the selection in step with MainActivity.selectComponent. On a press it picks the component
 * that claims the touch and keeps it for the rest of the gesture, so moves and releases reach that
 * component even after the finger leaves it. Undo steps use the reference lookups to remove
 * created components or rebuild deleted ones at their old index.
 */
package com.ixritec.textart;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixritec.textart.ShapeObject.ShapeComponent;
import com.ixritec.textart.TextObject.TextComponent;

/**
 * The editor's layer of texts and shapes, topmost last. It hands each touch to the component it
 * lands on and finds components by their history reference.
 */
public class TextContainer extends FrameLayout {
    /**
     * The selected component; only MainActivity.selectComponent assigns it.
     */
    AbstractComponent selected;
    /**
     * The component that claimed the current press, or null when the press hit nothing.
     */
    private AbstractComponent touched;
    /**
     * Set on the first move, so a gesture records its geometry once, however many moves follow.
     */
    private boolean gestureRecorded;

    public TextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A press goes to the selected component first (its handles lie outside its box), then to the
     * topmost one under it, which is selected; a press on none deselects. The first move of a
     * gesture records the component's geometry.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        CustomMotionEvent event = new CustomMotionEvent(motionEvent.getActionMasked(), motionEvent.getX(), motionEvent.getY());
        if (event.action == MotionEvent.ACTION_DOWN) {
            // On a press, OnCustomTouchEvent also serves as the hit test, and a component that
            // answers true claims the gesture.
            touched = selected != null && selected.OnCustomTouchEvent(event) ? selected : null;
            // Walks from the last child, which is the topmost, and stops at the first hit.
            for (int ii = getChildCount() - 1; touched == null && ii >= 0; ii--) {
                AbstractComponent component = (AbstractComponent) getChildAt(ii);
                if (component.OnCustomTouchEvent(event)) {
                    touched = component;
                }
            }
            // A press that hits nothing passes null, which clears the selection.
            gestureRecorded = false;
            ((MainActivity) getContext()).selectComponent(touched);
        } else if (touched != null) {
            // A release without a move records nothing, so a tap only selects.
            if (event.action == MotionEvent.ACTION_MOVE && !gestureRecorded) {
                gestureRecorded = true;
                // Recorded before the move is applied, so the history holds the geometry from
                // before the drag.
                touched.addHistory(true);
            }
            touched.OnCustomTouchEvent(event);
        }
        // Always true, so the layer keeps getting the rest of a gesture even after a press that
        // hit nothing.
        return true;
    }

    private AbstractComponent findByRef(String reference, Class<? extends AbstractComponent> type) {
        for (int ii = 0; ii < getChildCount(); ii++) {
            AbstractComponent component = (AbstractComponent) getChildAt(ii);
            // The type check keeps a text and a shape that share a reference apart.
            if (type.isInstance(component) && component.reference.equals(reference)) {
                return component;
            }
        }
        // Null when no child of that type has the reference.
        return null;
    }

    private void remove(AbstractComponent component) {
        // Clearing the selection first unhooks the component before it leaves the layer.
        if (component == selected) {
            ((MainActivity) getContext()).selectComponent(null);
        }
        removeView(component);
    }

    /**
     * Puts a deleted component back at its index, with its state and reference.
     */
    private void restore(AbstractComponent component, Bundle data, int position, String reference) {
        component.applyBundle(data, false);
        component.reference = reference;
        // The index is capped at the child count, so an index beyond the current children appends
        // on top instead of throwing.
        addView(component, Math.min(position, getChildCount()));
    }

    public TextComponent getTextByRef(String reference) {
        return (TextComponent) findByRef(reference, TextComponent.class);
    }

    public ShapeComponent getShapeByRef(String reference) {
        return (ShapeComponent) findByRef(reference, ShapeComponent.class);
    }

    public void undoCreateText(String reference) {
        remove(getTextByRef(reference));
    }

    public void undoCreateShape(String reference) {
        remove(getShapeByRef(reference));
    }

    public void undoDeleteText(Bundle data, int position, String reference) {
        restore(new TextComponent(getContext()), data, position, reference);
    }

    public void undoDeleteShape(Bundle data, int position, String reference) {
        restore(new ShapeComponent(getContext()), data, position, reference);
    }
}

/*
 * Checks how the editor's history merges repeated steps and what undo does while a panel is open,
 * plus commonFuncs.equalBundles, which compares bundles by content. Each test builds a create-mode
 * editor from MainActivityTest.create() and idles the looper after every tap.
 */
package com.ixritec.textart;

import android.os.Bundle;
import android.widget.EditText;

import com.ixritec.textart.ShapeObject.ShapeComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UndoOperationTest {
    MainActivity editor;

    @Before
    public void start() {
        editor = Robolectric.buildActivity(MainActivity.class, MainActivityTest.create()).setup().get();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        Host.idle();
    }

    @Test
    public void successiveMovesOfOneComponentUndoAsOne() {
        click(R.id.button_shape);
        ShapeComponent shape = (ShapeComponent) editor.textContain.selected;
        float x = shape.centerX, y = shape.centerY;
        // Two moves of the same shape in a row become one step: after one undo only the create is
        // left and the shape is back at its start.
        Host.drag(editor.findViewById(R.id.preview), x, y, x + 20, y);
        Host.drag(editor.findViewById(R.id.preview), x + 20, y, x + 20, y + 50);

        click(R.id.button_undo);
        assertEquals(x, shape.centerX, 0.01);
        assertEquals(y, shape.centerY, 0.01);
        assertEquals(1, editor.history.getCount());
    }

    @Test
    public void anActionStepEqualToTheOneBeforeGoesWithIt() {
        click(R.id.button_shape);
        ShapeComponent shape = (ShapeComponent) editor.textContain.selected;
        // Two identical action steps with no change between them are undone by one press, leaving
        // only the create.
        shape.addHistory(false);
        shape.addHistory(false);

        click(R.id.button_undo);
        assertEquals(1, editor.history.getCount());
    }

    @Test
    public void withThePanelOpenUndoTakesTheLastStrokeOrClosesThePanel() {
        click(R.id.button_shape);
        click(R.id.button_draw);
        // Two strokes; undo drops only the second and leaves history at the shape's create, so
        // strokes are undone apart from history.
        Host.drag(editor.findViewById(R.id.preview), 10, 10, 50, 50);
        Host.drag(editor.findViewById(R.id.preview), 60, 10, 90, 50);
        click(R.id.button_undo);
        assertEquals(1, editor.drawingPanel.strokes.size());
        assertEquals(1, editor.history.getCount());

        click(R.id.button_done);
        // With the text panel open and text typed but not added, undo only closes the panel: the
        // shape, the stroke and the one history step all stay.
        click(R.id.button_text);
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Unsent");
        click(R.id.button_undo);
        assertFalse(editor.isOptionExpandOpen());
        assertEquals(1, editor.textContain.getChildCount());
        assertEquals(1, editor.history.getCount());
        assertEquals(1, editor.drawingPanel.strokes.size());
    }

    @Test
    public void equalBundlesComparesNestedBundlesDeeply() {
        Bundle one = new Bundle();
        Bundle two = new Bundle();
        // Two distinct bundles built alike, with a nested bundle and an int array, must compare
        // equal by content.
        for (Bundle bundle : new Bundle[]{one, two}) {
            Bundle inner = new Bundle();
            inner.putFloat("x", 4f);
            inner.putIntArray("ids", new int[]{1, 2});
            bundle.putBundle("data", inner);
            bundle.putString("ref", "abc");
        }
        assertTrue(commonFuncs.equalBundles(one, two));

        // A changed float inside the nested bundle makes them differ.
        two.getBundle("data").putFloat("x", 5f);
        assertFalse(commonFuncs.equalBundles(one, two));
        // With the float restored, an extra key still makes them differ, so the key sets must
        // match as well.
        two.getBundle("data").putFloat("x", 4f);
        two.putString("extra", "abc");
        assertFalse(commonFuncs.equalBundles(one, two));
    }
}

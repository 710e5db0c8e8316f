/*
 * Exercises the editor in create mode through its buttons and through drags on the preview,
 * checking the component container, the undo history and the status line. A new editor is built
 * for each test, and the helpers idle the looper after every tap so posted work settles before
 * assertions. Each edit is expected to push one bundle onto history, typed by HistoryType and tied
 * to the component by its reference, and undo takes the last bundle and restores the state it
 * holds. Saving and template mode are checked against files on disk.
 */
package com.ixritec.textart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixritec.textart.ShapeObject.ShapeComponent;
import com.ixritec.textart.TextObject.TextComponent;
import com.ixritec.textart.activities.TemplateActivity;
import com.ixritec.textart.undo.History;
import com.ixritec.textart.undo.HistoryType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity editor;
    View preview;

    /**
     * Opens the editor in create mode; UndoOperationTest reuses it.
     */
    static Intent create() {
        return new Intent().putExtra(ActDashboardMenu.KEY_FOR, ActDashboardMenu.VALUE_FOR_CREATE);
    }

    @Before
    public void start() {
        editor = Robolectric.buildActivity(MainActivity.class, create()).setup().get();
        preview = editor.findViewById(R.id.preview);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        Host.idle();
    }

    /**
     * Opens the text panel, fills the field and adds; the new text is expected to be the
     * container's selection.
     */
    private TextComponent addText(String text) {
        click(R.id.button_text);
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
        click(R.id.button_add);
        return (TextComponent) editor.textContain.selected;
    }

    private void pickSwatch(int index) {
        ((ViewGroup) editor.findViewById(R.id.layout_swatches)).getChildAt(index).performClick();
        Host.idle();
    }

    /**
     * History entries are bundles, with their type kept as a serializable.
     */
    private HistoryType lastType() {
        return (HistoryType) editor.history.getLast().getSerializable(History.HISTORY_TYPE);
    }

    private String status() {
        return ((TextView) editor.findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    public void textIsAddedAndItsCreationRecordedButNotWhenEmpty() {
        TextComponent text = addText("Hello");
        assertEquals("Hello", text.text);
        assertSame(text, editor.textContain.getChildAt(0));
        assertFalse(editor.isOptionExpandOpen());
        assertEquals(HistoryType.text_create, lastType());
        assertEquals(text.reference, editor.history.getLast().getString(History.HISTORY_REFERENCE));

        // Text of spaces only is refused with a toast and adds neither a child nor a history step,
        // so both counts stay at 1.
        addText("  ");
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertEquals(1, editor.textContain.getChildCount());
        assertEquals(1, editor.history.getCount());
    }

    @Test
    public void aShapeIsAddedAndItsCreationRecorded() {
        click(R.id.button_shape);
        assertTrue(editor.textContain.getChildAt(0) instanceof ShapeComponent);
        assertEquals(HistoryType.shape_create, lastType());
    }

    @Test
    public void theSelectedComponentMovesTurnsWithSnapAndResizesByItsHandles() {
        click(R.id.button_shape);
        ShapeComponent shape = (ShapeComponent) editor.textContain.selected;
        assertTrue(shape.isSelected());
        // handle is in pixels: the HANDLE size times the screen density.
        float x = shape.centerX, y = shape.centerY, handle = AbstractComponent.HANDLE * shape.density;

        // Dragging from the centre moves the shape by the drag's offset, recorded as a
        // geometry-only step that keeps the old x for undo.
        Host.drag(preview, x, y, x + 30, y + 40);
        assertEquals(x + 30, shape.centerX, 0.01);
        assertEquals(y + 40, shape.centerY, 0.01);
        Bundle step = editor.history.getLast();
        assertTrue(step.getBoolean(History.HISTORY_GEOMETRY_ONLY));
        assertEquals(x, step.getBundle(History.HISTORY_DATA).getFloat("x"), 0.01);
        x += 30;
        y += 40;

        // The rotate handle stands above the box; dragging it to 88 degrees snaps to 90.
        Host.drag(preview, x, y - shape.height / 2 - 3 * handle, x + 100, y - 3.5f);
        assertEquals(90, shape.angle);
        assertEquals("Angle: 90°", status());

        // Turned by 90 degrees, the resize corner lies at the bottom left.
        Host.drag(preview, x - shape.height / 2, y + shape.width / 2, x - 50, y + 100);
        assertEquals(200, shape.width, 0.01);
        assertEquals(100, shape.height, 0.01);
        assertEquals("Size: 200 x 100", status());
        // One step each for create, move, turn and resize.
        assertEquals(4, editor.history.getCount());

        // A tap at the corner, away from the shape, clears the selection.
        Host.drag(preview, 2, 2);
        assertNull(editor.textContain.selected);
        assertFalse(shape.isSelected());
        // With nothing selected, a drag above the shape leaves the status line empty.
        Host.drag(preview, x, y - 80, x, y - 60);
        assertEquals("", status());
    }

    @Test
    public void aColourGoesToTheSelectedComponentOrElseTheBackgroundAndUndoesSo() {
        TextComponent text = addText("Hi");
        click(R.id.button_color);
        // Swatch 2 goes to the selected text, recorded as a text action keeping the old colour,
        // black.
        pickSwatch(2);
        assertEquals(MainActivity.SWATCHES[2], text.color);
        assertEquals(HistoryType.text_action, lastType());
        assertEquals(Color.BLACK, editor.history.getLast().getBundle(History.HISTORY_DATA).getInt("color"));
        assertFalse(editor.isOptionExpandOpen());

        // The corner tap deselects, so the next swatch goes to the background as a bg_action.
        Host.drag(preview, 2, 2);
        click(R.id.button_color);
        pickSwatch(3);
        assertEquals(MainActivity.SWATCHES[3], editor.bgColor);
        assertEquals(HistoryType.bg_action, lastType());

        // The first undo brings back the white background and leaves the create and colour steps;
        // the second restores black and leaves the text itself alone.
        click(R.id.button_undo);
        assertEquals(Color.WHITE, editor.bgColor);
        assertEquals(2, editor.history.getCount());
        click(R.id.button_undo);
        assertEquals(Color.BLACK, text.color);
        assertEquals("Hi", text.text);
    }

    @Test
    public void aDeletedComponentComesBackAtItsIndexByUndo() {
        TextComponent first = addText("One");
        TextComponent second = addText("Two");
        // The second text is moved 100 down so it no longer covers the first, and the tap at the
        // first's centre selects the first.
        Host.drag(preview, second.centerX, second.centerY, second.centerX, second.centerY + 100);
        Host.drag(preview, first.centerX, first.centerY);
        click(R.id.button_delete);
        assertEquals(1, editor.textContain.getChildCount());
        assertEquals(HistoryType.text_delete, lastType());
        // The step keeps the deleted child's index 0, so undo puts it back in front of the other
        // text.
        assertEquals(0, editor.history.getLast().getInt(History.HISTORY_LAYOUT_ID));

        click(R.id.button_undo);
        TextComponent back = (TextComponent) editor.textContain.getChildAt(0);
        assertEquals("One", back.text);
        // The restored text keeps its reference and position, and lookup by reference finds the
        // new object.
        assertEquals(first.reference, back.reference);
        assertEquals(first.centerY, back.centerY, 0.01);
        assertSame(back, editor.textContain.getTextByRef(first.reference));
    }

    @Test
    public void createsAndMovesUndoInTurnUntilNoneIsLeft() {
        click(R.id.button_shape);
        ShapeComponent shape = (ShapeComponent) editor.textContain.selected;
        float x = shape.centerX;
        TextComponent text = addText("Hi");
        float y = text.centerY;
        Host.drag(preview, text.centerX, y, text.centerX, y + 90);
        // The text was moved away first, so the grab 30 px above the shape's centre lands on the
        // shape and moves it 60 right.
        Host.drag(preview, x, shape.centerY - 30, x + 60, shape.centerY - 30);

        // Undo runs backwards: shape move, text move, text create, shape create, then a fifth
        // press finds nothing.
        click(R.id.button_undo);
        assertEquals(x, shape.centerX, 0.01);
        click(R.id.button_undo);
        assertEquals(y, text.centerY, 0.01);
        click(R.id.button_undo);
        assertNull(editor.textContain.getTextByRef(text.reference));
        click(R.id.button_undo);
        assertEquals(0, editor.textContain.getChildCount());
        click(R.id.button_undo);
        assertEquals("No undo left", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void strokesAreDrawnWhileDrawingAndStayAfterDone() {
        // In drawing mode the swatch sets the stroke colour and drags draw instead of moving
        // components.
        click(R.id.button_draw);
        assertTrue(editor.drawingPanel.isDrawing());
        pickSwatch(2);
        // Three points make one stroke in swatch 2's colour, and no component is added.
        Host.drag(preview, 10, 10, 60, 40, 90, 20);
        assertEquals(1, editor.drawingPanel.strokes.size());
        assertEquals(MainActivity.SWATCHES[2], (int) editor.drawingPanel.colors.get(0));
        assertEquals(0, editor.textContain.getChildCount());

        // Done closes the panel and keeps the stroke.
        click(R.id.button_done);
        assertFalse(editor.drawingPanel.isDrawing());
        assertFalse(editor.isOptionExpandOpen());
        assertEquals(1, editor.drawingPanel.strokes.size());
    }

    @Test
    public void savingWritesThePictureWithoutHandlesToDownloads() {
        click(R.id.button_shape);
        ShapeComponent shape = (ShapeComponent) editor.textContain.selected;
        // The rotate handle's row, three handle sizes above the box's top as in the turning test.
        int handleY = (int) (shape.centerY - shape.height / 2 - 3 * AbstractComponent.HANDLE * shape.density);
        click(R.id.button_save);

        // Saving writes at once, so the folder can be read straight after the click.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Text Art").listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to "));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The picture is as wide as the preview, the shape's centre has its colour, and the
        // handle's row is white background, so handles are left out of the saved image.
        assertEquals(preview.getWidth(), picture.getWidth());
        assertEquals(shape.color, picture.getPixel((int) shape.centerX, (int) shape.centerY));
        assertEquals(Color.WHITE, picture.getPixel((int) shape.centerX, handleY));
    }

    @Test
    public void templateModeTakesThePickedTemplateAsBackgroundAndUndoRemovesIt() throws Exception {
        Intent intent = new Intent().putExtra(ActDashboardMenu.KEY_FOR, ActDashboardMenu.VALUE_FOR_TEMPLATE);
        final MainActivity templated = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Template mode starts the picker for a result as soon as the editor opens.
        ShadowActivity.IntentForResult picker = shadowOf(templated).getNextStartedActivityForResult();
        assertEquals(TemplateActivity.class.getName(), picker.intent.getComponent().getClassName());

        // A no-action answer records nothing.
        shadowOf(templated).receiveResult(picker.intent, MainActivity.ACTIVITY_RESULT_NO_ACTION, new Intent());
        assertEquals(0, templated.history.getCount());

        // A small real PNG in the cache folder serves as the picked template.
        File template = new File(templated.getCacheDir(), "Rose.png");
        try (FileOutputStream out = new FileOutputStream(template)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(templated).receiveResult(picker.intent, MainActivity.ACTIVITY_RESULT_FOR_TEMPLATE,
                new Intent().putExtra("templatePath", template.getPath()));
        final ImageView background = templated.findViewById(R.id.image_background);
        // The background is decoded off the main thread, so the test waits for its drawable.
        Host.waitFor(() -> background.getDrawable() != null);
        assertEquals(template.getPath(), templated.bgImage);

        // Undo of the background step clears both the path and the image and empties history.
        templated.findViewById(R.id.button_undo).performClick();
        assertNull(templated.bgImage);
        assertNull(background.getDrawable());
        assertFalse(templated.history.hasHistory());
    }
}

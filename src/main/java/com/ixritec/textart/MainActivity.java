/*
 * Runs the editor screen, wiring the toolbar buttons and colour swatches to adding texts and
 * shapes, recolouring, drawing, deleting, undoing and saving. Components live in the TextContainer
 * and strokes in the DrawingPanel. The background is painted on the preview frame, with an
 * optional picture loaded by Glide over it. Every change that can be undone is reported to one
 * History, whose count dims the undo button at zero. The option panel is shared, and optionMode
 * decides whether a swatch colours strokes, the selected component or the background.
 */
package com.ixritec.textart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixritec.textart.activities.TemplateActivity;
import com.ixritec.textart.undo.History;
import com.ixritec.textart.undo.HistoryType;
import com.ixritec.textart.undo.UndoOperation;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editor: a background, texts and shapes that move, turn and resize, finger drawing, and undo.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Result codes of TemplateActivity: nothing chosen, or the path of a downloaded template.
     */
    public static final int ACTIVITY_RESULT_NO_ACTION = 101;
    public static final int ACTIVITY_RESULT_FOR_TEMPLATE = 102;
    /**
     * Request code for TemplateActivity, matched in onActivityResult.
     */
    static final int REQUEST_TEMPLATE = 100;
    /**
     * Colours offered as swatches, one equal-width button each, in this order.
     */
    static final int[] SWATCHES = {Color.BLACK, Color.WHITE, 0xFFE53935, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5};
    /**
     * Values of optionMode, set by the toolbar button that opened the panel.
     */
    static final int OPTION_TEXT = 1, OPTION_COLOR = 2, OPTION_DRAW = 3;

    public History history;
    public DrawingPanel drawingPanel;
    public TextContainer textContain;
    FrameLayout preview;
    ImageView imageBackground;
    LinearLayout optionExpand;
    EditText editText;
    TextView textStatus;
    View buttonUndo;
    /**
     * Last mode passed to openOption; closing the panel does not reset it, and pickColor reads it.
     */
    int optionMode;
    /**
     * The background: a colour, and the path or link of a picture over it.
     */
    int bgColor = Color.WHITE;
    String bgImage;
    /**
     * Bundle of the background now shown, kept so the next change can hand it to the history as
     * the state to go back to.
     */
    Bundle shownBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawingPanel = findViewById(R.id.drawing_panel);
        textContain = findViewById(R.id.text_contain);
        preview = findViewById(R.id.preview);
        imageBackground = findViewById(R.id.image_background);
        optionExpand = findViewById(R.id.option_expand);
        editText = findViewById(R.id.edit_text);
        textStatus = findViewById(R.id.text_status);
        buttonUndo = findViewById(R.id.button_undo);

        history = new History(new History.OnHistoryListener() {
            @Override
            public void countChange(int newCount) {
                // The listener gets the history's count after each change: full alpha marks undo
                // as available, 0.4 marks it as empty.
                buttonUndo.setAlpha(newCount > 0 ? 1f : 0.4f);
            }
        });
        // Starts dimmed because the history begins empty.
        buttonUndo.setAlpha(0.4f);

        findViewById(R.id.button_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOption(OPTION_TEXT);
            }
        });
        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addText();
            }
        });
        findViewById(R.id.button_shape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shapes need no input, so they are added at once with their default size and
                // colour.
                addComponent(new ShapeObject.ShapeComponent(MainActivity.this));
            }
        });
        findViewById(R.id.button_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOption(OPTION_COLOR);
            }
        });
        findViewById(R.id.button_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOption(OPTION_DRAW);
            }
        });
        findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionExpandCancelAction();
            }
        });
        findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelected();
            }
        });
        buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UndoOperation.undo(MainActivity.this);
            }
        });
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePicture();
            }
        });

        LinearLayout swatches = findViewById(R.id.layout_swatches);
        for (final int color : SWATCHES) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            // Zero width with weight 1 makes the six swatches share the row equally; the height is
            // 36 dp, e.g. 108 px at density 3. The margins are raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (36 * getResources().getDisplayMetrics().density), 1);
            params.setMargins(4, 4, 4, 4);
            swatches.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener keeps its own loop iteration's colour.
                    pickColor(color);
                }
            });
        }

        // The first background has nothing before it to record.
        updateBackground(true);
        // A pushed template comes as a link; template mode asks the picker for one.
        String templateUrl = getIntent().getStringExtra("templateUrl");
        // A link in the intent takes precedence, so the template picker is not opened when one is
        // given.
        if (templateUrl != null) {
            setBackgroundImage(templateUrl);
        } else if (ActDashboardMenu.VALUE_FOR_TEMPLATE.equals(getIntent().getStringExtra(ActDashboardMenu.KEY_FOR))) {
            // The chosen template comes back through onActivityResult.
            startActivityForResult(new Intent(this, TemplateActivity.class), REQUEST_TEMPLATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a template result carrying data changes the background; ACTIVITY_RESULT_NO_ACTION
        // or a cancelled picker leaves it unchanged.
        if (requestCode == REQUEST_TEMPLATE && resultCode == ACTIVITY_RESULT_FOR_TEMPLATE && data != null) {
            // setBackgroundImage records the former background, so picking a template can be
            // undone.
            setBackgroundImage(data.getStringExtra("templatePath"));
        }
    }

    /**
     * Opens the option panel with the text field, the swatches, or the swatches for drawing.
     */
    void openOption(int mode) {
        // Remembered for pickColor; opening in drawing mode also makes DrawingPanel take touches.
        optionMode = mode;
        optionExpand.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_text).setVisibility(mode == OPTION_TEXT ? View.VISIBLE : View.GONE);
        // Colour mode and drawing mode both show the swatches. Only drawing mode shows Done,
        // because a swatch tap in colour mode closes the panel by itself.
        findViewById(R.id.layout_swatches).setVisibility(mode == OPTION_TEXT ? View.GONE : View.VISIBLE);
        findViewById(R.id.button_done).setVisibility(mode == OPTION_DRAW ? View.VISIBLE : View.GONE);
        drawingPanel.setDrawing(mode == OPTION_DRAW);
    }

    public boolean isOptionExpandOpen() {
        return optionExpand.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the option panel, leaving what it was used for unapplied; strokes drawn stay.
     */
    public void optionExpandCancelAction() {
        optionExpand.setVisibility(View.GONE);
        // Clears the typed text, so a reopened text panel starts empty.
        editText.setText("");
        // Ends drawing mode, so DrawingPanel stops taking touches.
        drawingPanel.setDrawing(false);
    }

    void addText() {
        // Surrounding spaces are trimmed, so an entry of only spaces counts as empty and adds
        // nothing.
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Please enter some text", Toast.LENGTH_SHORT).show();
            return;
        }
        TextObject.TextComponent component = new TextObject.TextComponent(this);
        component.setText(text);
        addComponent(component);
        // An empty entry returns before this line, leaving the panel open for retyping.
        optionExpandCancelAction();
    }

    /**
     * Puts a new component in the middle of the canvas, records its creation and selects it.
     */
    void addComponent(AbstractComponent component) {
        // A random 10-character reference names the component in the history, and the undo lookups
        // in TextContainer find it by this reference.
        component.reference = commonFuncs.getRandomString(10);
        // Centre of the layer in pixels; if the layer has not been laid out yet, its size is 0 and
        // the component starts at its corner.
        component.centerX = textContain.getWidth() / 2f;
        component.centerY = textContain.getHeight() / 2f;
        textContain.addView(component);
        // Creation is recorded after the view is added, and selection comes last so the new
        // component gets the handles.
        history.addObjectCreation(component.reference, component.getType());
        selectComponent(component);
    }

    /**
     * Selects a component, or none with null: the one left loses its handles and listeners, the
     * new one reports its turn and size to the status line.
     */
    void selectComponent(final AbstractComponent component) {
        AbstractComponent old = textContain.selected;
        // Reselecting the current component, or passing null when nothing is selected, does
        // nothing, so listeners are not rebuilt.
        if (old == component) {
            return;
        }
        if (old != null) {
            old.clearListeners();
            old.setSelected(false);
        }
        textContain.selected = component;
        // The status line starts empty and fills only when the new selection is turned or resized.
        textStatus.setText("");
        if (component != null) {
            component.setSelected(true);
            component.setRotationListener(new AbstractComponent.OnHandleRotate() {
                @Override
                public void rotated(int angle) {
                    textStatus.setText("Angle: " + angle + "°");
                }
            });
            component.setResizeListener(new AbstractComponent.OnHandleResize() {
                @Override
                public void resized() {
                    // Width and height are rounded to whole pixels, e.g. 180.4 by 120.6 shows as
                    // "Size: 180 x 121".
                    textStatus.setText("Size: " + Math.round(component.width) + " x " + Math.round(component.height));
                }
            });
        }
    }

    /**
     * In drawing, the colour of the next strokes; else the selected component's colour, or the
     * background's with none selected, recording the state before.
     */
    void pickColor(int color) {
        // In drawing mode only later strokes change colour; strokes already drawn keep theirs, and
        // the panel stays open for more drawing.
        if (optionMode == OPTION_DRAW) {
            drawingPanel.color = color;
            return;
        }
        AbstractComponent component = textContain.selected;
        if (component != null) {
            // The full state is fetched, only its colour key is changed, and it is applied with
            // addHistory true, so every other property stays as it was.
            Bundle state = component.getState();
            state.putInt("color", color);
            component.applyBundle(state, true);
        } else {
            // A background colour replaces any picture, because bgImage is cleared.
            bgColor = color;
            bgImage = null;
            updateBackground(false);
        }
        optionExpandCancelAction();
    }

    void deleteSelected() {
        AbstractComponent component = textContain.selected;
        if (component == null) {
            Toast.makeText(this, "Select a text or shape first", Toast.LENGTH_SHORT).show();
            return;
        }
        // State, index and reference are recorded before removal, so undo can put the component
        // back at the same depth under the same reference. The index can only be read while the
        // component is still a child.
        history.addObjectDeletion(component.getState(), textContain.indexOfChild(component), component.reference, component.getType());
        // Deselecting first unhooks the status listeners and handles before the view leaves the
        // layer.
        selectComponent(null);
        textContain.removeView(component);
    }

    void setBackgroundImage(String pathOrUrl) {
        // A file path and a link both work here, since Glide loads either.
        bgImage = pathOrUrl;
        updateBackground(false);
    }

    /**
     * Takes the background from a bg step's bundle; updateBackground shows it.
     */
    public void recreatePreviewBg(Bundle bundle) {
        // Missing keys give 0 for the colour and null for the picture.
        bgColor = bundle.getInt("bgColor");
        bgImage = bundle.getString("bgImage");
    }

    /**
     * Shows the background; unless it comes from the history, the one shown before is recorded.
     */
    public void updateBackground(boolean fromHistory) {
        if (!fromHistory) {
            // onCreate's first call passes true, so by the time this line runs, shownBg already
            // holds the previous background.
            history.addAction(shownBg, HistoryType.bg_action, "bg");
        }
        // A fresh Bundle is built rather than the old one being changed, so the Bundle just handed
        // to the history keeps its values.
        shownBg = new Bundle();
        shownBg.putInt("bgColor", bgColor);
        shownBg.putString("bgImage", bgImage);
        preview.setBackgroundColor(bgColor);
        if (bgImage == null) {
            // Clearing the picture lets the background colour show through.
            imageBackground.setImageDrawable(null);
        } else {
            // Glide loads the picture asynchronously and ties the request to this activity's
            // lifecycle.
            Glide.with(this).load(bgImage).into(imageBackground);
        }
    }

    /**
     * Writes the canvas, without selection handles, as a PNG into Downloads/Text Art.
     */
    void savePicture() {
        selectComponent(null);
        // The bitmap matches the preview's current size in pixels, and preview.draw renders the
        // frame and its children into it.
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Text Art");
        // Creates the folder on the first save; if it already exists, nothing changes.
        folder.mkdirs();
        // The current time in milliseconds gives each save a different name.
        File file = new File(folder, "TextArt_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so it ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // Any failure to open or write the file ends in this message; the save is not retried.
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Provides the editor's text component, which stores one string and scales its font to fit
 * whatever box it has been resized to. setText sizes the box from the string at TEXT_SIZE, and
 * drawing derives the font size back from the box, so resizing the box resizes the text. The
 * string travels in the component's state bundle, so restoring that state restores the text.
 */
package com.ixritec.textart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

import com.ixritec.textart.undo.History;

/**
 * Text on the editor's canvas.
 */
public class TextObject {
    /**
     * Text size in dp of newly added text.
     */
    static final float TEXT_SIZE = 40;

    /**
     * A line of text drawn as large as its box allows.
     */
    public static class TextComponent extends AbstractComponent {
        /**
         * Empty until setText or a restored state fills it.
         */
        String text = "";

        public TextComponent(Context context) {
            super(context);
        }

        /**
         * Sets the text and fits the box to it at TEXT_SIZE.
         */
        void setText(String text) {
            this.text = text;
            paint.setTextSize(TEXT_SIZE * density);
            // Box height is one line's spacing, and box width is the text's width plus half a line
            // of padding.
            height = paint.getFontSpacing();
            width = paint.measureText(text) + height / 2;
        }

        @Override
        History.ComponentType getType() {
            return History.ComponentType.text;
        }

        @Override
        public boolean OnCustomTouchEvent(CustomMotionEvent event) {
            return handleTouch(event);
        }

        @Override
        Bundle getState() {
            Bundle bundle = super.getState();
            bundle.putString("text", text);
            return bundle;
        }

        @Override
        public void applyBundle(Bundle bundle, boolean addHistory) {
            super.applyBundle(bundle, addHistory);
            // A bundle without the text key keeps the current text.
            if (bundle.containsKey("text")) {
                text = bundle.getString("text");
            }
        }

        @Override
        void drawContent(Canvas canvas) {
            paint.setTextAlign(Paint.Align.CENTER);
            // Font size is three quarters of the box height, shrunk so the text fills at most 90%
            // of the width. For example, height 100 and width 200 give 75; a text measuring 300 at
            // size 75 is scaled to 75 × 180 / 300 = 45.
            paint.setTextSize(height * 0.75f);
            float textWidth = paint.measureText(text);
            if (textWidth > width * 0.9f) {
                paint.setTextSize(height * 0.75f * width * 0.9f / textWidth);
            }
            // Ascent is negative, so shifting the baseline by minus half of ascent plus descent
            // centres the glyphs vertically on the origin.
            canvas.drawText(text, 0, -(paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}

/*
 * Undoes the newest history step of a MainActivity. While an option panel is open, it instead
 * undoes a drawing stroke or cancels that panel, leaving history untouched. Before a stand-alone
 * step is undone, it may drop one redundant step from the top: a repeated geometry-only step on
 * the same object, or an exact repeat of the previous action. The step's HistoryType picks
 * background, text or shape handling: creations are removed, deletions are restored at their saved
 * layout position, and actions reapply their data bundle. The step is then popped, and steps
 * flagged keep-going recurse until the group's marker is popped.
 */
package com.ixritec.textart.undo;

import android.os.Bundle;
import android.widget.Toast;

import com.ixritec.textart.MainActivity;
import com.ixritec.textart.ShapeObject.ShapeComponent;
import com.ixritec.textart.TextObject.TextComponent;
import com.ixritec.textart.commonFuncs;

public class UndoOperation {


    /**
     * Only static methods; no instances are made.
     */
    private UndoOperation() {

    }

    public static void undo(MainActivity myTextActivity) {
        if (!myTextActivity.history.hasHistory()) {
            Toast.makeText(myTextActivity.getApplicationContext(), "No undo left", Toast.LENGTH_SHORT).show();
            return;
        }

        // Read from the top step before any cleanup. The cleanup below runs only for steps outside
        // a group.
        boolean keepGoing = myTextActivity.history.getLast().getBoolean(History.HISTORY_KEEP_GOING);

        try {
            if (myTextActivity.isOptionExpandOpen()) {
                if (myTextActivity.drawingPanel.isDrawing()) {
                    myTextActivity.drawingPanel.undo();
                } else {
                    myTextActivity.optionExpandCancelAction();
                }
            } else {
                // Skipped inside a group, so grouped steps are undone one by one without being
                // merged.
                if (!keepGoing) {
                    UndoOperation.forgetUnnecessaryHistory(myTextActivity.history);
                    UndoOperation.forgetDuplicateHistory(myTextActivity.history);
                }
                Bundle bundle = myTextActivity.history.getLast();
                if (bundle != null) {
                    HistoryType type = (HistoryType) bundle.getSerializable(History.HISTORY_TYPE);
                    if (type != null) {
                        String reference = bundle.getString(History.HISTORY_REFERENCE);
                        Bundle data = bundle.getBundle(History.HISTORY_DATA);

                        if (getComponentType(type) == History.ComponentType.bg) {
                            myTextActivity.recreatePreviewBg(data);
                            myTextActivity.updateBackground(true);
                        } else if (getComponentType(type) == History.ComponentType.text) {
                            // Looked up before branching and null when the object is gone. In that
                            // case creation and action undo do nothing, while deletion undo still
                            // restores from data.
                            TextComponent text = myTextActivity.textContain.getTextByRef(reference);
                            if (type == HistoryType.text_create) {
                                if (text != null) {
                                    myTextActivity.textContain.undoCreateText(reference);
                                }
                            } else if (type == HistoryType.text_delete) {
                                if (data != null) {
                                    int layoutPosition = bundle.getInt(History.HISTORY_LAYOUT_ID);
                                    myTextActivity.textContain.undoDeleteText(data, layoutPosition, reference);
                                }
                            } else if (type == HistoryType.text_action) {
                                if (data != null && text != null) {
                                    text.applyBundle(data, false);
                                }
                            }
                        } else if (getComponentType(type) == History.ComponentType.shape) {
                            ShapeComponent shape = myTextActivity.textContain.getShapeByRef(reference);
                            if (type == HistoryType.shape_create) {
                                if (shape != null) {
                                    myTextActivity.textContain.undoCreateShape(reference);
                                }
                            } else if (type == HistoryType.shape_delete) {
                                if (data != null) {
                                    int layoutPosition = bundle.getInt(History.HISTORY_LAYOUT_ID);
                                    myTextActivity.textContain.undoDeleteShape(data, layoutPosition, reference);
                                }
                            } else if (type == HistoryType.shape_action) {
                                if (shape != null && data != null) {
                                    shape.applyBundle(data, false);
                                }
                            }
                        }
                    }
                }
                // Popped whenever nothing above threw, even if no change was applied, so a step
                // whose object is missing is still consumed.
                myTextActivity.history.undoneLast();
                if (keepGoing) {//undo until a logical end
                    UndoOperation.undo(myTextActivity);
                }
            }
        } catch (Exception e) {//ignore any exception
        }
    }

    private static void forgetDuplicateHistory(History history) {
        // Compares whole step bundles, so reference and data must match as well as type.
        if (history.getCount() >= 2) {
            boolean stop = false;
            int tries = 0;
            while (!stop && history.getCount() > 1) {
                Bundle last = history.getLast();
                HistoryType type = (HistoryType) last.getSerializable(History.HISTORY_TYPE);
                if (type != null && (type == HistoryType.text_action || type == HistoryType.shape_action)) {
                    Bundle lastLast = history.getBeforeLast();
                    HistoryType typeLast = (HistoryType) lastLast.getSerializable(History.HISTORY_TYPE);
                    if (typeLast == type && commonFuncs.equalBundles(last, lastLast)) {
                        history.undoneLast();
                    }
                }
                tries++;
                // tries is 1 after the first pass, so at most one step is removed per call.
                if(tries>0){
                    stop = true;//only once is now!!!
                }
            }
        }
    }

    private static void forgetUnnecessaryHistory(History history) {
        if (history.getCount() >= 2) {
            boolean stop = false;
            int tries = 0;
            while (!stop && tries <= 10 && history.getCount() > 1) {
                tries++;
                // stop is set before any check, so the loop body runs once regardless of the tries
                // limit.
                stop = true;//only one pass
                Bundle last = history.getLast();
                String reference = last.getString(History.HISTORY_REFERENCE);
                HistoryType type = (HistoryType) last.getSerializable(History.HISTORY_TYPE);
                // The top step is removed only if it and the one below are geometry-only actions
                // of the same type on the same reference. Example: after two moves of one text,
                // the lower move is the one undone.
                if (reference == null || type == null || !last.getBoolean(History.HISTORY_GEOMETRY_ONLY)) {
                    continue;
                }
                if (type != HistoryType.shape_action && type != HistoryType.text_action) {
                    continue;
                }
                Bundle lastLast = history.getBeforeLast();
                if (!lastLast.getBoolean(History.HISTORY_GEOMETRY_ONLY)) {
                    continue;
                }
                String lastReference = lastLast.getString(History.HISTORY_REFERENCE);
                HistoryType lastType = (HistoryType) lastLast.getSerializable(History.HISTORY_TYPE);
                if (reference.equals(lastReference) && type.equals(lastType)) {
                    history.undoneLast();
                }
            }
        }
    }

    /**
     * Every HistoryType maps to text, shape or bg, and unspecified is only the starting value. The
     * type must be non-null, which undo checks before calling.
     */
    private static History.ComponentType getComponentType(HistoryType type) {
        History.ComponentType result = History.ComponentType.unspecified;
        switch (type) {
            case text_create:
            case text_action:
            case text_delete:
                result = History.ComponentType.text;
                break;
            case shape_create:
            case shape_action:
            case shape_delete:
                result = History.ComponentType.shape;
                break;
            case bg_action:
                result = History.ComponentType.bg;
                break;
        }
        return result;
    }
}

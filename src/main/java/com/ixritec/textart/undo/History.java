/*
 * Keeps an ordered undo list of Bundles, newest last. Each step holds a HistoryType and an object
 * reference; actions and deletions also hold a data Bundle, and deletions hold a layout position.
 * Steps enter through addAction, addObjectCreation or addObjectDeletion into addStep, which caps
 * the list and, between startGrouping and endGrouping, marks steps to be undone together. Every
 * count change notifies the listener and refreshes a change token, which shouldAutoSave compares
 * with the token recorded by autoSaveDone. UndoOperation reads the top steps and pops them with
 * undoneLast, while saveToBundle and fromBundle store the list under index keys.
 */
package com.ixritec.textart.undo;

import android.os.Bundle;

import com.ixritec.textart.commonFuncs;

import java.util.ArrayList;
import java.util.List;

public class History {
    public static final String HISTORY_DATA = "histData";
    public static final String HISTORY_TYPE = "histType";
    public static final String HISTORY_LAYOUT_ID = "histLayId";
    public static final String HISTORY_REFERENCE = "histRef";
    public static final String HISTORY_KEEP_GOING = "histKeepGoing";
    public static final String HISTORY_GEOMETRY_ONLY = "histGeo";
    /**
     * When a step makes the list 151 long, the oldest step is removed, so at most 150 remain after
     * addStep.
     */
    private static final int HISTORY_LIMIT = 150;
    private List<Bundle> history = new ArrayList<>();
    private OnHistoryListener listener;
    /**
     * Both tokens start null, and shouldAutoSave returns true while either is null.
     */
    private String lastSavedHash = null;
    private String currentHash = null;
    private boolean groupingOn = false;

    public History(OnHistoryListener listener) {
        this.listener = listener;
    }

    public Bundle getLast() {
        if (history.size() > 0) {
            return history.get(history.size() - 1);
        }
        return null;
    }

    public Bundle getBeforeLast() {
        if (history.size() > 1) {
            return history.get(history.size() - 2);
        }
        return null;
    }

    public void undoneLast() {
        if (history.size() > 0) {
            history.remove(history.size() - 1);
            countChanged();
        }
    }

    public boolean hasHistory() {
        return history.size() > 0;
    }

    public int getCount() {
        return history.size();
    }

    public void startGrouping() {
        groupingOn = true;
        // The marker has KEEP_GOING false and no type, so a chain of grouped undos stops after
        // removing it. It is added directly, skipping the cap and the listener. Example:
        // startGrouping, two actions, then endGrouping gives [marker, A, B], and one undo pops B,
        // A and the marker.
        Bundle keepGoing = new Bundle(1);
        keepGoing.putBoolean(HISTORY_KEEP_GOING, false);
        history.add(keepGoing);
    }

    public void endGrouping() {
        groupingOn = false;
    }

    /**
     * False only when the token has not changed since autoSaveDone, for example when nothing was
     * added or undone since the last save.
     */
    public boolean shouldAutoSave() {
        return !(lastSavedHash != null && currentHash != null && currentHash.equals(lastSavedHash));
    }

    public void autoSaveDone() {
        lastSavedHash = currentHash;
    }

    public void addAction(Bundle bundle, HistoryType type, String reference) {
        Bundle step = createAction(bundle, type, reference);
        addStep(step);
    }

    private static Bundle createAction(Bundle bundle, HistoryType type, String reference) {
        Bundle step = new Bundle();
        step.putBundle(HISTORY_DATA, bundle);
        // A data bundle holding true under key "8PDnq" marks the step geometry-only. UndoOperation
        // uses this flag to collapse repeated steps on the same object.
        if (bundle.getBoolean("8PDnq")) {
            step.putBoolean(HISTORY_GEOMETRY_ONLY, true);
        }
        step.putSerializable(HISTORY_TYPE, type);
        step.putString(HISTORY_REFERENCE, reference);
        return step;
    }

    public void addObjectCreation(String reference, ComponentType componentType) {
        // Other component types record nothing.
        if (componentType == ComponentType.text || componentType == ComponentType.shape) {
            Bundle step = new Bundle();
            step.putString(HISTORY_REFERENCE, reference);
            HistoryType type = componentType == ComponentType.text ? HistoryType.text_create : HistoryType.shape_create;
            step.putSerializable(HISTORY_TYPE, type);
            addStep(step);
        }
    }

    public void addObjectDeletion(Bundle contents, int position, String reference, ComponentType componentType) {
        if (componentType == ComponentType.text || componentType == ComponentType.shape) {
            Bundle step = new Bundle();
            step.putString(HISTORY_REFERENCE, reference);
            step.putBundle(HISTORY_DATA, contents);
            HistoryType type = componentType == ComponentType.text ? HistoryType.text_delete : HistoryType.shape_delete;
            step.putSerializable(HISTORY_TYPE, type);
            step.putInt(HISTORY_LAYOUT_ID, position);
            addStep(step);
        }
    }

    private void addStep(Bundle step) {
        if (groupingOn) {
            step.putBoolean(HISTORY_KEEP_GOING, true);
        }
        history.add(step);
        if (history.size() > HISTORY_LIMIT) {
            history.remove(0);
        }
        countChanged();
    }

    public void undoAddLastStep() {
        // Scans from the newest step and removes only the most recent text, shape or background
        // action. Creation, deletion and marker steps above it stay in place.
        for (int ii = history.size() - 1; ii >= 0; ii--) {
            Bundle step = history.get(ii);
            HistoryType type = (HistoryType) step.getSerializable(HISTORY_TYPE);
            if (type == HistoryType.text_action || type == HistoryType.shape_action || type == HistoryType.bg_action) {
                history.remove(ii);
                countChanged();
                return;
            }
        }
    }

    private void countChanged() {
        if (listener != null) {
            listener.countChange(history.size());
        }
        // The token is the size plus three characters from getRandomString, so a new token differs
        // from the saved one even at the same size unless those characters repeat.
        currentHash = history.size() + commonFuncs.getRandomString(3);
    }

    public int clearHistory() {
        int size = history.size();
        history.clear();
        countChanged();
        return size;
    }

    public Bundle saveToBundle() {
        Bundle bundle = new Bundle();
        int ii = 0;
        while (ii < history.size()) {
            try {
                bundle.putBundle(String.valueOf(ii), history.get(ii));
                ii++;
            } catch (Exception e) {
            }
        }
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        if (bundle != null) {
            history.clear();

            try {
                for (String key : bundle.keySet()) {
                    // Each key is used as the insertion index, so keys must be numbers no larger
                    // than the current size. A bad key throws, and the catch empties the history.
                    // The listener is notified after each step.
                    history.add(Integer.valueOf(key), bundle.getBundle(key));
                    countChanged();
                }
            } catch(Exception e) {
                clearHistory();
            }
        }
    }

    public enum ComponentType {
        text, shape, multiple, bg, unspecified;
    }

    public interface OnHistoryListener {

        void countChange(int newCount);
    }
}

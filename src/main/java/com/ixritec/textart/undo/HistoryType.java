/*
 * Kinds of undo step: per-object create, delete or action, plus background action.
 */
package com.ixritec.textart.undo;

public enum HistoryType {text_action, text_create, text_delete,shape_action, shape_create, shape_delete,bg_action}

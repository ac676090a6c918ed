/*
 * Walks an Android view tree depth-first, parent before children, for tests: texts gathers the
 * text of every TextView with non-empty text, in tree order, and tappable returns the first
 * clickable view whose subtree shows a given text.
 */
package com.cyvevex.digipass.mobile.android.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the texts a view tree holds, in order, and the view holding a given text. */
public final class Screens {
    private Screens() {
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Empty texts are skipped, so blank labels never appear in the list; Button extends
        // TextView, so button captions are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                collect(((ViewGroup) view).getChildAt(n), out);
            }
        }
    }

    /** The tappable view (button or menu entry) that shows this text. */
    public static View tappable(View view, String text) {
        // A clickable parent is returned before its children are searched, so a whole clickable
        // row wins over the label inside it. The texts walk is repeated at every level, and null
        // means no clickable view shows the text.
        if (view.isClickable() && texts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                View found = tappable(((ViewGroup) view).getChildAt(n), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

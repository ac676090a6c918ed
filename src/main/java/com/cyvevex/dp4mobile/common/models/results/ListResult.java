/*
 * Lets a task turn a reader and its parsed transactions into the list screen in one call. It
 * delegates to ScreenFactory.transactionListScreen, which gives each transaction the code 200 plus
 * its position and appends close.
 */
package com.cyvevex.dp4mobile.common.models.results;

import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.screen.Screen;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedGroup;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import java.util.List;

/** A transaction list that a task hands back to its host: shown as the list screen. */
public final class ListResult {
    private ListResult() {
    }

    public static Screen of(ReaderConfig reader, List<ParsedGroup> list) {
        return ScreenFactory.transactionListScreen(reader, list);
    }
}

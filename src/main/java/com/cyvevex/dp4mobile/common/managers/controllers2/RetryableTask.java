/*
 * Overrides only the hand-off of BaseTask, so finish and its callbacks run on the worker thread
 * that ran loadData.
 */
package com.cyvevex.dp4mobile.common.managers.controllers2;

/**
 * A server task with no screen: its result and its failure are handled on its own worker thread,
 * so that waiting before a retry holds no UI.
 */
public abstract class RetryableTask extends BaseTask {
    @Override
    void deliver(Runnable end) {
        end.run();
    }
}

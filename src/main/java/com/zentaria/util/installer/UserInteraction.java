package com.zentaria.util.installer;

import java.io.File;

/**
 * Callbacks the installer uses during long operations; a method that throws AbortException stops
 * the operation in progress.
 */
public interface UserInteraction {
    class AbortException extends Exception {

        public AbortException(String message) {
            super(message);
        }

    }

    /**
     * handleWriteError returns RETRY to try the same file again or CONTINUE to go on without it.
     * Throwing AbortException stops instead.
     */
    public enum WriteErrorAction {RETRY, CONTINUE}

    /**
     * Called during a lengthy process to give the UI a possibility to
     * check for user actions and abort eventually.
     *
     * @throws AbortException when user wants to cancel
     */
    public void checkAborted() throws AbortException;

    /**
     * Called when a write error occurs.
     */
    public WriteErrorAction handleWriteError(String zipFile,
                                             Exception ex,
                                             File file) throws AbortException;

    /**
     * Called to make sure the progress is hidden.
     */
    public void hideProgress();
}

package com.zentaria.util.interfaces;

/**
 * A receiver handed to FileSystemService.downloadFileToRecoveryFolder.
 */
public interface ValueSink {
}

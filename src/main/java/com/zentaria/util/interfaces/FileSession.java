package com.zentaria.util.interfaces;

/**
 * The handle WebClient.getXWebTestFramework returns.
 */
public interface FileSession {
}

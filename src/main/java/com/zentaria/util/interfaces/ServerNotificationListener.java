/*
 * Callbacks for server notifications: a notification read by its long id, fetching, server reset,
 * and saving a model file.
 */
package com.zentaria.util.interfaces;

import java.io.File;

public interface ServerNotificationListener {
    public void notifyNotificationRead(long aNotificationID);
    public void notifyFetchNotifications();
    public void notifyAppServerReset();
    public void notifySaveOnServer(File aModelFile, boolean aInvokedByUser);
}

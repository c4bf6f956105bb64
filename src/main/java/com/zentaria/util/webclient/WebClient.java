package com.zentaria.util.webclient;

import com.zentaria.util.interfaces.FileSession;

/**
 * Declares the client-side actions the program can request, such as launching URLs, playing
 * sounds, downloading files, exit confirmation, and reconnect and disconnect hooks, along with
 * web-test entry points; WebClientManager supplies an instance.
 */
public interface WebClient {
    public boolean handleRequestParameters();

    public void startWebTest(String methodName, String methodParameter);

    public FileSession getXWebTestFramework();

    public void launchURL(String urlToLaunch);

    public void playSound(String... sounds);

    public void downloadFile(String fileName);

    public void setExitConfirmation(String message);

    public void setReconnectCallback(final Runnable reconnectCallback);
    
    public void addDisconnectListener(final Runnable disconnectListener);
}

/*
 * Provides the single WebClient the program uses. On the first call, getWebClient asks the plugin
 * registry for objects of the webclient extension and keeps one if exactly one is found; otherwise
 * it uses an instance of this class, whose methods do nothing and which reports request parameters
 * as handled. The choice is cached in a static field and never revisited.
 */
package com.zentaria.util.webclient;

import com.zentaria.util.interfaces.FileSession;
import com.zentaria.util.methods.PluginUtil;

public class WebClientManager implements WebClient {
  public static final String WEBCLIENT_EXTENSION = "com.zentaria.util.webclient";

  private static WebClient webClient;

  private static void initialize() {
    if (webClient != null) {
      return;
    }

    WebClient[] registeredWebClientImpls = PluginUtil.getExtensionObjects(WEBCLIENT_EXTENSION,
                                                                          WebClient.class);

    // Zero or several registered implementations both lead to the no-op fallback; with two
    // registered, neither is used.
    if (registeredWebClientImpls.length == 1) {
      webClient = registeredWebClientImpls[0];
    } else {
      webClient = new WebClientManager();
    }
  }

  public static WebClient getWebClient() {
    initialize();
    return webClient;
  }

  @Override
  public void startWebTest(String methodName, String methodParameter) {
    // Empty
  }

  @Override
  public FileSession getXWebTestFramework() {
    return null;
  }

  @Override
  public void launchURL(String url) {
    // Empty
  }

  @Override
  public void playSound(String... sounds) {
    // Empty
  }

  @Override
  public void downloadFile(String url) {
    // Empty
  }

  @Override
  public void setExitConfirmation(String message) {
    // Empty
  }

  @Override
  public void setReconnectCallback(Runnable reconnectCallback) {
    // Empty
  }

  @Override
  public void addDisconnectListener(Runnable disconnectListener) {
    // Empty
  }

  @Override
  public boolean handleRequestParameters() {
    // Reports success even though no parameters are inspected.
    return true;
  }
}

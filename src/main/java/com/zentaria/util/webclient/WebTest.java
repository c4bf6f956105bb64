package com.zentaria.util.webclient;

/**
 * <p>
 * Utility class used by the web testing code.
 * </p>
 * 
 */
public class WebTest {
    
    private static boolean enabled = false;

  /**
   * <p>
   * The types of mode the web testing code can be in.
   * </p>
   * 
   */
  public static enum MODE {
    /** cs.webtest is set to 'client' */
    CLIENT,
    /** cs.webtest is not set */
    OFF,
    /** cs.webtest is set to any other value */
    SERVER
  }

  /**
   * <p>
   * Returns the current mode the application is in.
   * </p>
   * <p>
   * The mode is dependent solely on if the cs.webtest system property is set an if its value
   * is 'client' or not set or set to something else.
   * </p>
   * 
   * @return The current mode the program is in. See {@link MODE}.
   */
  public static MODE getMode() {
    if (System.getProperty("cs.webtest") == null) {
      return MODE.OFF;
    } else if (System.getProperty("cs.webtest").equals("client")) {
      return MODE.CLIENT;
    } else {
      return MODE.SERVER;
    }
  }
  
  public static void setEnabled(boolean onState) {
      enabled = onState;
  }
  
  public static boolean isClientMode() {
      if (enabled && getMode() == MODE.CLIENT) {
          return true;
      }
      return false;
  }

}

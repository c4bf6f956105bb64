/*
 * Holds two public, mutable static window-name strings, one client-side, one server-side.
 */
package com.zentaria.util.classes;

public class ImageExportWindowNames {
    
    public static String clientWindowName = "windowforimageexportclient";
    public static String serverWindowName = "windowforimageexportserver";
    
}

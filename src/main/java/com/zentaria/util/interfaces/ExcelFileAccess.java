package com.zentaria.util.interfaces;

import java.io.File;

/**
 * Excel file access provided by a plug-in through the ServiceRegistry.
 */
public interface ExcelFileAccess extends ServiceListener {

    public File readExcelSheet(String path, String sheet, String minRange, String maxRange, boolean aFlag1, boolean aFlag2);

    public void writeExcelSheet(String contents, String path, String sheet, String minRange, String maxRange, boolean xlsFormat, boolean aFlag1, boolean aFlag2);

    /**
     * The file for path, supplied by the plug-in; a local copy is made when asked.
     */
    public File getExistingFile(String path, String tag, String parent, boolean makeLocalCopy);
}

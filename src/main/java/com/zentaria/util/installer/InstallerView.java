/*
 * Lets installer code show messages and dialogs and read a title.
 */
package com.zentaria.util.installer;

public interface InstallerView {

    public void showMessage(String message);

    public void showDialog(String dialogId, String section, String message);

    public String getTitle();
}

/*
 * Enumerates application API object kinds, each tied to the class name string that getClassName
 * returns. EVENT and EVENT_LIST map to AppEventHandler names rather than their constant names.
 */
package com.zentaria.util.application;

import java.util.Objects;

public enum ApplicationApiClassType {
    APP_OBJECT("AppObject"),
    APP_MODEL("AppModel"),
    DATA_SOURCE("DataSource"),
    DECLARATION("Declaration"),
    EVENT("AppEventHandler"),
    EVENT_LIST("AppEventHandlerList"),
    FILE_COLLECTION("FileCollection"),
    FORM("Form"),
    FORM_LIST("FormList"),
    FORM_OBJECT("FormObject"),
    FORM_OBJECT_LIST("FormObjectList"),
    ITEM("Item"),
    ITEM_LIST("ItemList"),
    LIBRARY("Library"),
    MAIN_WINDOW("MainWindow"),
    METHOD("Method"),
    METHOD_LIST("MethodList"),
    VALUE("Value"),

    INTERNAL("Internal");

    private final String className;

    ApplicationApiClassType(String className) {
        // A null name fails at enum initialization with a NullPointerException naming className.
        this.className = Objects.requireNonNull(className, "className");
    }

    public String getClassName() {
        return className;
    }
}

/*
 * Declares one callback, doStart, which receives an application and an argument array and returns
 * a boolean.
 */
package com.zentaria.util.application;

public interface ApplicationStarter
{
  public boolean doStart(CsBaseApplication app, String keepArgs[]);
}

/*
 * Sends one mail. send takes no arguments, so the message it sends is built from state the
 * implementation holds, and these setters (server, login, security mode, addresses, subject, body
 * and attachments) are the only shown way to fill that state.
 */
package com.zentaria.util.interfaces;

public interface MailSender {
    public void setServer(String aHostname, int aPort);
    public void setUser(String aLogin, String aPassword);
    public void setSecurity(String aMode);
    public void setFrom(String aFrom);
    /**
     * Varargs, so one call can pass several addresses, or none.
     */
    public void setTo(String ... aTo);
    public void setCc(String ... aCc);
    public void setBcc(String ... aBcc);
    public void setSubject(String aSubject);
    public void setBodyText(String aBodyText);
    public void setBodyHtml(String aBodyHtml);
    public void attachFile(String aFileName);
    public void attachFile(String aFileName, String aAlias);
    /**
     * The attachment comes from an Object path expression, not a file name.
     */
    public void attachFromModel(Object aPathExpression);
    public void attachText(String aData, String aAlias);
    public void attachBinary(byte[] aData, String aAlias);
    public void send();
}

/*
 * Shows help, looks it up or closes it, by topic string; lookUpHelp returns a string instead of
 * showing anything.
 */
package com.zentaria.util.interfaces;

public interface HelpService {
    
    public void showHelp(String aTopic);
    
    public String lookUpHelp(String aTopic);
    
    public void showHelpDesk();
    
    public void shutdown();
    
}

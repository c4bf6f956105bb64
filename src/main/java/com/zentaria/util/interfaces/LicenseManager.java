/*
 * Reports the license types and feature flags in force, and takes license text for loading,
 * registering and checking. Features are queried by an int bit, and isFeatureEnabled also takes a
 * feature name.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.license.LicenseType;

import java.util.Set;

public interface LicenseManager {
    
    public Set<LicenseType> getLicenseTypes();
    
    /**
     * Takes only an int bit, whereas isFeatureEnabled pairs the bit with a feature name.
     */
    public boolean hasLicenseFeature(int bit);
    
    public void loadLicense(String licstring);
    
    /**
     * Takes seven values: five strings, then an int product id, then product and edition strings.
     */
    public void registerLicense(String mailfromPerson,
                                String comment,
                                String licenseNo,
                                String email,
                                int realPID,
                                String product,
                                String edition);
    
    public void checkLicense(String license,
                             String mailfrom,
                             int pid);
    
    public boolean isLicenseValid(String aCommand, String aProductId);
    
    public boolean isFeatureEnabled(int aLicenseBit, String aFeature);
}

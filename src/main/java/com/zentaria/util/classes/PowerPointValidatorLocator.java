/*
 * Finds a template validator among the plugin extensions registered under one fixed id, and keeps
 * the first one found in a static field so later calls reuse it.
 */
package com.zentaria.util.classes;

import com.zentaria.util.interfaces.TemplateValidator;
import com.zentaria.util.methods.PluginUtil;

public class PowerPointValidatorLocator {
    private static final String validatorPluginId =
            "com.zentaria.util.powerpointtemplatevalidatorcontributor";
    private static TemplateValidator validator = null;

    public static TemplateValidator getValidator() {
        // If no extension is registered, the field stays null, so each call repeats the lookup and
        // returns null.
        if (validator==null) {
            TemplateValidator[] validators = PluginUtil.getExtensionObjects(validatorPluginId, TemplateValidator.class);
            if (validators.length > 0) {
                validator = validators[0];
            }
        }
        return validator;
    }
}

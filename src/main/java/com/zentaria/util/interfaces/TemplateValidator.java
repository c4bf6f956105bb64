package com.zentaria.util.interfaces;

/**
 * Validates a presentation template; contributed at extension point
 * com.zentaria.util.powerpointtemplatevalidatorcontributor.
 */
public interface TemplateValidator {
}

package com.zentaria.util.classes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A marker annotation which is retained at runtime so that it can be
 * found by reflection.
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeRetained {
    
}

/*
 * Capitalization strategy that takes a unit converter; the Identity singleton leaves text
 * unchanged.
 */
package com.zentaria.util.methods;

import com.zentaria.util.interfaces.IUnitConverter;

public interface FlLocaleCapitalization {

	String doCapitalize (String text, IUnitConverter unitUtil);
	
	enum Identity implements FlLocaleCapitalization{
        INSTANCE;

        /**
         * Returns the input as is and never uses the converter.
         */
        @Override
        public String doCapitalize (String text, IUnitConverter converter) {return text;}
    }
}

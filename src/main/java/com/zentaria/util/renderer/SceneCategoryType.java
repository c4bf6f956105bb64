/*
 * Five scene categories whose string form is the lower-case constant name.
 */
package com.zentaria.util.renderer;

import java.util.Locale;

public enum SceneCategoryType {

	DRAW,DRAWSKETCH,GEOM,POST,DIAG;

	@Override
	public String toString(){
		return super.toString().toLowerCase(Locale.ENGLISH);
	}
	
	
}

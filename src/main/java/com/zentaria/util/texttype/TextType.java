/*
 * Nine text kinds, each tied to a lower-case id; toString returns that id and fromId maps it back
 * to the constant.
 */
package com.zentaria.util.texttype;

import java.util.Locale;

public enum TextType {

	API("api"), EXPRESSION("expression"), CODE("code"), EQUATION("equation"), 
	FIND_AND_REPLACE("find_and_replace"), TEXT("text"), TOPIC("topic"), XCOMMENT("xcomment"), COMMENT("comment");
	
	private String id;

	TextType(String id){
		this.id = id;
	}
	
	/**
	 * Upper-cases the id with Locale.ROOT before calling valueOf, so "find_and_replace" yields
	 * FIND_AND_REPLACE; an unknown id throws IllegalArgumentException.
	 */
	public static TextType fromId(String id){
		return TextType.valueOf(id.toUpperCase(Locale.ROOT));
	}
	
	public String getId(){
		return id;
	}
	
	@Override
	public String toString(){
		return getId();
	}

}

/*
 * Pairs a text with a regex template in which @ marks where a string is put in; the compiled
 * pattern is the template with the text in place of @.
 */
package com.zentaria.util.classes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WildcardPattern
{
	String template;
	String text;
	Pattern pattern;

	public WildcardPattern(String pattern, String text)
	{
		this.template = pattern;
		this.text = text;
		String replacement = pattern.replace("@", text);
		this.pattern = Pattern.compile(replacement);
	}

	/**
	 * Three tests are tried in turn: identity with this object, the text matching the template
	 * with o's string in place of @, and o's string matching the compiled pattern.
	 */
	public boolean matches(Object o)
	{
		if (super.equals(o))
			return true;
		if (Pattern.matches(template.replace("@", o.toString()), text))
			return true;
		Matcher matcher = pattern.matcher(o.toString());
		return matcher.matches();
	}

	@Override
	public String toString()
	{
		return this.text;
	}

	public int length()
	{
		return this.text.length();
	}

	public boolean matchesPrefix(String prefix)
	{
		if (text.startsWith(prefix))
			return true;
		// The prefix followed by .* goes in for @, so the text may continue past the prefix.
		String replace = prefix + ".*";
		String template = this.template.replace("@", replace);
		if (Pattern.matches(template, text))
			return true;
		return false;
	}

	public String substring(int from)
	{
		return this.text.substring(from);
	}
}

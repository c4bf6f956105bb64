/*
 * Immutable holder pairing a prefix and context string with an array of completion entries, kept
 * as passed.
 */
package com.zentaria.util.codecompletion;

public class CompletionList
{
	public final String prefix;
	public final String context;
	public final CompletionEntry[] entries;

	public CompletionList(final String prefix, final String context, final CompletionEntry[] entries)
	{
		this.prefix = prefix;
		this.context = context;
		this.entries = entries;
	}
}

package com.zentaria.util.codecompletion;

public interface CompletionProvider
{
	/**
	 * Get completion info for the text being edited.
	 * @param prefix Text before the edited object
	 * @return A list of completion entries for the current object being edited
	 */
	CompletionList getCompletions(String prefix, int length);
	/**
	 * Returns the source and version of the compilation unit named by qName.
	 */
	CompilationUnitSource getCompilationUnitSource(String qName);
}

package com.zentaria.util.codecompletion;

/**
 * Immutable pair of a compilation unit's source text and its version number.
 */
public class CompilationUnitSource
{
	/** Source of this compilation unit */
	public final String source;
	/** Version of the source */
	public final int version;

	public CompilationUnitSource(String source, int version)
	{
		this.source = source;
		this.version = version;
	}
}

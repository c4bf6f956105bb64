package com.zentaria.util.classes.exprparser;

/**
 * Describes the input token stream.
 */
public class Token
{
	/**
	 * An integer that describes the kind of this token.
	 */
	public int kind;

	/** The line number of the first character of this Token. */
	public int beginLine;
	/** The column number of the first character of this Token. */
	public int beginColumn;
	/** The line number of the last character of this Token. */
	public int endLine;
	/** The column number of the last character of this Token. */
	public int endColumn;
	/**
	 * The string image of the token.
	 */
	public String image;

	/**
	 * The next token.
	 */
	public Token next;

	/**
	 * The special token preceding this token.
	 */
	public Token specialToken;

	/**
	 * Returns the image.
	 */
	@Override
	public String toString()
	{
		// Returns image as stored, which is null if it was never assigned.
		return image;
	}

	/**
	 * Returns a new Token object.
	 */
	public static final Token newToken(int ofKind)
	{
		// ofKind is not stored. The returned token's kind stays 0 until the caller sets it.
		switch(ofKind)
		{
		  default : return new Token();
		}
	}

}

package com.zentaria.util.codecompletion;

import java.util.Locale;

/**
 * Entries compare and hash by their full toString form, so equals holds only when all six fields
 * print the same.
 */
public class CompletionEntry implements Comparable
{
	public enum Icon
	{
		Class,
		Field,
		Method,
		OperationType,
		PropertyName,
		PropertyValue,
		Tag,
		Variable;
	}

	/** Name of the entry. */
	public final String name;

	/** Formatted method/type signature */
	public final String signature;

	/** Fully qualified name of owning class */
	public final String owner;

	/** Documentation text */
	public final String documentation;

	/** Inserted code (if not ""), otherwise code = name */
	public final String insertText;

	/** Icon */
	public final Icon icon;

	public CompletionEntry(final String name, final String signature, final String owner,
			final String documentation, final Icon icon)
	{
		// An empty insert text means the name itself is inserted.
		this(name, signature, owner, documentation, "", icon);
	}

	/**
	 * @param name The name of the entry
	 * @param signature The java signature
	 * @param owner The owner class
	 * @param docString The documentation
	 * @param insert The code which is inserted (if not "")
	 * @param icon The icon which should be used for this entry
	 */
	public CompletionEntry(final String name, final String signature, final String owner,
			final String docString, final String insert, final Icon icon)
	{
		this.name = name;
		this.signature = signature;
		this.owner = owner;
		this.documentation = docString;
		this.insertText = insert;
		this.icon = icon;
	}

	public String toString()
	{
		// The field order here fixes equality, hashing and sort order. A null icon throws
		// NullPointerException; other null fields print as "null".
		return name + ":" + signature + ":" + owner + ":" + icon.toString() + ":" + documentation
				+ ":" + insertText;
	}

	public boolean equals(final Object other)
	{
		if (!(other instanceof CompletionEntry))
			return false;
		return toString().equals(other.toString());
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public int compareIgnoreCase(final CompletionEntry other)
	{
		// The English locale keeps lower-casing independent of the default locale, for example a
		// Turkish dotted or dotless i.
		return toString().toLowerCase(Locale.ENGLISH).compareTo(other.toString().toLowerCase(Locale.ENGLISH));
	}

	@Override
	public int compareTo(Object other)
	{
		// Throws ClassCastException for other types. Entries that differ only in case compare as 0
		// here, while equals still tells them apart.
		return compareIgnoreCase((CompletionEntry) other);
	}
}

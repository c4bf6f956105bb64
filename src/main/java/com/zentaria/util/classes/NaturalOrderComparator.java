package com.zentaria.util.classes;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
	A comparator that sorts strings containing numbers in a natural
	way, so that "z2" < "z10". String parts consisting of only letters and
	underscores, and String parts consisting of only digits are sorted
	separately. Non-numeric parts are compared with the given string
	comparator. Within the digits part, numeric ordering is used and the string
	lengths are ignored, so that "z007" and "z7" are sorted as equal.
*/
public class NaturalOrderComparator<T> implements Comparator<T> {
	private enum NaturalOrderCharacterClass {
		LETTER_UNDERSCORE,DIGIT,OTHER;
	}
	
	private final Comparator<? super String> stringComparator;
	/**
	 * Both caches grow without bound. A null value in integerCache records a failed parse.
	 */
	private final Map<String,Integer> integerCache=new HashMap<>();
	private final Map<String,String[]> splitCache=new HashMap<>();

	/**
	 Constructor. Uses a <code>String</code> comparator.

	 @param stringComparator  The <code>String</code> comparator to use for
      comparing the non-numeric parts of the string.
	*/
	public NaturalOrderComparator( Comparator<? super String> stringComparator ) {
		this.stringComparator=stringComparator;
	}

	// Try to parse a string as an integer.
	// If this fails, return null.
	// Uses the existing cache or adds the result to the cache.
	private Integer parseIntegerCached( String s ) {
		Integer i;
		// containsKey rather than get, because a cached null means "not an integer" and must not
		// be parsed again.
		if ( integerCache.containsKey(s) )
			i=integerCache.get(s);
		else {
			try {
				// Digit chunks too large for an int fail here and are then compared as strings.
				i=Integer.parseInt(s);
			} catch ( NumberFormatException exception ) {
				i=null;
			}
			integerCache.put(s,i);			
		}
		return i;
	}

	// Split a string into chunks such that the letters and underscores are separated
	// from adjacent digits. Other characters form chunks of their own.
	// Each chunk contains characters of a single class only.
	// Uses the existing cache or adds the result to the cache.
	private String[] splitIntoChunks( String s ) {
		String[] chunks=splitCache.get(s);
		if ( chunks!=null )
			return chunks;

		NaturalOrderCharacterClass[] classes=new NaturalOrderCharacterClass[s.length()];
		for ( int i=0; i<s.length(); i++ ) {
			char ch=s.charAt(i);
			if ( Character.isLetter(ch) || ch=='_' )
				classes[i]=NaturalOrderCharacterClass.LETTER_UNDERSCORE;
			else if ( Character.isDigit(ch) )
				classes[i]=NaturalOrderCharacterClass.DIGIT;
			else
				classes[i]=NaturalOrderCharacterClass.OTHER;
		}

		FlStringList parts=new FlStringList();
		int startIndex=0;
		// Each character is compared with its successor, so the loop stops one early and the last
		// chunk is added afterwards. An empty string yields no chunks. Example: "z10_a" gives "z",
		// "10", "_a". "-5" gives "-", "5", so signs are not part of numbers.
		for ( int i=0; i<s.length()-1; i++ ) {
			if ( classes[i]!=classes[i+1] ) {
				parts.add(s.substring(startIndex,i+1));
				startIndex=i+1;
			}
		}
		if ( s.length()>0 )
			parts.add(s.substring(startIndex));

		chunks=parts.toArray();
		splitCache.put(s,chunks);
		return chunks;
	}
	
	public int compareNatural( String str0, String str1 ) {
		String[][] chunks=new String[2][];
		for ( int k=0; k<2; k++ )
			chunks[k]=splitIntoChunks(k==0 ? str0 : str1);
		for ( int i=0; i<Math.max(chunks[0].length,chunks[1].length); i++ ) {			
			int c;
			// A string whose chunks are a prefix of the other's sorts first, so "z" < "z2".
			if ( i>=chunks[0].length ) // The first string is shorter.
				c=-1;
			else if ( i>=chunks[1].length ) // The second string is shorter.
				c=1;
			else {
				Integer num0=parseIntegerCached(chunks[0][i]);
				Integer num1=parseIntegerCached(chunks[1][i]);
				// Distinct strings such as "z007" and "z7" compare as 0, so sorted sets and maps
				// treat them as one key.
				if ( num0!=null && num1!=null )
					c=num0.compareTo(num1); // Numerical order.
				else
					c=stringComparator.compare(chunks[0][i],chunks[1][i]); // Alphabetical order.
			}
			if ( c!=0 )
				return c;
		}
		return 0;
	}

	@Override
	public int compare( T obj0, T obj1 ) {
		// Arguments that are not Strings throw ClassCastException.
		return compareNatural((String)obj0, (String)obj1);
	}
}

/*
 * Stores one double per index triple (id1, center, id2) and can compare two such sets under index
 * remapping. Keys are AngleKey objects whose equality treats the last two indices as unordered, so
 * (1,2,3) and (1,3,2) address the same entry. toSerialString and parse are paired: each entry is
 * written as "{a,b,c,value}," and parse splits the text on commas that lie outside braces.
 */
package com.zentaria.util.classes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CsAngleInfo implements Serializable {

	private HashMap<AngleKey,Double> data;
	
	public CsAngleInfo() {
		data = new HashMap<AngleKey,Double>();
	}
	
    public void put (int id1, int center, int id2, double val) {
    	data.put( new AngleKey(id1,center,id2), val );
    }

    public void putAll (int[] id1, int[] center, int[] id2, double[] val) {
    	// Lengths are checked only when assertions are enabled; the loop itself runs over the
    	// length of id1.
    	assert(id1.length == center.length && center.length == id2.length && id2.length == val.length);
    	
    	for (int k = 0; k < id1.length; ++k) {
    		data.put( new AngleKey(id1[k],center[k],id2[k]), val[k] );
    	}
    }

    private void putKey( AngleKey ak, double val ) {
    	data.put(ak, val);
    }
    


    public double get (int id1, int center, int id2) {
    	// An absent triple unboxes null and throws NullPointerException, so call containsAngle
    	// first.
    	return data.get( new AngleKey(id1,center,id2) );
    }
    
	public boolean containsAngle( int id1, int center, int id2 ) {
		return data.containsKey(new AngleKey(id1, center, id2));
	}

    public int size () {
    	return data.size();
    }
    
    public String toSerialString() {
    	StringBuilder sb = new StringBuilder();
    	for (Map.Entry<AngleKey,Double> e : data.entrySet()) {
    		sb.append("{").append(e.getKey().toString()).append(",").append(e.getValue()).append("},");
    	}
    	return sb.toString();
    }
    
    
    public static CsAngleInfo parse( String x ) {
    	if (x==null){
    		return null;
    	}
    	CsAngleInfo result = new CsAngleInfo();
    	
    	Vector<Integer> posComma = new Vector<Integer>();
    	// -1 acts as a virtual comma before the first entry, so each entry lies between two
    	// recorded positions.
    	posComma.add( -1 );
    	
		int level = 0;
    	for (int k = 0; k < x.length(); ++k) {
    		if (x.charAt(k) == '{') {
    			++level;
    		} else if (x.charAt(k) == '}') {
    			--level;
    		} else if (level == 0 && x.charAt(k) == ',') {
    			posComma.add(k);
    		}
    	}
    	
		// Unbalanced braces are rejected.
		if (level != 0) {
			throw new RuntimeException("Internal error in CsAngleInfo.");
		}
    	
    	String sub;
    	for (int k = 0; k < posComma.size()-1; ++k) {
    		// Skips the opening brace after one comma and the closing brace before the next. For
    		// "{1,2,3,0.5}," the positions are -1 and 11, giving "1,2,3,0.5". Text after the last
    		// top-level comma is never read, so the input must end with a comma, as toSerialString
    		// writes it.
    		sub = x.substring( posComma.get(k)+2, posComma.get(k+1)-1 );

    		Vector<Integer> tmp = new Vector<Integer> ();
    		tmp.add(-1);
    		
    		for (int kk = 0; kk < sub.length(); ++kk ) {
    			if (sub.charAt(kk)==',') {
    				tmp.add(kk);
    			}
    		}
    		
    		// An entry needs exactly three inner commas; tmp then holds -1 followed by their
    		// positions, e.g. -1,1,3,5 for "1,2,3,0.5".
    		if (tmp.size() != 4) {
    			throw new RuntimeException("Internal error in CsAngleInfo.");
    		}
    		
    		int[] paranoia = new int[3];
    		for (int ii = 0; ii < 3; ++ii) {
    			paranoia[ii] = Integer.parseInt( sub.substring(tmp.get(ii)+1, tmp.get(ii+1)) );
    		}
    		double value = Double.parseDouble(sub.substring(tmp.get(3)+1));
 
    		result.put(paranoia[0], paranoia[1], paranoia[2], value);
    	}
    	
    	return result;
    }
    
    /**
     * Uses toString method in StringBuilder.
     */
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	// Only the values are joined, without keys or separators.
    	for (double d : data.values()){
    		sb.append(d);
    	}
        return sb.toString();
    }
    
    


    public CsAngleInfo copy () {
    	CsAngleInfo info = new CsAngleInfo();
    	
    	for (Map.Entry<AngleKey,Double> k : data.entrySet()) {
    		// Reuses the key objects of this map rather than creating new ones.
    		info.putKey( k.getKey() , k.getValue());
    	}

    	return info;
    }
    
    public double maxDifference(CsAngleInfo other, int[] sourceDestMapping, int[] otherSourceDestMapping) {
		double max = 0;
		// The keys of other are remapped first; if two of them map to the same triple, the one
		// iterated later wins.
		HashMap<AngleKey, Double> mappedOther = new HashMap<AngleKey, Double>();
		for (Map.Entry<AngleKey, Double> e : other.data.entrySet()) {
			mappedOther.put(new AngleKey(
					otherSourceDestMapping[e.getKey().id1],
					otherSourceDestMapping[e.getKey().center],
					otherSourceDestMapping[e.getKey().id2]), e.getValue());
		}
		for (Map.Entry<AngleKey, Double> entry1 : this.data.entrySet()) {
			AngleKey entry2 = new AngleKey(
					sourceDestMapping[entry1.getKey().id1],
					sourceDestMapping[entry1.getKey().center],
					sourceDestMapping[entry1.getKey().id2]);
			Double otherValue = mappedOther.get(entry2);
			if (otherValue == null) {
				// Any entry of this without a counterpart yields infinity, entries that exist only
				// in other are not checked, and an empty this gives 0. Example: this holds
				// (0,1,2)=1.0 with mapping [5,6,7], and other holds (2,1,0)=1.5 with mapping
				// [7,6,5]; both become (5,6,7), giving 0.5.
				return Double.POSITIVE_INFINITY;
			}
			max = Math.max(max, Math.abs(entry1.getValue() - otherValue));
		}
		return max;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	return this.copy();
    }



    private static class AngleKey implements Serializable {
    	public Integer id1;
    	public Integer center;
    	public Integer id2;

    	public AngleKey( int i1, int c, int i2 ) {
    		this.id1 = i1;
    		this.center = c;
    		this.id2 = i2;
    	}

    	@Override
		public int hashCode() {
    		// The hash is symmetric in center and id2, so keys that equals treats as equal under
    		// the swap also hash alike.
    		return id1.hashCode() + 31*(center.hashCode() + id2.hashCode());
    	}

    	@Override
		public boolean equals( Object other ) {
    		if (other==this) {
    			return true;
    		} else if (other==null || other instanceof AngleKey==false) {
    			return false;
    		} else {
    			AngleKey obj = AngleKey.class.cast(other);
    			if (id1.equals(obj.id1)) {
    				if ( (center.equals(obj.center) && id2.equals(obj.id2))
    				    || (center.equals(obj.id2) && id2.equals(obj.center)) ) {
      					return true;
    				}
    			}

    			return false;
    		}
    	}

       	/**
       	 * Uses toString method in StringBuilder.
       	 */
       	@Override
       	public String toString() {
       		StringBuilder sb = new StringBuilder();
       		sb.append(id1).append(",").append(center).append(",").append(id2);
       		return sb.toString();
       	}
    }


}

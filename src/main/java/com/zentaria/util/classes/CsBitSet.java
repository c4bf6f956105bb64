package com.zentaria.util.classes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.BitSet;

/**
 * A bit set that can have an arbitrary negative or positive starting index.
 * 
 */
public class CsBitSet implements Cloneable {

	/** The logical size of the bit set */
	private int nbits;

	/** The bits */
	private java.util.BitSet bits;

	/**
	 * The starting index, used to offset the start point in the java.util.BitSet.
	 */
	private final int offset;

	/**
	 * Creates empty bit set.
	 * 
	 * @param nbits
	 *            The size of the bitset
	 */
	public CsBitSet(int nbits) {
		this(0, nbits);
	}

	/**
	 * Create empty bit set
	 * 
	 * @param minIndex
	 *            The minimum index value
	 * @param nbits
	 *            The size of the bitset
	 */
	public CsBitSet(int minIndex, int nbits) {
		// Logical index i is stored at bit i + offset, and logical indices run from minIndex to
		// nbits - 1, so nbits is an exclusive upper bound rather than a count. Example: minIndex
		// -3 and nbits 5 give indices -3 to 4, stored at bits 0 to 7, for a backing length of 8.
		this.nbits = nbits;
		offset = -minIndex;
		bits = new java.util.BitSet(this.nbits + offset);
	}

	/**
	 * Creates a bitset from Java set.
	 * 
	 * @param minIndex
	 *            The minimum index value
	 * @param bits
	 *            Java bit set
	 */
	public CsBitSet(int minIndex, java.util.BitSet bits) {
		// The given BitSet is kept as is, not copied, so changes made through either object show
		// in both. Its size() becomes the backing length: minIndex -2 with size() 64 gives nbits
		// 62.
		offset = -minIndex;
		nbits = bits.size() + minIndex;
		this.bits = bits;
	}

	/**
	 * Gets the bit length of the backing store.
	 */
	public int getBitLength() {
		// Counts backing bits from bit 0, which holds minIndex, up to the bit for nbits - 1. write
		// and read use this as the stream length.
		return nbits + offset;
	}

	/**
	 * Returns the number of nbits.
	 */
	public int getNbits() {
		return nbits;
	}

	/**
	 * Returns the minimum index used in the bit set.
	 * 
	 * @return The minimum index
	 */
	public int getMinIndex() {
		return -offset;
	}

	/**
	 * Sets the bit specified by given index.
	 * 
	 * @param index
	 *            The index of the bit that should be set
	 */
	public void set(int index) {
		// Only the upper bound is checked here. An index below the minimum index gives a negative
		// backing index, and java.util.BitSet rejects that with IndexOutOfBoundsException.
		if (index >= nbits) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		bits.set(index + offset);
	}

	/**
	 * Sets the bits specified by given indices in <code>indices</code>.
	 * 
	 * @param indices
	 *            The indices
	 */
	public void set(int[] indices) {
		// Indices are applied from last to first, so an out-of-range index throws after the
		// entries behind it in the array are already set.
		for (int i = indices.length - 1; i >= 0; i--) {
			if (indices[i] >= nbits) {
				throw new ArrayIndexOutOfBoundsException(indices[i]);
			}
			bits.set(indices[i] + offset);
		}
	}

	/**
	 * The same as {@link #set(int[])} but ignores index out of range errors
	 */
	public void setInRange(int[] indices){
		for (int i = indices.length - 1; i >= 0; i--) {
			if (indices[i] < nbits) {
				bits.set(indices[i] + offset);
			}
		}
	}
	
	
	/**
	 * Sets the bit specified by given index to the given boolean value.
	 * 
	 * @param index The index of the bit that should be set
	 * @param bit The boolean value that the bit should have.
	 * @return <code>true</code> if the bit was changed, <code>false</code> otherwise
	 */
	public boolean set(int index, boolean bit) {
		if (index >= nbits) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		// The bit is written only when it differs, so the return value reports a real change.
		if (bit != bits.get(index + offset)){
			bits.set(index + offset, bit);
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Gets the bit at the specified index.
	 * @param index The index
	 */
	public boolean get(int index) {
		if (index >= nbits){
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return bits.get(index + offset);
	}

	
	/**
	 * Sets the bits specified by given indices into the boolean value <code>bit</code>
	 * @param indices
	 * @param bit
	 * @return <code>true</code> if the bit was changed, <code>false</code> otherwise
	 */
	public boolean set(int[] indices, boolean bit) {
		boolean changed = false;
		for (int i = indices.length - 1; i >= 0; i--) {
			// Returns true if any single bit changed. If an index throws, bits already handled
			// stay changed.
			changed |= set(indices[i], bit);
		}
		return changed;
	}
	
	/**
	 * Sets all bits of this bit set to <code>bit</code>
	 * @param bit
	 * @return <code>true</code> if it is changed
	 */
	public boolean setAll(boolean bit) {
		return setFrom(bit, getMinIndex());
	}
	/**
	 * Sets bits of this bit set from <code>fromIndex</code> to the end to <code>bit</code>
	 * @param bit
	 * @param fromIndex
	 * @return <code>true</code> if it is changed
	 */
	public boolean setFrom(boolean bit, int fromIndex) {
		boolean changed = false;
		// Runs from nbits - 1 down to fromIndex inclusive. A fromIndex of nbits or more changes
		// nothing and returns false.
		for (int i = getNbits() - 1; i >= fromIndex; i--) {
			changed |= set(i, bit);
		}
		return changed;
	}

	/**
	 * Sets bits of this bit set from start to <code>toIndex</code> to <code>bit</code>
	 * @param bit
	 * @param toIndex
	 * @return <code>true</code> if it is changed
	 */
	public boolean setTo(boolean bit, int toIndex) {
		boolean changed = false;
		// Starts at the minimum index and includes toIndex. A toIndex of nbits or more throws only
		// after every in-range bit has been written.
		for(int i = -offset; i <= toIndex; i++){
			changed |= set(i, bit);
		}
		return changed;
	}

	


	/**
	 * Retains the bits specified by given indices in <code>indices</code>.
	 * 
	 * @param indices
	 *            The indices of the bits that should be retained
	 */
	public void retainAll(int[] indices) {
		// The whole mask is built before bits is touched, so an out-of-range index throws with the
		// set unchanged.
		java.util.BitSet bitMask = new java.util.BitSet(nbits + offset);
		for (int i = indices.length - 1; i >= 0; i--) {
			if (indices[i] >= nbits) {
				throw new ArrayIndexOutOfBoundsException(indices[i]);
			}
			bitMask.set(indices[i] + offset);
		}
		bits.and(bitMask);
	}
	
	/**
	 * Toggles the bits at given indices.
	 * @param indices
	 * @return <code>true</code> if the indices array is not empty, <code>false</code> otherwise
	 */
	public boolean flip(int[] indices) {
		for (int i = indices.length - 1; i >= 0; i--) {
			if (indices[i] >= nbits) {
				throw new ArrayIndexOutOfBoundsException(indices[i]);
			}
			bits.flip(indices[i] + offset);
		}
		// Returns true for any nonempty array, even when a repeated index flips a bit back to its
		// old value.
		return (indices.length > 0) ? true : false;
	
	}

	/**
	 * Clears the bit specified by given index.
	 * 
	 * @param index
	 *            The index of the bit that should be cleared
	 */
	public void clear(int index) {
		if (index >= nbits) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		bits.clear(index + offset);
	}

	/**
	 * Clears the bits specified by given indices in <code>indices</code>.
	 * 
	 * @param indices
	 *            The indices
	 */
	public void clear(int[] indices) {
		for (int i = indices.length - 1; i >= 0; i--) {
			if (indices[i] >= nbits) {
				throw new ArrayIndexOutOfBoundsException(indices[i]);
			}
			bits.clear(indices[i] + offset);
		}
	}

	/**
	 * The same as {@link #clear(int[])} but ignores index out of bounds errors
	 * @param indices
	 */
	public void clearInRange(int[] indices) {
		for (int i = indices.length - 1; i >= 0; i--) {
			if (indices[i] < nbits) {
				bits.clear(indices[i] + offset);
			}
		}
	}


	/**
	 * Returns true if the bit set is empty.
	 * 
	 * @return <code>true</code> if empty, <code>false</code> otherwise
	 */
	public boolean isEmpty() {
		return bits.isEmpty();
	}
	
	/**
	 * Clears the bits of the bit set if it is not already empty.
	 * 
	 * @return <code>true</code> if the bit set was not already empty
	 *         <code>false</code> otherwise
	 */
	public boolean clearIfNotEmpty() {
		// This is tested before clearing because the result reports whether anything was removed.
		boolean changed = !bits.isEmpty();
		bits.clear();
		return changed;
	}

	/**
	 * Clears all bits of the bit set.
	 */
	public void clear() {
		bits.clear();
	}

	/**
	 * Clears the bits of this bit set from start to <code>toIndex</code>
	 * @param toIndex
	 * @return <code>true</code> if it is changed
	 */
	public boolean clearTo(int toIndex) {
		boolean changed = false;
		for(int i = -offset; i <= toIndex; i++){
			changed |= set(i, false);
		}
		return changed;
	}

	/**
	 * Returns the intersection with <code>bitSet</code> of this bit set. The
	 * current bit set is unchanged.
	 * 
	 * @param bitSet
	 *            The CsBitSet
	 * @return The intersection
	 */
	public CsBitSet intersection(CsBitSet bitSet) {
		// Only the offsets must match, and nbits may differ. The result keeps this set's nbits
		// even when the other set has bits above it.
		checkCompatible(bitSet);
		CsBitSet bset = copy();
		bset.bits.and(bitSet.bits);
		return bset;
	}

	/**
	 * Returns the union with <code>bitSet</code> of this bit set. The current
	 * bit set is unchanged.
	 * 
	 * @param bitSet
	 *            The CsBitSet
	 * @return The union
	 */
	public CsBitSet union(CsBitSet bitSet) {
		checkCompatible(bitSet);
		CsBitSet bset = copy();
		bset.bits.or(bitSet.bits);
		return bset;
	}

	/**
	 * Sets all bits in range but except those specified with given array of
	 * indices
	 * 
	 * @param indices
	 *            The indices that will be excluded when setting all
	 */
	public void setAllExcept(int[] indices) {
		java.util.BitSet bitMask = new java.util.BitSet(nbits + offset);
		for (int i = indices.length - 1; i >= 0; i--) {
			if (indices[i] >= nbits) {
				throw new ArrayIndexOutOfBoundsException(indices[i]);
			}
			bitMask.set(indices[i] + offset);
		}
		// Inverts the mask over the whole backing range, so every in-range bit is set except the
		// listed ones. The OR then adds them without clearing any bit already set.
		bitMask.flip(0, nbits + offset);
		bits.or(bitMask);
	}

	/**
	 * Adds all bits specified with given array of indices
	 * 
	 * @param indices
	 *            The indices for of bits to be added
	 */
	public void addAll(int[] indices) {
		java.util.BitSet bitMask = new java.util.BitSet(nbits + offset);
		for (int i = indices.length - 1; i >= 0; i--) {
			if (indices[i] >= nbits) {
				throw new ArrayIndexOutOfBoundsException(indices[i]);
			}
			bitMask.set(indices[i] + offset);
		}
		bits.or(bitMask);
	}

	
	/**
	 * Returns the difference of this bit set and the given bit set. The current
	 * bit set is unchanged.
	 * 
	 * @param bitSet
	 *            The CsBitSet
	 * @return The difference
	 */
	public CsBitSet difference(CsBitSet bitSet) {
		checkCompatible(bitSet);
		CsBitSet bset = copy();
		bset.bits.andNot(bitSet.bits);
		return bset;
	}
	
	/**
	 * Converts this CsBitSet into an array of indices with nonzero
	 * value starting from 0
	 * 
	 * @return The indices for true bits
	 */
	public int[] toArray() {
		// Backing bit 0 is the minimum index, so this lists every set bit as a logical index,
		// including negative ones.
		return indicesOf(bits, 0);
	}

	/**
	 * Converts this CsBitSet into an array of indices with nonzero value from
	 * given offset fromIndex
	 * 
	 * @param fromIndex
	 *            The index to start on
	 * @return The indices
	 */
	public int[] toArrayFrom(int fromIndex) {
		return indicesOf(bits, fromIndex + offset);
	}

	/**
	 * Lists a java.util.BitSet as the corresponding indices.
	 * 
	 * @param bits
	 *            The java.util.BitSet
	 * @param index
	 *            The index to start on
	 * @return The int[] array with the indices
	 */
	private int[] indicesOf(java.util.BitSet bits, int index) {
		// The array is sized by the total count of set bits and shrunk when the start skips some:
		// bits {1, 5, 9} from 4 give 3 slots but 2 hits. Results are converted with this set's
		// offset, so the passed set must use the same layout.
		int[] indices = new int[bits.cardinality()];
		int i = 0;
		for (int b = bits.nextSetBit(index); b >= 0; b = bits.nextSetBit(b + 1)) {
			indices[i++] = b - offset;
		}
		if (i != indices.length){
			int shrinked[] = new int[i];
			System.arraycopy(indices, 0, shrinked, 0, i);
			indices = shrinked;
		}
		return indices;
	}

	/**
	 * Toggle the bit specified by given index
	 * 
	 * @param index
	 *            The index
	 */
	public void flip(int index) {
		if (index >= nbits) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		bits.flip(index + offset);
	}

	/**
	 * Checks that both bitsets has compatible offset.
	 * 
	 * @param bit_set
	 * @pre bit_set != null
	 */
	private void checkCompatible(CsBitSet bit_set) {
		// Different offsets would map the same backing bit to different logical indices.
		if (offset != bit_set.getOffset()) {
			throw new IllegalArgumentException("Offset differ between bit sets");
		}
	}

	/**
	 * Returns an array of indices of the bits which are unset.
	 * 
	 * @return The complement of the bit set
	 */
	public int[] complementIndices() {
		// Works on a clone so this set stays unchanged, and flips only the backing range 0 to
		// nbits + offset.
		java.util.BitSet bits = (java.util.BitSet) this.bits.clone();
		bits.flip(0, nbits + offset);
		return indicesOf(bits, 0);
	}

	/**
	 * Returns an array of indices for the unset bits starting at given value
	 * 
	 * @param fromIndex
	 */
	public int[] complementIndicesFrom(int fromIndex) {
		java.util.BitSet bits = (java.util.BitSet) this.bits.clone();
		bits.flip(fromIndex + offset, nbits + offset);
		return indicesOf(bits, fromIndex + offset);
	}

	public int nextSetBit(int startIndex) {
		startIndex+=offset;
		int index = bits.nextSetBit(startIndex);
		// Integer.MIN_VALUE marks no result because -1 is a valid logical index when the minimum
		// index is negative.
		if (index < 0){
			return Integer.MIN_VALUE;
		}
		else{
			return index-offset;
		}
	}

	/**
	 * Uses the same convention as nextSetBit and searches backward, including fromIndex itself.
	 */
	public int previousSetBit(int fromIndex) {
		fromIndex+=offset;
		int index = bits.previousSetBit(fromIndex);
		if (index < 0){
			return Integer.MIN_VALUE;
		}
		else{
			return index-offset;
		}
	}

	
	/**
	 * Returns the intersection of this set with <code>bit_set</code> as an array of indices
	 * @param bit_set
	 */
	public int[] intersectionIndices(CsBitSet bit_set) {
		checkCompatible(bit_set);
		java.util.BitSet bits = (java.util.BitSet) this.bits.clone();
		bits.and(bit_set.bits);
		return indicesOf(bits, 0);			
	}
	
	public int[] unionIndices(CsBitSet bit_set) {
		checkCompatible(bit_set);
		java.util.BitSet bits = (java.util.BitSet) this.bits.clone();
		bits.or(bit_set.bits);
		return indicesOf(bits, 0);			
	}
	
	public int[] differenceIndices(CsBitSet bit_set) {
		checkCompatible(bit_set);
		java.util.BitSet bits = (java.util.BitSet) this.bits.clone();
		bits.andNot(bit_set.bits);
		return indicesOf(bits, 0);					
	}
	
	public int[] differenceIndicesFrom(CsBitSet bit_set, int fromIndex){
		checkCompatible(bit_set);
		java.util.BitSet bits = (java.util.BitSet) this.bits.clone();
		bits.andNot(bit_set.bits);
		return indicesOf(bits, fromIndex + offset);			
	}
	
	public java.util.BitSet toBitSet(){
		// The clone uses backing positions, with bit 0 for the minimum index, not logical indices.
		return (java.util.BitSet) bits.clone();
	}
	
	public void growTo(int size) {
		// Only raises the upper bound and never shrinks it. java.util.BitSet grows its storage
		// when higher bits are set.
		nbits = Math.max(size, nbits);
	}
	
	/**
	 * Returns a copy of the CsBitSet
	 */
	public CsBitSet copy() {
		CsBitSet bset = null;
		try {
			// super.clone shares the bits reference, so the backing set is cloned separately to
			// keep the copy independent.
			bset = (CsBitSet) super.clone();
			bset.bits = (java.util.BitSet) bits.clone();
		} catch (CloneNotSupportedException cannotOccur) {
			// Cannot occur
		}
		return bset;
	}
	
	/**
	 * Returns a string representation of this CsBitSet
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("nbits:").append(nbits);
		if (offset != 0){
			// Prints the offset, which is minus the minimum index. The bit list that follows shows
			// backing positions.
			str.append(" (offset = ").append(offset).append(")");
		}
		str.append(" ").append(bits.toString());
		return str.toString();
	}

	public void write(DataOutputStream s) throws IOException {
		// Writes backing bits 0 to getBitLength() - 1 packed eight per byte, lowest bit first,
		// with no length prefix. Example: a length of 10 gives 2 bytes, and the second byte holds
		// bits 8 and 9 in its two low positions.
		int len = getBitLength();
		int num_bytes = (len + Byte.SIZE - 1) / Byte.SIZE;
		
		int j = 0;
		for (int i = 0; i < num_bytes; i++) {
			int b = 0;
			for (int bit = 1, max = Math.min(j + Byte.SIZE, len); j < max; bit <<= 1, j++) {
				if (bits.get(j)){
					b |= bit;
				}
			}
			s.write(b);
		}
	}

	public void read(DataInputStream s) throws IOException {
		// The byte count comes from this set's own length, so the reader must have the same nbits
		// and offset as the writer. Bits from the stream are only set, never cleared, so bits
		// already set stay set.
		int len = getBitLength();
		int num_bytes = (len + Byte.SIZE - 1) / Byte.SIZE;
		int j = 0;
		for (int i = 0; i < num_bytes; i++) {
			int b = s.readUnsignedByte();
			for (int max = Math.min(j + Byte.SIZE, len); j < max; j++, b >>= 1) {
				if ((b & 0x1) != 0){
					bits.set(j);
				}
			}
		}
	}

	/**
	 * Returns a positive integer corresponding to the cardinality of the bit set
	 */
	public int cardinality() {
		return bits.cardinality();
	}
	
	public int getOffset() {
		return offset;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof CsBitSet){
			CsBitSet bitSet = (CsBitSet)other;
			return (nbits == bitSet.nbits) && (offset == bitSet.offset) && bits.equals(bitSet.bits);
		}
		else{
			return false;
		}
	}
	
	@Override
	public int hashCode(){
		// Combines only fields that equals compares, so equal sets hash alike.
		return 13*(nbits + offset) + bits.hashCode();
	}

	
}

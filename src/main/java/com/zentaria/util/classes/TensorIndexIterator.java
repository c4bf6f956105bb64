package com.zentaria.util.classes;

import com.zentaria.util.methods.ArrayUtil;

import java.util.Arrays;
import java.util.Iterator;

/**
 *
 * Generic iterator for n-dimensional tensors.
 * 
 * 
 */

public class TensorIndexIterator implements Iterable<int[]>, Iterator<int[]> {
    /**
     * iterator() resets this same object and returns it, so only one traversal can run at a time.
     */
    int[] index;
    int[] limits;
    int[] startPositions;
    boolean finished;
    /**
     * Null means positions listed in startPositions stay fixed at values given through setIndex,
     * and all other positions step upward.
     */
    Boolean direction;  // True = decrement order, False = increment order.

    /**
     * Create an n-dimensional index iterator, from (0,0,...,0) to (N0, N1, ..., NN-1)
     * @param limits an array of the various N_i
     */
    public TensorIndexIterator (int[] limits) {
        this(limits, true);
    }
    /**
     * Create an n-direction index iterator, either increment or decrementing
     * @param limits an array of the various N_i
     * @param increment If true iterate from (0,0,...,0) to (N0, N1, ..., NN-1)
     */
    public TensorIndexIterator(int[] limits, boolean increment) {
        // An incrementing iterator varies the last position fastest. Example: limits {2,3} give
        // (0,0),(0,1),(0,2),(1,0),(1,1),(1,2). Otherwise the first position varies fastest.
        this(limits, increment, increment ? limits.length-1 : 0);
    }
    /**
     * Create an n-direction index iterator, either increment or decrementing
     * @param limits an array of the various N_i
     * @param direction the stepping direction, or null to keep the given positions fixed
     * @param startPos position for calculating each index
     */

    public TensorIndexIterator(int[] limits, Boolean direction, int... startPos) {
        this.index = new int[limits.length];
        this.limits = limits;
        this.direction = direction;

        if (startPos.length == 0) throw new RuntimeException("Must supply a starting position for tensor-index iterators");
        if (direction != null && startPos.length != 1) throw new RuntimeException("A tensor-index iterator with direction can only have one starting position");
        this.startPositions = startPos;
    }

    public TensorIndexIterator setIndex(int pos, int value) {
        index[pos]=value;
        return this;
    }
    @Override
    public boolean hasNext() {
        return !finished;
    }
    @Override
    public Iterator<int[]> iterator() {
        if (direction == null) {
            int first=0;
            for(int pos:startPositions){
                Arrays.fill(index, first, pos, 0);
                first=pos+1;
            }
            //we add an index of zeros after the last startPoint i.e 1 2 0 0
            Arrays.fill(index, first, index.length, 0);
        } else if (direction) {
            // Only positions 0 through the start position are reset, and later positions keep
            // their setIndex values. The else branch resets from the start position to the end.
            Arrays.fill(index, 0, startPositions[0]+1, 0);
        } else {
            Arrays.fill(index, startPositions[0], index.length, 0);
        }
        // Nothing to iterate when any limit is zero.
       finished = (ArrayUtil.product(limits) == 0);
        return this;
    }
    public int[] advanceAndCopy() {
        int[] r = new int[index.length];
        System.arraycopy(index, 0, r, 0, r.length);
        // Advance it so we'll be prepared for the next next() call.
        advance(direction == null ? 0 : startPositions[0]);  // update variable 'finished'
        return r;
    }


    /**
     * Does nothing instead of throwing.
     */
    @Override
    public void remove() {
        //We do not support the remove operation for iterators (it doesn't make a whole lot of sense).
    }

    /**
     * @return A copy of the last index generated.
     */
    public int[] copyIndex() {
        int[] r = new int[index.length];
        System.arraycopy(index, 0, r, 0, r.length);
        return r;
    }


    private void advance(int pos) {
        // A carry past either end of the array means every combination has been produced.
        if (finished || pos < 0 || pos >= limits.length) {
            finished = true;
            return;
        }
        // With direction true the carry moves toward lower positions. With false or null it moves
        // toward higher ones.
        int inc = (direction == null || !direction) ? 1 : -1;

        // Without a direction, the listed start positions are kept fixed and skipped.
        if (direction == null && ArrayUtil.containsInt(startPositions, pos)) {
            advance(pos + 1);
            return;
        } else {
            setIndex(pos, index[pos]+1);
            // A position that reaches its limit carries into its neighbour and wraps back to 0.
            if (index[pos] >= limits[pos]) {
                advance(pos + inc);
                setIndex(pos, 0);
                return;
            }
            return;
        }
    }

    /**
     * Checks that each entry is below its limit; entries beyond the
     * number of limits must be zero.
     */

    public boolean isValid (int... tensorIdx) {
        // Example with limits {2,3}: (1,2) and (1,2,0) pass, while (1,3) and (1,2,1) fail.
        int i = 0;
        for (int ti : tensorIdx) {
            if (i < limits.length && ti >= limits[i]        // Against upper bounds
                    || i >= limits.length && ti > 0) { // Beyond the tensor's dimensions
                return false;
            }
            i++;
        }
        return true;
    }

    public int[] getStartPositions() {
        return startPositions;
    }
    @Override
    public int[] next() {
        return advanceAndCopy();
    }
}

/*
 * Helpers for table views: sizing columns as fractions of a width, and building and maintaining a
 * row permutation that sorts a String table by one column. TableSortingOrder packs a column and a
 * direction into one signed int and cycles through the three orders. createSortMapping sorts the
 * body rows, keeps leading fixed rows and a trailing header row in place, and returns a
 * SortMapping whose forward and inverse lists are mutual inverses. SortMapping translates indices
 * both ways, reorders arrays and keeps both lists in step as rows are added or removed. A mapping
 * with null lists means no sorting, and its map methods then return their input.
 */
package com.zentaria.util.methods;

import com.zentaria.util.classes.Pair;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TableUtil
{
    public enum TableSortingOrder
    {
        ASCENDING,
        DESCENDING,
        NONE;

        /**
         * Cycles ASCENDING to DESCENDING to NONE and back to ASCENDING, as repeated clicks on one
         * header would.
         */
        public static TableSortingOrder reverse(TableSortingOrder order)
        {
            switch (order)
            {
                case ASCENDING: return DESCENDING;
                case NONE: return ASCENDING;
                case DESCENDING: default: return NONE;
            }
        }

        /**
         * Positive values mean ascending and negative values descending, with the column offset by
         * one so that 0 can mean NONE with column -1; -3 decodes to column 2 DESCENDING.
         */
        public static Pair<Integer, TableSortingOrder> fromSignedIndex(int signedColumnIndex)
        {
            TableSortingOrder order = NONE;
            int colIndex = -1;
            if (signedColumnIndex > 0)
            {
                order = ASCENDING;
                colIndex = signedColumnIndex - 1;
            }
            else if (signedColumnIndex < 0)
            {
                order = DESCENDING;
                colIndex = -signedColumnIndex - 1;
            }
            return new Pair<>(colIndex, order);
        }

        public static int toSignedIndex(int column, TableSortingOrder order)
        {
            // NONE, or a null order, encodes as 0 whatever the column, so fromSignedIndex cannot
            // recover it.
            int signedIndex = 0;
            if (order == ASCENDING)
                signedIndex = column + 1;
            else if (order == DESCENDING)
                signedIndex = -1 * (column + 1);
            return signedIndex;
        }
    }

    public static double[] getColumnWidthFractions(int reservedWidth, int[] indentation, int[] maxCharsPerColumn)
    {
        return getColumnWidthFractions(reservedWidth, ArrayUtil.toDoubleArray(indentation), ArrayUtil.toDoubleArray(maxCharsPerColumn));
    }

    public static double[] getColumnWidthFractions(int reservedWidth, double[] indentation, double[] maxCharsPerColumn)
    {
        int nCols = indentation.length;
        double[] fraction = new double[nCols];
        double[] fractionTgt = new double[nCols];
        double[] fractionOverflow = new double[nCols];
        double[] excessWidths = new double[nCols];
        double totalExcessWidth = 0d;
        int nOverflowCols = 0;
        int nExcessWidthCols = 0;

        boolean[] isOverflow = new boolean[nCols];
        boolean[] isExcessCols = new boolean[nCols];

        if (maxCharsPerColumn.length != nCols)
            throw new IllegalArgumentException("Bad indata to getColumnWidthFractions method: int[] arguments must be of the same length.");

        // Both arrays are checked for equal length first, so a single column is only accepted when
        // they match.
        if (nCols == 1)
            return new double[]{ 1d };

        for (int colIndex = 0; colIndex < nCols; colIndex++)
        {
            // maxChars is a double, so this is floating division; 9 chars gives a base of 3.
            double base = 1 + (20 / (maxCharsPerColumn[colIndex] + 1));
            fractionTgt[colIndex] = (base + indentation[colIndex]) / reservedWidth;

            // A column whose target exceeds an equal share is an overflow column and is sized by
            // its content width instead of its indentation.
            if (fractionTgt[colIndex] > (1d / nCols))
            {
                isOverflow[colIndex] = true;
                nOverflowCols++;
                fractionTgt[colIndex] = (base + maxCharsPerColumn[colIndex]) / reservedWidth;
            }
            // Still too wide with content means an excess column, which is capped at an equal
            // share and later gets leftover space in proportion to its maxChars.
            if (fractionTgt[colIndex] > (1d / nCols) && maxCharsPerColumn[colIndex] > 0)
            {
                isExcessCols[colIndex] = true;
                nExcessWidthCols++;
                excessWidths[colIndex] = maxCharsPerColumn[colIndex];
                totalExcessWidth += excessWidths[colIndex];
                fractionOverflow[colIndex] = 1d / nCols;
            }
            else
            {
                fractionOverflow[colIndex] = fractionTgt[colIndex];
            }
        }

        double overflowSum = 0d;
        for (int colIndex = 0; colIndex < nCols; colIndex++)
            overflowSum += fractionOverflow[colIndex];

        for (int colIndex = 0; colIndex < nCols; colIndex++)
        {
            if (isExcessCols[colIndex])
                fractionOverflow[colIndex] += (1d - overflowSum) * excessWidths[colIndex] / totalExcessWidth;
            if (nExcessWidthCols >= 1)
                fraction[colIndex] = fractionOverflow[colIndex];
            else
                fraction[colIndex] = fractionOverflow[colIndex] + (isOverflow[colIndex] ? ((1d - overflowSum) / nOverflowCols) : 0d);
        }

        return fraction;
    }

    public static class SortMapping
    {
        public int column;
        public TableSortingOrder order;
        /**
         * forward[i] is the original row shown at sorted position i, and inverse[forward[i]] == i.
         */
        public List<Integer> forward;
        public List<Integer> inverse;

        public SortMapping(int column, TableSortingOrder order, List<Integer> forward, List<Integer> inverse)
        {
            this.forward = null;
            this.inverse = null;
            this.column = column;
            this.order = order;
            this.forward = forward;
            this.inverse = inverse;
        }

        public static boolean isValid(SortMapping mapping)
        {
            if (mapping == null || mapping.forward == null || mapping.inverse == null)
                return false;
            return true;
        }

        public void addEntry()
        {
            // A new row is appended as mapping to itself in both lists, which keeps them inverse
            // to each other.
            if (this.forward == null || this.inverse == null)
                return;
            this.forward.add(this.forward.size());
            this.inverse.add(this.inverse.size());
        }

        /**
         * forward and inverse must be non-null here. Both lists drop the row and shift down every
         * index above the removed one; with forward [2,0,1] and inverse [1,2,0], removing row 0
         * leaves forward [1,0] and inverse [1,0].
         */
        public void removeEntry(int row)
        {
            int rowMapped = this.inverse.get(row);
            this.inverse.remove(row);
            for (int index=0; index < this.inverse.size(); index++)
            {
                Integer i = this.inverse.get(index);
                if (i > rowMapped) this.inverse.set(index, i - 1);
            }
            int forwardMapped = this.forward.get(rowMapped);
            this.forward.remove(rowMapped);
            for (int index=0; index < this.forward.size(); index++)
            {
                Integer i = this.forward.get(index);
                if (i > forwardMapped) this.forward.set(index, i - 1);
            }
        }

        public int mapRowIndex(int index)
        {
            // Out-of-range or unsorted indices pass through unchanged; mapRows and mapColumns have
            // no such range check.
            if (!isValid(this) || index < 0 || index >= this.forward.size())
                return index;

            return inverse.get(index);
        }

        public int mapColumnIndex(int index)
        {
            if (!isValid(this) || index < 0 || index >= this.forward.size())
                return index;

            return forward.get(index);
        }

        public int[] mapRows(int[] index)
        {
            if (!isValid(this))
                return index;

            int[] mapped = new int[index.length];
            for (int i=0; i<index.length; i++)
            {
                mapped[i] = inverse.get(index[i]);
            }

            return mapped;
        }

        public int[] mapColumns(int[] index)
        {
            if (!isValid(this))
                return index;

            int[] mapped = new int[index.length];
            for (int i=0; i<index.length; i++)
            {
                mapped[i] = forward.get(index[i]);
            }

            return mapped;
        }

        public <T> T[] reorder(T[] data)
        {
            if (!isValid(this))
                return data;

            @SuppressWarnings("unchecked")
            T[] result = (T[]) Array.newInstance(data[0].getClass(), data.length);
            for (int i=0; i<data.length; i++)
                result[i] = data[this.forward.get(i)];

            return result;
        }
    }

    public static SortMapping createSortMapping(int sortIndex, TableSortingOrder sortOrder, String[] header, int fixedRowCount, String[][] data)
    {
        if (sortOrder == TableSortingOrder.NONE)
            return new SortMapping(sortIndex, TableSortingOrder.NONE, null, null);

        boolean hasHeader = false;
        // A header is detected only when it equals the last data row, and that row is then kept
        // last.
        if (header != null && data.length > 0 && Arrays.equals(header, data[data.length - 1]))
            hasHeader = true;

        int fRowCount = 0;
        if (fixedRowCount > 0 && data.length > 0)
            fRowCount = Math.min(fixedRowCount, data.length - (hasHeader ? 2 : 1));

        if (fRowCount > 0 || hasHeader)
            data = ArrayUtil.subarray(data, fixedRowCount, data.length - (hasHeader ? 1 : 0));

        if (data == null || data.length <= 0 || data[0].length <= 0)
            return new SortMapping(-1, TableSortingOrder.NONE, null, null);

        // Only the body rows are sorted, so the indices here start at 0 for the first row after
        // the fixed ones.
        List<Integer> mappingSorted = FlStringUtil.getSortedIndices(ArrayUtil.column(data, sortIndex));

        if (sortOrder == TableSortingOrder.DESCENDING)
        {
            final List<Integer> mappingSortedRev = new ArrayList<>();
            // Prepending each index reverses the ascending order.
            for (Integer mo : mappingSorted)
                mappingSortedRev.add(0, mo);
            mappingSorted = mappingSortedRev;
        }

        if (fRowCount > 0)
        {
            // Body indices are shifted past the fixed rows, which are then put back in front as
            // themselves; with one fixed row, [2,0,1] becomes [0,3,1,2].
            for (int i = 0; i < mappingSorted.size(); i++) mappingSorted.set(i, mappingSorted.get(i) + fRowCount);
            for (int i = 0; i < fRowCount; i++) mappingSorted.add(i, i);
        }

        if (hasHeader)
        {
            // The header maps to the last position, its own index.
            mappingSorted.add(mappingSorted.size());
        }

        Integer[] mapping = new Integer[mappingSorted.size()];
        // The inverse is filled by scattering: the original row at sorted position i gets the
        // value i.
        for (int i = 0; i < mappingSorted.size(); i++) mapping[mappingSorted.get(i)] = i;

        List<Integer> mappingInverse = new ArrayList<>();
        Collections.addAll(mappingInverse, mapping);

        return new SortMapping(sortIndex, sortOrder, mappingSorted, mappingInverse);
    }
}

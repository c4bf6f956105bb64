/*
 * Declares a generic n-dimensional array of element type T, described by a shape and a rank. Its
 * operations cover element-wise and scalar arithmetic, reshaping, transposing, slicing, blocks,
 * copying and conversion to Java arrays. Most operations return an NdArray<T>, and whether they
 * change the receiver or build a new array is left to each implementation.
 */
package com.zentaria.util.classes;

public interface NdArray<T> {
    NdArray<T> reshape(int[] shape);

    int[] getShape();

    NdArray<T> plusScalar(T value);

    NdArray<T> plus(NdArray<T> other);

    NdArray<T> minusScalar(T value);

    NdArray<T> negate();

    NdArray<T> minus(NdArray<T> other);

    NdArray<T> timesScalar(T value);

    NdArray<T> times(NdArray<T> other);

    NdArray<T> divideScalar(T value);

    NdArray<T> divide(NdArray<T> other);

    NdArray<T> powerScalar(T value);

    NdArray<T> power(NdArray<T> other);

    NdArray<T> transpose();

    NdArray<T> fromString(String text);

    boolean equalsArray(NdArray<T> other);

    NdArray<T> concatenate(NdArray<T> other);

    NdArray<T> multiplyElementwise(NdArray<T> other);

    NdArray<T> inverse();

    NdArray<T> flatten();

    NdArray<T> getSlice(int start, int end);

    int getRank();

    NdArray<T> fillWith(T value);

    NdArray<T> setAll(T value);

    NdArray<T> getBlock(int i, int j);

    NdArray<T> copy();

    NdArray<T> normalize();

    boolean isEmpty();

    boolean isScalar();

    boolean isSquare();

    T[] toArray();

    T[][] toArray2D();

    T[] getRow(int index);

    T get(int... indices);

    NdArray<T> fillAt(T value, int... indices);
}

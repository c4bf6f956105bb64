/*
 * Holds two values of independent types, set once in the constructor and read back through first()
 * and second().
 */
package com.zentaria.util.classes;

public class Pair<T, U> {
		
	protected T first;

    protected U second;

	public Pair(T t, U u) {
		this.first = t;
		this.second = u;
	}

	public T first() {
		return first;
	}

	public U second() {
		return second;
	}
}

/*
 * Maps each kind of method parameter to a numeric id, a serializer primitive type and the Java
 * classes that carry it, with lookups by id and by runtime value. The static block builds both
 * lookup tables from values(), so the constructors cannot use them.
 */
package com.zentaria.util.compile;

import com.zentaria.util.datatransfer.PrimitiveBinarySerializer;

import java.util.HashMap;

public enum MethodParamType
{
	string(0, PrimitiveBinarySerializer.PrimitiveType.STRING, String.class),
	real(1, PrimitiveBinarySerializer.PrimitiveType.DOUBLE, double.class, Double.class),
	integer(2, PrimitiveBinarySerializer.PrimitiveType.INT, int.class, Integer.class),
	bool(3, PrimitiveBinarySerializer.PrimitiveType.BOOLEAN, boolean.class, Boolean.class),
	stringarray(4, PrimitiveBinarySerializer.PrimitiveType.STRINGARRAY, String[].class),
	realarray(5, PrimitiveBinarySerializer.PrimitiveType.DOUBLEARRAY, double[].class),
	integerarray(6, PrimitiveBinarySerializer.PrimitiveType.INTARRAY, int[].class),
	boolarray(7, PrimitiveBinarySerializer.PrimitiveType.BOOLEANARRAY, boolean[].class),
	stringmatrix(8, PrimitiveBinarySerializer.PrimitiveType.STRINGMATRIX, String[][].class),
	realmatrix(9, PrimitiveBinarySerializer.PrimitiveType.DOUBLEMATRIX, double[][].class),
	integermatrix(10, PrimitiveBinarySerializer.PrimitiveType.INTMATRIX, int[][].class),
	boolmatrix(11, PrimitiveBinarySerializer.PrimitiveType.BOOLEANMATRIX, boolean[][].class),
	none(12, null, null);

	private final int typeId;
	private final Class cls;
	private final Class boxedCls;
	private final PrimitiveBinarySerializer.PrimitiveType primType;
	private static final MethodParamType[] byTypeId;
	private static final HashMap<Class, MethodParamType> byClass;

	/**
	 * Enum constants are constructed before this block runs. byTypeId has one slot per constant,
	 * so the ids must run from 0 with no gaps, and an id that is out of range or used twice fails
	 * class initialization.
	 */
	static
	{
		byClass = new HashMap<Class, MethodParamType>();
		byTypeId = new MethodParamType[values().length];
		for (MethodParamType type : values())
		{
			if (byTypeId[type.typeId] != null)
				throw new RuntimeException("Duplicate typeId " + type.typeId);
			byTypeId[type.typeId] = type;
			// The primitive and boxed classes map to the same constant, so an Integer value finds
			// integer. For array kinds both keys are the same class.
			byClass.put(type.cls, type);
			byClass.put(type.boxedCls, type);
		}
		byClass.put(null, none);
	}

	MethodParamType(final int typeId, final PrimitiveBinarySerializer.PrimitiveType primType, final Class cls)
	{
		this(typeId, primType, cls, cls);
	}
	
	MethodParamType(final int typeId, final PrimitiveBinarySerializer.PrimitiveType primType, final Class cls, final Class boxedCls)
	{
		this.typeId = typeId;
		this.cls = cls;
		this.boxedCls = boxedCls;
		this.primType = primType;
	}

	public int getTypeId()
	{
		return typeId;
	}

	public PrimitiveBinarySerializer.PrimitiveType getPrimitiveType()
	{
		return primType;
	}

	/**
	 * Select class.
	 * @param boxed
	 * @return Non-boxed cls if boxed is false, boxedCls otherwise.
	 */
	public Class select(boolean boxed)
	{
		// For example, integer gives Integer.class when boxed and int.class otherwise, while array
		// kinds give the same class either way.
		return boxed ? boxedCls : cls;
	}

	public static MethodParamType fromTypeId(int typeId)
	{
		// For example, 2 gives integer, and an id outside 0 to 12 throws
		// ArrayIndexOutOfBoundsException.
		return byTypeId[typeId];
	}

	/** Type of the given value, none for null and null for unsupported classes. */
	public static MethodParamType fromValue(Object value)
	{
		if (value == null)
			return none;
		// value.getClass() is never a primitive class, so only the boxed keys match here, and a
		// Long or Integer[] value has no key and yields null.
		return byClass.get(value.getClass());
	}
}

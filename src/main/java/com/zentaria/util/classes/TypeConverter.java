package com.zentaria.util.classes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class TypeConverter {
	
	private static Map<Class,Class> primitiveToWrapper = new HashMap<>();
	
	static {
		primitiveToWrapper.put(boolean.class,Boolean.class);
		primitiveToWrapper.put(byte.class,Byte.class);
		primitiveToWrapper.put(char.class,Character.class);
		primitiveToWrapper.put(short.class,Short.class);
		primitiveToWrapper.put(int.class,Integer.class);
		primitiveToWrapper.put(long.class,Long.class);
		primitiveToWrapper.put(float.class,Float.class);
		primitiveToWrapper.put(double.class,Double.class);
	}
	
	private static Map<Class,Class> wrapperToPrimitive = new HashMap<>();
	
	static {
		wrapperToPrimitive.put(Boolean.class,boolean.class);
		wrapperToPrimitive.put(Byte.class,byte.class);
		wrapperToPrimitive.put(Character.class,char.class);
		wrapperToPrimitive.put(Short.class,short.class);
		wrapperToPrimitive.put(Integer.class,int.class);
		wrapperToPrimitive.put(Long.class,long.class);
		wrapperToPrimitive.put(Float.class,float.class);
		wrapperToPrimitive.put(Double.class,double.class);
	}
	
	private static Map<String,Class> csharpToJavaType = new HashMap<>();
	
	static {
		csharpToJavaType.put("Boolean", boolean.class);
		csharpToJavaType.put("Byte", byte.class);
		csharpToJavaType.put("Char", char.class);
		csharpToJavaType.put("Double", double.class);
		csharpToJavaType.put("Single", float.class);
		csharpToJavaType.put("Int32", int.class);
		csharpToJavaType.put("String", String.class);
		csharpToJavaType.put("string", String.class);
		csharpToJavaType.put("Boolean[]", boolean[].class);
		csharpToJavaType.put("Byte[]", byte[].class);
		csharpToJavaType.put("Char[]", char[].class);
		csharpToJavaType.put("Double[]", double[].class);
		csharpToJavaType.put("Single[]", float[].class);
		csharpToJavaType.put("Int32[]", int[].class);
		csharpToJavaType.put("String[]", String[].class);
		csharpToJavaType.put("string[]", String[].class);
		csharpToJavaType.put("String[][]", String[][].class);
		csharpToJavaType.put("string[][]", String[][].class);
		csharpToJavaType.put("Int32[][]", int[][].class);
	}
	
	/**
	 Parses the String value to a value of the given type.
	 @param value the text to parse
	 @param type the target type
	 @return the parsed value, or the text itself if it cannot be parsed
	 */
	public static Object parseValue(String value, Class<?> type) {
		if (value == null || "".equals(value) ||  type.getName().equalsIgnoreCase("java.lang.String")){
			return value;
		}
		
		if (type.isPrimitive()){
			type = primitiveToWrapper.get(type);
		}
		
		if (int[].class.equals(type)){
			// The first token is the array length, followed by the elements
			StringTokenizer st = new StringTokenizer(value);
            int n = Integer.parseInt(st.nextToken());
			int[] iarr = new int[n];
			for (int i=0; i<n; i++) {
				iarr[i] = Integer.parseInt(st.nextToken());
			}
			return iarr;
		}
	
		try {
			Method m = type.getMethod("valueOf", new Class[]{String.class});
			int mod = m.getModifiers();
			if (!Modifier.isStatic(mod) || !Modifier.isPublic(mod)) {
				return value;
			}
			return m.invoke(null, value);
        }
        catch (NoSuchMethodException e) {
        	e.printStackTrace();
        	return value;
        }
        catch (IllegalAccessException e) {
        	e.printStackTrace();
        	return value;
        }
        catch (InvocationTargetException e) {
        	Throwable targetE = e.getCause();
        	if (targetE != null) {
        		targetE.printStackTrace();
        	} else {
        		e.printStackTrace();
        	}
        	return value;
        }
	}
	
	/**
	 Converts a Java wrapper class to its primitive part. 
     @param c
	 @return The primitive class of c if it is a Java wrapper for a primitive type, otherwise c.
	 */
	public static Class<?> toPrimitiveClass(Class<?> c) {
		if (wrapperToPrimitive.containsKey(c)) {
			return wrapperToPrimitive.get(c);
		} else {
			return c;
		}
	}
	
	/**
	 Converts C# type names to Java Class objects.
	 Supports primitive, String and array types. Does not support custom types. 
     @param csharpName
	 @return The Java Class object for the corresponding C# type name, if the name is valid. Otherwise, throws IllegalArgumentException.
	 */
	public static Class forCSharpName(String csharpName) {
		if (! csharpToJavaType.containsKey(csharpName)) {
			throw new IllegalArgumentException("Undefined mapping from C# type to Java type:" + csharpName);
		}
		return csharpToJavaType.get(csharpName);
	}
	
	/**
	 * Unlike the native isAssignableFrom method on Class objects,
	 * this method works with primitive types (it boxes them before calling
	 * the isAssignableFrom method).
	 */
	static public boolean isCompatibleType(Class<?> sourceType, Class<?> targetType) {
		
		if ( sourceType.isPrimitive() ) {
			if ( !primitiveToWrapper.containsKey( sourceType ) ) {
				return false;
			}
			sourceType = primitiveToWrapper.get( sourceType );
		}
		return targetType.isAssignableFrom( sourceType );	
	}
}

/*
 * Declares the operations of a structured document writer: paired start and end calls for the
 * document, typed writes of ints, doubles, strings and their arrays, start calls for object arrays
 * and records each with an optional name, output of raw data and text, binary tags, and endSection
 * with an optional name.
 */
package com.zentaria.util.classes;

public abstract interface DocumentWriter
{
  public abstract void startDocument();

  public abstract void endDocument();

  public abstract void writeInt(int paramInt);

  public abstract void writeIntArray(int[] paramArrayOfInt);

  public abstract void writeDouble(double paramDouble);

  public abstract void writeDoubleArray(double[] paramArrayOfDouble);

  public abstract void writeString(String paramString);

  public abstract void writeStringArray(String[] paramArrayOfString);

  public abstract void writeDoubleStringArray(String[][] paramArrayOfString);

  public abstract void startObjectArray();

  public abstract void startObjectArray(String paramString);

  public abstract void startRecord();

  public abstract void startRecord(String paramString);

  public abstract void writeRawData(String paramString);

  public abstract void writeRawText(String paramString);

  public abstract void writeBinaryTag(String paramString1, String paramString2, Object paramObject);

  public abstract void endSection();

  public abstract void endSection(String paramString);
}

/*
 * Writes typed values to a DataOutputStream and reads them back from a DataInputStream in a fixed
 * binary layout, chosen by the PrimitiveType enum. The enum maps each supported Java type,
 * primitive and boxed, to a numeric id. A caller resolves a type with fromTypeIndex or fromClass
 * and passes it to writeValue or writeNonNull, and the reader must pass the same type to readValue
 * or readNonNull in the same order, because the type itself is not written. Arrays are written as
 * an int length, with -1 for null, followed by their elements, and each extra dimension recurses
 * into the writer one level down. Readers allocate at most 1024 slots up front and double toward
 * the declared length as elements arrive, so a large length only costs memory for data that is
 * actually read.
 */
package com.zentaria.util.datatransfer;

import com.zentaria.util.exceptions.FlException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class PrimitiveBinarySerializer {

    /**
     * Each constant pairs a numeric id with its array or primitive class. The ids are neither
     * contiguous nor in declaration order (BOOLEANMATRIX is 20, CHAR is 21), and the static block
     * below rejects any repeated id or class.
     */
    public static enum PrimitiveType {
        STRING(0, String.class),  
        STRINGARRAY(1, String[].class),  
        STRINGMATRIX(2, String[][].class),  
        BOOLEAN(3, boolean.class, Boolean.class),  
        BOOLEANARRAY(4, boolean[].class),  
        BOOLEANMATRIX(20, boolean[][].class),  
        INT(5, int.class, Integer.class),  
        INTARRAY(6, int[].class),  
        INTMATRIX(7, int[][].class),  
        INTTRIARRAY(8, int[][][].class),  
        INTQUADARRAY(9, int[][][][].class),  
        BYTEARRAY(10, byte[].class),  
        LONG(11, long.class, Long.class),  
        DOUBLE(12, double.class, Double.class),  
        DOUBLEARRAY(13, double[].class),  
        DOUBLEMATRIX(14, double[][].class),  
        DOUBLETRIARRAY(15, double[][][].class),  
        DOUBLEQUADARRAY(16, double[][][][].class),  
        FLOATARRAY(17, float[].class),  
        FLOATMATRIX(18, float[][].class),  
        CHAR(21, char.class, Character.class),  
        BYTEMATRIX(24, byte[][].class),  
        LONGARRAY(25, long[].class);
        
        final int typeId;
        final Class<?> cls;
        /**
         * For constants built with the two-argument constructor this is the same class as cls, so
         * getPrimitiveClass returns the same class whether boxed is true or false.
         */
        private final Class boxedCls;
        /**
         * With 23 constants, 23 / 0.7 = 32.86 truncates to 32, whose resize threshold of 24 holds
         * all 23 ids without a rehash. byClass receives 28 distinct keys (23 classes plus 5 boxed
         * classes), so it grows once.
         */
        final static HashMap<Integer, PrimitiveType> byTypeId = new HashMap<Integer, PrimitiveType>((int)(PrimitiveType.values().length / 0.7));
        final static HashMap<Class<?>, PrimitiveType> byClass = new HashMap<Class<?>, PrimitiveType>((int)(PrimitiveType.values().length / 0.7));
        
        private PrimitiveType(final int typeId, final Class<?> primitiveClass) {
            this(typeId, primitiveClass, primitiveClass);
        }
        
        private PrimitiveType(final int typeId, final Class<?> primitiveClass, final Class<?> boxedCls) {
            this.typeId = typeId;
            this.cls = primitiveClass;
            this.boxedCls = boxedCls;
        }
        
        public int getTypeId() {
            return typeId;
        }
        
        public Class<?> getPrimitiveClass(final boolean boxed) {
            return boxed ? this.boxedCls : this.cls;
        }
        
        static {
            // Runs once, when the enum class is initialized. Any duplicate id or class throws,
            // which makes the enum class fail to initialize. When boxedCls equals cls, both
            // containsKey checks run before either put, so the same class is stored twice under
            // one key without tripping the check.
            PrimitiveType[] values;
            for (int length = (values = values()).length, i = 0; i < length; ++i) {
                final PrimitiveType pt = values[i];
                if (PrimitiveType.byTypeId.containsKey(pt.typeId)) {
                    throw new RuntimeException("Duplicate type index" + pt.typeId);
                }
                PrimitiveType.byTypeId.put(pt.typeId, pt);
                if (PrimitiveType.byClass.containsKey(pt.cls)) {
                    throw new RuntimeException("Duplicate class" + pt.cls);
                }
                if (PrimitiveType.byClass.containsKey(pt.boxedCls)) {
                    throw new RuntimeException("Duplicate class" + pt.boxedCls);
                }
                PrimitiveType.byClass.put(pt.cls, pt);
                PrimitiveType.byClass.put(pt.boxedCls, pt);
            }
        }
    }
    
    
    /**
     * Upper bound on the first allocation any reader makes, whatever length the stream declares.
     */
    private static final int INITIAL_CAPACITY = 1024;
    
    private PrimitiveBinarySerializer() {
    }
    
    /**
     * Accepts -1, which means a null array, and any non-negative size. Anything below -1 is
     * rejected with an IOException before any allocation happens.
     */
    private static int readSize(final DataInputStream dis) throws IOException {
        final int size = dis.readInt();
        if (size < -1) {
            throw new IOException("Invalid array size: " + size);
        }
        return size;
    }
    
    /**
     * For example, a size of 10 gives 10, while a size of 1,000,000 gives 1024 and leaves the rest
     * to grownCapacity.
     */
    private static int initialCapacity(final int size) {
        return Math.min(size, INITIAL_CAPACITY);
    }
    
    /**
     * Doubles the current capacity but never past size. The long arithmetic keeps 2 * current from
     * overflowing, and the floor of 1 lets an empty buffer grow. For example, with current 1024
     * and size 3000 this gives 2048, and the next call gives 3000.
     */
    private static int grownCapacity(final int current, final int size) {
        return (int)Math.min((long)size, Math.max(1L, 2L * current));
    }
    
    /**
     * Each pass fills the buffer from n to its end with readFully and then grows it, so the result
     * has exactly length bytes. For example, length 3000 reads 1024 bytes, grows to 2048 and reads
     * 1024 more, then grows to 3000 and reads the last 952. A length of 0 returns an empty array
     * without reading. If the stream ends early, readFully throws EOFException.
     */
    private static byte[] readBytes(final DataInputStream dis, final int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid array size: " + length);
        }
        byte[] buf = new byte[initialCapacity(length)];
        int n = 0;
        while (n < length) {
            if (n == buf.length) {
                buf = Arrays.copyOf(buf, grownCapacity(buf.length, length));
            }
            dis.readFully(buf, n, buf.length - n);
            n = buf.length;
        }
        return buf;
    }
    
    /**
     * Unknown ids throw FlException rather than IOException, so callers that catch only
     * IOException will not see this failure.
     */
    public static PrimitiveType fromTypeIndex(final int index) {
        final PrimitiveType result = PrimitiveType.byTypeId.get(index);
        if (result == null) {
            throw new FlException("Unknown_type_index_X#" + index);
        }
        return result;
    }
    
    /**
     * Both the primitive class and the boxed class resolve to the same constant, so int.class and
     * Integer.class both give INT. The lookup is an exact HashMap match, so a subclass or
     * interface of a supported class is rejected.
     */
    public static PrimitiveType fromClass(final Class<?> cls) {
        final PrimitiveType result = PrimitiveType.byClass.get(cls);
        if (result == null) {
            throw new IllegalArgumentException("Unsupported primitive class: " + cls);
        }
        return result;
    }
    
    /**
     * Writes one presence byte, 0 for null or 1 followed by the payload. readValue consumes the
     * same byte first, so the two calls must be paired.
     */
    public static void writeValue(final PrimitiveType type, final DataOutputStream dos, final Object o) throws IOException {
        if (o == null) {
            dos.write(0);
        }
        else {
            dos.write(1);
            writeNonNull(type, dos, o);
        }
    }
    
    /**
     * o must be non-null and an instance of the type's class. A mismatch throws
     * ClassCastException, and for scalar cases the cast unboxes, so a null there throws
     * NullPointerException. No length or type id is written for scalar types.
     */
    public static void writeNonNull(final PrimitiveType type, final DataOutputStream dos, final Object o) throws IOException {
        switch (type) {
            case STRING: {
                // Writes a byte count and raw UTF-8 bytes instead of using writeUTF, so the string
                // is not limited to 65535 encoded bytes. The count is in bytes, not chars: "é"
                // writes a length of 2 followed by 2 bytes.
                final byte[] ba = ((String)o).getBytes("UTF-8");
                dos.writeInt(ba.length);
                dos.write(ba);
                break;
            }
            case STRINGARRAY: {
                writeStringArray(dos, (String[])o);
                break;
            }
            case STRINGMATRIX: {
                writeStringMatrix(dos, (String[][])o);
                break;
            }
            case BOOLEAN: {
                dos.writeBoolean((boolean)o);
                break;
            }
            case BOOLEANARRAY: {
                writeBooleanArray(dos, (boolean[])o);
                break;
            }
            case BOOLEANMATRIX: {
                writeBooleanMatrix(dos, (boolean[][])o);
                break;
            }
            case INT: {
                dos.writeInt((int)o);
                break;
            }
            case INTARRAY: {
                writeIntArray(dos, (int[])o);
                break;
            }
            case INTMATRIX: {
                writeIntMatrix(dos, (int[][])o);
                break;
            }
            case INTTRIARRAY: {
                writeIntTriArray(dos, (int[][][])o);
                break;
            }
            case INTQUADARRAY: {
                writeIntQuadArray(dos, (int[][][][])o);
                break;
            }
            case BYTEARRAY: {
                writeByteArray(dos, (byte[])o);
                break;
            }
            case LONG: {
                dos.writeLong((long)o);
                break;
            }
            case DOUBLE: {
                dos.writeDouble((double)o);
                break;
            }
            case DOUBLEARRAY: {
                writeDoubleArray(dos, (double[])o);
                break;
            }
            case DOUBLEMATRIX: {
                writeDoubleMatrix(dos, (double[][])o);
                break;
            }
            case DOUBLETRIARRAY: {
                writeDoubleTriArray(dos, (double[][][])o);
                break;
            }
            case DOUBLEQUADARRAY: {
                writeDoubleQuadArray(dos, (double[][][][])o);
                break;
            }
            case FLOATARRAY: {
                writeFloatArray(dos, (float[])o);
                break;
            }
            case FLOATMATRIX: {
                writeFloatMatrix(dos, (float[][])o);
                break;
            }
            case CHAR: {
                dos.writeChar((char)o);
                break;
            }
            case BYTEMATRIX: {
                writeByteMatrix(dos, (byte[][])o);
                break;
            }
            case LONGARRAY: {
                writeLongArray(dos, (long[])o);
                break;
            }
            // Reached only by a constant with no case above. It writes the modified-UTF form of
            // toString, while the matching branch in readNonNull throws, so any new constant needs
            // a case in both switches.
            default: {
                dos.writeUTF(o.toString());
                break;
            }
        }
    }
    
    /**
     * At the end of the stream, read() returns -1, which is not 0 and so counts as present. The
     * failure then surfaces as an EOFException from the first read inside readNonNull.
     */
    public static Object readValue(final PrimitiveType type, final DataInputStream dis) throws IOException {
        final boolean isNull = dis.read() == 0;
        return isNull ? null : readNonNull(type, dis);
    }
    
    /**
     * Scalar types come back boxed, for example Integer for INT. Every case reads at least one
     * byte, so a stream positioned at the wrong offset or read with the wrong type usually fails
     * or returns garbage rather than being detected.
     */
    public static Object readNonNull(final PrimitiveType type, final DataInputStream dis) throws IOException {
        switch (type) {
            case STRING: {
                // The int length goes straight to readBytes, which rejects negative values, so the
                // -1 null marker is not valid here.
                final byte[] ba = readBytes(dis, dis.readInt());
                return new String(ba, "UTF-8");
            }
            case STRINGARRAY: {
                return readStringArray(dis);
            }
            case STRINGMATRIX: {
                return readStringMatrix(dis);
            }
            case BOOLEAN: {
                return dis.readBoolean();
            }
            case BOOLEANARRAY: {
                return readBooleanArray(dis);
            }
            case BOOLEANMATRIX: {
                return readBooleanMatrix(dis);
            }
            case INT: {
                return dis.readInt();
            }
            case INTARRAY: {
                return readIntArray(dis);
            }
            case INTMATRIX: {
                return readIntMatrix(dis);
            }
            case INTTRIARRAY: {
                return readIntTriArray(dis);
            }
            case INTQUADARRAY: {
                return readIntQuadArray(dis);
            }
            case BYTEARRAY: {
                return readByteArray(dis);
            }
            case LONG: {
                return dis.readLong();
            }
            case DOUBLE: {
                return dis.readDouble();
            }
            case DOUBLEARRAY: {
                return readDoubleArray(dis);
            }
            case DOUBLEMATRIX: {
                return readDoubleMatrix(dis);
            }
            case DOUBLETRIARRAY: {
                return readDoubleTriArray(dis);
            }
            case DOUBLEQUADARRAY: {
                return readDoubleQuadArray(dis);
            }
            case FLOATARRAY: {
                return readFloatArray(dis);
            }
            case FLOATMATRIX: {
                return readFloatMatrix(dis);
            }
            case CHAR: {
                return dis.readChar();
            }
            case BYTEMATRIX: {
                return readByteMatrix(dis);
            }
            case LONGARRAY: {
                return readLongArray(dis);
            }
            default: {
                throw new RuntimeException("Cannot read unknown type: " + type);
            }
        }
    }
    
    /**
     * Layout: an int length followed by 8 bytes per element, or just -1 when the array is null. A
     * reader that sees -1 returns null.
     */
    private static void writeLongArray(final DataOutputStream dos, final long[] array) throws IOException {
        if (array != null) {
            dos.writeInt(array.length);
            for (final long anArray : array) {
                dos.writeLong(anArray);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static long[] readLongArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        // The array ends with exactly size slots, because the first allocation and every growth
        // are capped at size, and growth happens only when i reaches the current length.
        long[] array = new long[initialCapacity(size)];
        for (int i = 0; i < size; ++i) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownCapacity(array.length, size));
            }
            array[i] = dis.readLong();
        }
        return array;
    }
    
    private static void writeIntArray(final DataOutputStream dos, final int[] array) throws IOException {
        if (array != null) {
            dos.writeInt(array.length);
            for (final int anArray : array) {
                dos.writeInt(anArray);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    /**
     * For size 2500, this allocates 1024 slots, grows to 2048 at i = 1024 and to 2500 at i = 2048,
     * then fills the last slots. Sizes up to 1024 never copy.
     */
    private static int[] readIntArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        int[] array = new int[initialCapacity(size)];
        for (int i = 0; i < size; ++i) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownCapacity(array.length, size));
            }
            array[i] = dis.readInt();
        }
        return array;
    }
    
    /**
     * Each row goes through writeIntArray with its own length, so jagged rows and null rows
     * survive a round trip as -1 entries.
     */
    private static void writeIntMatrix(final DataOutputStream dos, final int[][] matrix) throws IOException {
        if (matrix != null) {
            dos.writeInt(matrix.length);
            for (final int[] row : matrix) {
                writeIntArray(dos, row);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static int[][] readIntMatrix(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        int[][] matrix = new int[initialCapacity(size)][];
        for (int i = 0; i < size; ++i) {
            if (i == matrix.length) {
                matrix = Arrays.copyOf(matrix, grownCapacity(matrix.length, size));
            }
            // A row written as -1 reads back as a null row, not an empty one.
            matrix[i] = readIntArray(dis);
        }
        return matrix;
    }
    
    /**
     * Each dimension adds one int length prefix and recurses into the writer one level down, until
     * writeIntArray writes the values.
     */
    private static void writeIntTriArray(final DataOutputStream dos, final int[][][] array3) throws IOException {
        if (array3 != null) {
            dos.writeInt(array3.length);
            for (final int[][] matrix : array3) {
                writeIntMatrix(dos, matrix);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static int[][][] readIntTriArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        int[][][] array3 = new int[initialCapacity(size)][][];
        for (int i = 0; i < size; ++i) {
            if (i == array3.length) {
                array3 = Arrays.copyOf(array3, grownCapacity(array3.length, size));
            }
            array3[i] = readIntMatrix(dis);
        }
        return array3;
    }
    
    /**
     * Same layout as writeIntTriArray with one more level of length prefix.
     */
    private static void writeIntQuadArray(final DataOutputStream dos, final int[][][][] array4) throws IOException {
        if (array4 != null) {
            dos.writeInt(array4.length);
            for (final int[][][] array5 : array4) {
                writeIntTriArray(dos, array5);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static int[][][][] readIntQuadArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        int[][][][] array4 = new int[initialCapacity(size)][][][];
        for (int i = 0; i < size; ++i) {
            if (i == array4.length) {
                array4 = Arrays.copyOf(array4, grownCapacity(array4.length, size));
            }
            array4[i] = readIntTriArray(dis);
        }
        return array4;
    }
    
    /**
     * Unlike the numeric arrays, each element carries its own presence byte, 0 for null or 1
     * followed by the UTF-8 byte count and bytes, so null entries inside the array are kept.
     */
    private static void writeStringArray(final DataOutputStream dos, final String[] array) throws IOException {
        if (array != null) {
            dos.writeInt(array.length);
            for (final String s : array) {
                if (s == null) {
                    dos.write(0);
                }
                else {
                    dos.write(1);
                    final byte[] ba = s.getBytes("UTF-8");
                    dos.writeInt(ba.length);
                    dos.write(ba);
                }
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static String[] readStringArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        String[] array = new String[initialCapacity(size)];
        for (int i = 0; i < size; ++i) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownCapacity(array.length, size));
            }
            // Unlike readInt, read() signals end of stream by returning -1 instead of throwing, so
            // this check turns that into an EOFException.
            final int marker = dis.read();
            if (marker < 0) {
                throw new EOFException();
            }
            // Any marker other than 1, including 0, leaves the slot null. Slots start null on
            // allocation and Arrays.copyOf pads new slots with null.
            if (marker == 1) {
                final byte[] ba = readBytes(dis, dis.readInt());
                array[i] = new String(ba, "UTF-8");
            }
        }
        return array;
    }
    
    private static void writeStringMatrix(final DataOutputStream dos, final String[][] matrix) throws IOException {
        if (matrix != null) {
            dos.writeInt(matrix.length);
            for (final String[] row : matrix) {
                writeStringArray(dos, row);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    /**
     * Mirrors writeStringMatrix: an outer length, then one string array record per row.
     */
    private static String[][] readStringMatrix(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        String[][] matrix = new String[initialCapacity(size)][];
        for (int i = 0; i < size; ++i) {
            if (i == matrix.length) {
                matrix = Arrays.copyOf(matrix, grownCapacity(matrix.length, size));
            }
            matrix[i] = readStringArray(dis);
        }
        return matrix;
    }
    
    /**
     * Doubles are written as 8-byte IEEE 754 bit patterns through writeDouble, so NaN and negative
     * zero round-trip unchanged.
     */
    private static void writeDoubleArray(final DataOutputStream dos, final double[] array) throws IOException {
        if (array != null) {
            dos.writeInt(array.length);
            for (final double anArray : array) {
                dos.writeDouble(anArray);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static double[] readDoubleArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        double[] array = new double[initialCapacity(size)];
        for (int i = 0; i < size; ++i) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownCapacity(array.length, size));
            }
            array[i] = dis.readDouble();
        }
        return array;
    }
    
    private static void writeDoubleMatrix(final DataOutputStream dos, final double[][] matrix) throws IOException {
        if (matrix != null) {
            dos.writeInt(matrix.length);
            for (final double[] row : matrix) {
                writeDoubleArray(dos, row);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    /**
     * Rows are read one at a time through readDoubleArray, each with its own length and capped
     * first allocation.
     */
    private static double[][] readDoubleMatrix(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        double[][] matrix = new double[initialCapacity(size)][];
        for (int i = 0; i < size; ++i) {
            if (i == matrix.length) {
                matrix = Arrays.copyOf(matrix, grownCapacity(matrix.length, size));
            }
            matrix[i] = readDoubleArray(dis);
        }
        return matrix;
    }
    
    /**
     * Same pattern as the int tri-array writer, with doubles as the leaf values.
     */
    private static void writeDoubleTriArray(final DataOutputStream dos, final double[][][] array3) throws IOException {
        if (array3 != null) {
            dos.writeInt(array3.length);
            for (final double[][] matrix : array3) {
                writeDoubleMatrix(dos, matrix);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static double[][][] readDoubleTriArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        double[][][] array3 = new double[initialCapacity(size)][][];
        for (int i = 0; i < size; ++i) {
            if (i == array3.length) {
                array3 = Arrays.copyOf(array3, grownCapacity(array3.length, size));
            }
            array3[i] = readDoubleMatrix(dis);
        }
        return array3;
    }
    
    /**
     * Same layout as writeDoubleTriArray with one more level of length prefix.
     */
    private static void writeDoubleQuadArray(final DataOutputStream dos, final double[][][][] array4) throws IOException {
        if (array4 != null) {
            dos.writeInt(array4.length);
            for (final double[][][] array5 : array4) {
                writeDoubleTriArray(dos, array5);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static double[][][][] readDoubleQuadArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        double[][][][] array4 = new double[initialCapacity(size)][][][];
        for (int i = 0; i < size; ++i) {
            if (i == array4.length) {
                array4 = Arrays.copyOf(array4, grownCapacity(array4.length, size));
            }
            array4[i] = readDoubleTriArray(dis);
        }
        return array4;
    }
    
    // Packs the flags eight to a byte, least significant bit first.
    private static void writeBooleanArray(final DataOutputStream dos, final boolean[] array) throws IOException {
        if (array != null) {
            dos.writeInt(array.length);
            int x = 0;
            // The byte count rounds up. For example, 10 flags with only indexes 0, 2 and 9 true
            // write two bytes: 0x05 (bits 0 and 2) and 0x02 (index 9 in bit 1 of the second byte).
            // The unused high bits of the last byte stay zero.
            int Imax = (array.length + 7) / 8;
            for (int I = 0; I < Imax; ++I) {
                int element = 0;
                int m = 1;
                final int jmax = Math.min(x + 8, array.length);
                while (x < jmax) {
                    // x advances across all bytes while m restarts at 1 for each byte, so flag x
                    // lands in bit x % 8 of byte x / 8.
                    if (array[x++]) {
                        element |= m;
                    }
                    m <<= 1;
                }
                dos.write(element);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static void writeBooleanMatrix(final DataOutputStream dos, final boolean[][] array) throws IOException {
        if (array != null) {
            dos.writeInt(array.length);
            // Each row keeps its own length prefix and padding, so rows of different lengths and
            // null rows are preserved.
            for (final boolean[] botherMakingItSeperate : array) {
                writeBooleanArray(dos, botherMakingItSeperate);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    private static boolean[] readBooleanArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        boolean[] array = new boolean[initialCapacity(size)];
        int I = 0;
        // The count is computed in long so that a size near Integer.MAX_VALUE does not overflow
        // when 7 is added.
        int N = (int)((size + 7L) / 8);
        for (int i = 0; i < N; ++i) {
            int x = dis.read();
            if (x < 0) {
                throw new EOFException();
            }
            // Up to eight flags land per byte, so the array may need to grow before the inner
            // loop. The last byte stops at size, so its padding bits are ignored: for size 10, the
            // second byte supplies only indexes 8 and 9.
            final int jmax = Math.min(I + 8, size);
            if (jmax > array.length) {
                array = Arrays.copyOf(array, grownCapacity(array.length, size));
            }
            while (I < jmax) {
                // Takes the lowest bit first and shifts right, which mirrors the writer's
                // least-significant-bit-first packing.
                array[I++] = ((x & 0x1) != 0x0);
                x >>= 1;
            }
        }
        return array;
    }
    
    private static boolean[][] readBooleanMatrix(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        boolean[][] array = new boolean[initialCapacity(size)][];
        for (int i = 0; i < size; ++i) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownCapacity(array.length, size));
            }
            array[i] = readBooleanArray(dis);
        }
        return array;
    }
    
    /**
     * The length and the null marker are handled here, and readBytes then reads the payload in
     * growing chunks.
     */
    private static byte[] readByteArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        return readBytes(dis, size);
    }
    
    /**
     * Unlike the other array writers, this checks for null first. The layout is the same: an int
     * length, or -1 for null, followed by the raw bytes.
     */
    private static void writeByteArray(final DataOutputStream dos, final byte[] array) throws IOException {
        if (array == null) {
            dos.writeInt(-1);
        }
        else {
            dos.writeInt(array.length);
            dos.write(array);
        }
    }
    
    /**
     * Each row is a separate byte array record, so the row lengths in the stream can differ.
     */
    private static byte[][] readByteMatrix(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        byte[][] matrix = new byte[initialCapacity(size)][];
        for (int i = 0; i < size; ++i) {
            if (i == matrix.length) {
                matrix = Arrays.copyOf(matrix, grownCapacity(matrix.length, size));
            }
            matrix[i] = readByteArray(dis);
        }
        return matrix;
    }
    
    private static void writeByteMatrix(final DataOutputStream dos, final byte[][] matrix) throws IOException {
        if (matrix != null) {
            dos.writeInt(matrix.length);
            for (final byte[] row : matrix) {
                writeByteArray(dos, row);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    /**
     * Each float is written as a 4-byte bit pattern.
     */
    private static void writeFloatArray(final DataOutputStream dos, final float[] array) throws IOException {
        if (array != null) {
            dos.writeInt(array.length);
            for (final float anArray : array) {
                dos.writeFloat(anArray);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    /**
     * Same bounded-growth read as the other numeric arrays, with 4 bytes consumed per element.
     */
    private static float[] readFloatArray(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        float[] array = new float[initialCapacity(size)];
        for (int i = 0; i < size; ++i) {
            if (i == array.length) {
                array = Arrays.copyOf(array, grownCapacity(array.length, size));
            }
            array[i] = dis.readFloat();
        }
        return array;
    }
    
    private static void writeFloatMatrix(final DataOutputStream dos, final float[][] matrix) throws IOException {
        if (matrix != null) {
            dos.writeInt(matrix.length);
            for (final float[] row : matrix) {
                writeFloatArray(dos, row);
            }
        }
        else {
            dos.writeInt(-1);
        }
    }
    
    /**
     * A row written as -1 comes back as a null row, and the outer array ends with exactly size
     * rows.
     */
    private static float[][] readFloatMatrix(final DataInputStream dis) throws IOException {
        final int size = readSize(dis);
        if (size == -1) {
            return null;
        }
        float[][] matrix = new float[initialCapacity(size)][];
        for (int i = 0; i < size; ++i) {
            if (i == matrix.length) {
                matrix = Arrays.copyOf(matrix, grownCapacity(matrix.length, size));
            }
            matrix[i] = readFloatArray(dis);
        }
        return matrix;
    }
}

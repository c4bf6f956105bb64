/*
 * Holds four booleans that are built from given values or decoded from a byte array, and that
 * encode back to a four-byte array. The constructor is private, so instances come only from the
 * static factories. toBytes writes each flag as 1 or 0, and fromBytes reads only the value 1 as
 * true, so passing toBytes output through fromBytes yields the same flags.
 */
package com.zentaria.util.datatransfer;

public class FourFlags {
    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private boolean fourthFlag;

    private FourFlags() {
    }

    public static FourFlags newEmpty() {
        return new FourFlags();
    }

    public static FourFlags of(boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag) {
        FourFlags toRet = FourFlags.newEmpty();
        toRet.firstFlag = firstFlag;
        toRet.secondFlag = secondFlag;
        toRet.thirdFlag = thirdFlag;
        toRet.fourthFlag = fourthFlag;
        return toRet;
    }

    /**
     * A null array yields all four flags false. Only indexes 0 to 3 are read, so an array shorter
     * than four throws ArrayIndexOutOfBoundsException and extra bytes are ignored. Any byte other
     * than 1, such as 2 or -1, reads as false.
     */
    public static FourFlags fromBytes(byte[] bytes) {
        FourFlags toRet = FourFlags.newEmpty();
        if (bytes == null) {
            return toRet;
        }
        toRet.firstFlag = bytes[0] == 1;
        toRet.secondFlag = bytes[1] == 1;
        toRet.thirdFlag = bytes[2] == 1;
        toRet.fourthFlag = bytes[3] == 1;
        return toRet;
    }

    public byte[] toBytes() {
        byte[] toRet = new byte[4];
        toRet[0] = (byte)(this.getFirstFlag() ? 1 : 0);
        toRet[1] = (byte)(this.getSecondFlag() ? 1 : 0);
        toRet[2] = (byte)(this.getThirdFlag() ? 1 : 0);
        toRet[3] = (byte)(this.getFourthFlag() ? 1 : 0);
        return toRet;
    }

    public boolean getFirstFlag() {
        return this.firstFlag;
    }

    public boolean getSecondFlag() {
        return this.secondFlag;
    }

    public boolean getThirdFlag() {
        return this.thirdFlag;
    }

    public boolean getFourthFlag() {
        return this.fourthFlag;
    }
}

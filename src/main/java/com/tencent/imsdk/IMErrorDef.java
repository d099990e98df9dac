package com.tencent.imsdk;

/**
 * Result codes of the IMSDK callbacks. SUCCESS is 1, the code a successful login result carries.
 */
public class IMErrorDef {
    public static final int SUCCESS = 1;
    public static final int SYSTEM = -1;
}

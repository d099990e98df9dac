package com.tencent.protocol.tme.common;

/**
 * Client kinds of the TME protocol; the SDK reports its own as client_type.
 */
public enum ClientType {
    SDK_AOV_ANDROID(1);

    private final int value;

    ClientType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

package com.zalsabex.sdk.request;

/** What a grant request asks the server to answer with. */
public enum ResponseType {
    TOKEN("token");

    private final String stringValue;

    ResponseType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}

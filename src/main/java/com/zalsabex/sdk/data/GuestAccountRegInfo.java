package com.zalsabex.sdk.data;

/** What a guest account is registered with: the password the device keeps for it. */
public class GuestAccountRegInfo {
    public final String password;

    public GuestAccountRegInfo(String password) {
        this.password = password;
    }
}

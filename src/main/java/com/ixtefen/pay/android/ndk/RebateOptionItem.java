package com.ixtefen.pay.android.ndk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One rebate option as the rebates endpoint sends it. */
public class RebateOptionItem implements Serializable {
    @SerializedName("rebate_id")
    public long rebateId;
    @SerializedName("name")
    public String name;
}

/*
 * Request and response models of the Garena Midas pay plugin, built on the IMSDK JsonSerializable,
 * so each JsonProp key links a field to JSON both ways. The request is read from the game's JSON
 * through its String constructor. The response has only the default constructor, so it is filled
 * field by field and written out with toJSONString.
 */
package com.tencent.imsdk.pay.midasgarena;

import com.tencent.gcloud.msdk.tools.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;

/**
 * The JSON models of the Midas Garena pay plugin's "extend" requests and results.
 */
public class GarenaPayInfo {

    /**
     * A Midas request. buyGameOrGoodsOrMonth "Goods" buys goods, anything else game currency;
     * payChannel "all" shows every channel; resId names a drawable.
     */
    public static class IMMidasPayRequestInfo extends JsonSerializable {
        @JsonProp("offerId")
        public String offerId;
        @JsonProp("openId")
        public String openId;
        @JsonProp("openKey")
        public String openKey;
        @JsonProp("sessionId")
        public String sessionId;
        @JsonProp("sessionType")
        public String sessionType;
        @JsonProp("zoneId")
        public String zoneId;
        @JsonProp("pf")
        public String pf;
        @JsonProp("pfKey")
        public String pfKey;
        @JsonProp("country")
        public String country;
        /**
         * The JSON key is currency_type, while IMPayRequestInfo calls the same value currencyType.
         */
        @JsonProp("currency_type")
        public String currency_type;
        @JsonProp("resId")
        public String resId;
        @JsonProp("payChannel")
        public String payChannel;
        /**
         * The key is lowercase productid, while IMPayRequestInfo names it productID.
         */
        @JsonProp("productid")
        public String productid;
        @JsonProp("extras")
        public String extras;
        @JsonProp("userExtend")
        public String userExtend;
        /**
         * An int field: an absent or null key leaves 0, and a value that is not a number throws
         * JSONException.
         */
        @JsonProp("iChannel")
        public int iChannel;
        @JsonProp("buyGameOrGoodsOrMonth")
        public String buyGameOrGoodsOrMonth;

        public IMMidasPayRequestInfo() {
        }

        /**
         * For example, {"openId":"u1","iChannel":2} sets only openId and iChannel, and every other
         * field stays null. Ill-formed text throws JSONException.
         */
        public IMMidasPayRequestInfo(String json) throws JSONException {
            super(json);
        }
    }

    /**
     * When toJSONString writes it out, every int field appears, but a null String field is left
     * out, because JSONObject.put with null removes the key.
     */
    public static class IMMidasPayResponseInfo extends JsonSerializable {
        @JsonProp("resultCode")
        public int resultCode;
        @JsonProp("resultInerCode")
        public int resultInerCode;
        @JsonProp("billno")
        public String billno;
        @JsonProp("realSaveNum")
        public int realSaveNum;
        @JsonProp("payChannel")
        public String payChannel;
        @JsonProp("payState")
        public int payState;
        @JsonProp("provideState")
        public int provideState;
        @JsonProp("resultMsg")
        public String resultMsg;
        @JsonProp("extendInfo")
        public String extendInfo;
        @JsonProp("payReserve1")
        public String payReserve1;
        @JsonProp("payReserve2")
        public String payReserve2;
        @JsonProp("payReserve3")
        public String payReserve3;
    }
}

/*
 * Builds a commit result from a raw response body in a static factory. A null body, an error
 * keyword anywhere in the body, or unparseable JSON each stop early with an ERR_PARSE result code;
 * otherwise the result code and the item, point and rebate-card fields are read, each with a
 * default. Two status views coexist: isSuccessful and isFailure follow the error scan, while
 * isError and getMessage follow the result code.
 */
package com.zalsabex.sdk.networking.model;

import com.zalsabex.sdk.helper.BBLogger;
import com.zalsabex.sdk.networking.ResultCode;
import com.ixtefen.pay.android.GGErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitResp extends BaseResp {
    private String itemName = "";
    private String itemIconUrl = "";
    private long rebateCardId = 0;
    private String currentCommitTxnId = "";
    private int remainingDays = 0;
    private int appPointAmount = 0;
    private boolean isFreeItem = false;

    public static CommitResp parse(final String json) {
        CommitResp result = new CommitResp();

        if (json == null) {
            result.errorCode = GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.getCode();
            result.resultCode = ResultCode.ERR_PARSE.getCode();
            return result;
        }

        // parseErrorCode gets the whole body text, not one field, so its substring keys are
        // matched against every value in the body, and the body also becomes the error message.
        result.errorCode = result.parseErrorCode(json);
        if (result.errorCode != GGErrorCode.SUCCESS.getCode()) {
            // Any error from the scan also forces ERR_PARSE as the result code, so isError is true
            // for it as well.
            result.resultCode = ResultCode.ERR_PARSE.getCode();
            return result;
        }

        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            BBLogger.e(e);
            // Here errorCode stays SUCCESS while resultCode is ERR_PARSE, so isSuccessful and
            // isError are both true.
            result.resultCode = ResultCode.ERR_PARSE.getCode();
            return result;
        }

        result.resultCode = result.parseResultCode(obj);
        result.itemName = obj.optString("item_name", "");
        result.itemIconUrl = obj.optString("item_icon", "");
        result.currentCommitTxnId = obj.optString("txn_id", "");
        result.appPointAmount = obj.optInt("app_point_amount", 0);
        result.isFreeItem = obj.optBoolean("is_free_item", false);

        // Without a rebate_card object, the card id and remaining days keep their zero defaults.
        JSONObject rebateCardJson = obj.optJSONObject("rebate_card");
        if(rebateCardJson != null) {
            result.rebateCardId = rebateCardJson.optLong("rebate_card_id", 0);
            result.remainingDays = rebateCardJson.optInt("remaining_days", 0);
        }

        return result;
    }

    public boolean isError() {
        return resultCode != ResultCode.SUCCESS.getCode();
    }

    public String getMessage() {
        return ResultCode.getMessageFromCode(resultCode);
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemIconUrl() {
        return itemIconUrl;
    }

    public long getRebateCardId() {
        return rebateCardId;
    }

    public String getCurrentCommitTxnId() {
        return currentCommitTxnId;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public int getAppPointAmount() {
        return appPointAmount;
    }

    public boolean isFreeItem() {
        return isFreeItem;
    }
}

// Stand-in for the GG server's payment endpoints (the real server cannot be had here): commit,
// eligibility, rebate card redeem, items, rebates, channels (v1 and v2) and the pay events. It
// answers from the request and from the payment catalog that a test or an example gives it (the
// channels with their items, the rebate options, the events and the currencies banned per
// region, as the operator's console would hold them), and keeps commits, spending, rebate cards
// and joined events in memory.
package com.zalsabex.sdk.server;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.zalsabex.sdk.networking.ResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PaymentEndpoints {
    private JSONObject catalog = new JSONObject();
    private final Map<String, String> committed = new HashMap<>();
    private final Map<String, String> committedFor = new HashMap<>();
    private final Map<Long, JSONObject> rebateCards = new HashMap<>();
    private final Map<String, Double> spent = new HashMap<>();
    private final Set<String> joinedEvents = new HashSet<>();
    private long lastId;

    /** {"channels":[…], "rebates":[…], "events":[…], "banned_currencies":{"region":"currency"}} */
    public synchronized void setCatalog(String json) throws JSONException {
        catalog = new JSONObject(json);
    }

    /** A purchase Google signed is credited once; the same purchase again answers as before. */
    synchronized String commit(String openId, Map<String, String> params) throws JSONException {
        if (openId == null) return error("error_token");
        String data = params.get("purchase_data");
        if (data == null || !PlayStore.sign(data).equals(params.get("signature"))) return error("error_params");
        JSONObject purchase = new JSONObject(data);
        JSONObject item = item(purchase.getJSONArray("productIds").getString(0));
        if (item == null) return error("error_params");
        if (purchase.getInt("purchaseState") != Purchase.PurchaseState.PURCHASED) {
            return result(ResultCode.PENDING_TRANSACTION.getCode()).toString();
        }
        String token = purchase.getString("purchaseToken");
        String player = openId + "#" + params.get("server_id") + "#" + params.get("role_id");
        if (committed.containsKey(token)) {
            // a subscription stays bound to the player it was first committed for
            boolean other = !player.equals(committedFor.get(token));
            return other && item.optBoolean("is_subscription") ? result(ResultCode.ERR_SUBS_BINDING.getCode()).toString() : committed.get(token);
        }
        JSONObject resp = result(ResultCode.SUCCESS.getCode()).put("txn_id", "TXN" + (++lastId))
                .put("item_name", item.optString("name"))
                .put("app_point_amount", item.optInt("app_point_amount"));
        JSONObject rebate = find(catalog.optJSONArray("rebates"), item.optLong("rebate_id"));
        if (rebate != null) {
            long cardId = ++lastId;
            rebateCards.put(cardId, new JSONObject().put("open_id", openId).put("remaining_days", rebate.optInt("days"))
                    .put("daily_points", rebate.optInt("daily_points")));
            resp.put("rebate_card", new JSONObject().put("rebate_card_id", cardId).put("remaining_days", rebate.optInt("days")));
        }
        spent.merge(openId + params.get("currency"), Long.parseLong(params.get("price_micros")) / 1e6, Double::sum);
        committed.put(token, resp.toString());
        committedFor.put(token, player);
        return resp.toString();
    }

    /** Not eligible when the region bans paying in this currency, or the price would pass the top-up limit. */
    synchronized String eligibility(String openId, Map<String, String> params) throws JSONException {
        if (openId == null) return error("error_token");
        String currency = params.get("currency");
        JSONObject resp = result(ResultCode.SUCCESS.getCode()).put("eligibility", true);
        String limit = params.get("topup_limit");
        double total = spent.getOrDefault(openId + currency, 0d) + Long.parseLong(params.get("price_micros")) / 1e6;
        if (currency.equals(catalog.optJSONObject("banned_currencies") == null ? null
                : catalog.getJSONObject("banned_currencies").optString(params.get("region"), null))) {
            resp.put("eligibility", false).put("eligibility_reason", "local_currency_ban");
        } else if (limit != null && total > Double.parseDouble(limit)) {
            resp.put("eligibility", false).put("eligibility_reason", "topup_limit_exceeded").put("total_limit_in_local_currency", Double.parseDouble(limit));
        }
        return resp.toString();
    }

    /** Takes one day off the player's rebate card and credits that day's points. */
    synchronized String redeem(String openId, Map<String, String> params) throws JSONException {
        if (openId == null) return error("error_token");
        JSONObject card = rebateCards.get(Long.parseLong(params.getOrDefault("rebate_card_id", "0")));
        if (card == null || !openId.equals(card.getString("open_id")) || card.getInt("remaining_days") == 0) {
            return error("error_params");
        }
        card.put("remaining_days", card.getInt("remaining_days") - 1);
        return result(ResultCode.SUCCESS.getCode()).put("remaining_days", card.getInt("remaining_days"))
                .put("app_point_amount", card.getInt("daily_points")).toString();
    }

    synchronized String items() throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray channels = catalog.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONArray channelItems = channels.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < channelItems.length(); j++) {
                if (find(items, "item_id", channelItems.getJSONObject(j).getString("item_id")) == null) items.put(channelItems.get(j));
            }
        }
        return result(ResultCode.SUCCESS.getCode()).put("items", items).toString();
    }

    synchronized String channels() throws JSONException {
        return result(ResultCode.SUCCESS.getCode()).put("channels", catalog.optJSONArray("channels")).toString();
    }

    /** The options of the rebates asked for (comma-separated ids). */
    synchronized String rebates(Map<String, String> params) throws JSONException {
        JSONArray rebates = new JSONArray();
        List<String> ids = Arrays.asList(params.getOrDefault("rebate_ids", "").split(","));
        JSONArray all = catalog.optJSONArray("rebates");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject rebate = all.getJSONObject(i);
            if (ids.contains(rebate.getString("rebate_id"))) {
                rebates.put(new JSONObject().put("rebate_id", rebate.getLong("rebate_id")).put("name", rebate.getString("name")));
            }
        }
        return result(ResultCode.SUCCESS.getCode()).put("rebates", rebates).toString();
    }

    synchronized String eventConfig() throws JSONException {
        JSONArray events = new JSONArray();
        JSONArray all = catalog.optJSONArray("events");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject event = all.getJSONObject(i);
            events.put(new JSONObject().put("event_id", event.getString("event_id")).put("name", event.getString("name")));
        }
        return result(ResultCode.SUCCESS.getCode()).put("events", events).toString();
    }

    synchronized String eventInit(String openId, Map<String, String> params) throws JSONException {
        if (openId == null) return error("error_token");
        String eventId = params.get("event_id");
        if (find(catalog.optJSONArray("events"), "event_id", eventId) == null) return error("error_params");
        joinedEvents.add(openId + "#" + eventId);
        return result(ResultCode.SUCCESS.getCode()).put("event_id", eventId).toString();
    }

    synchronized String eventCancel(String openId, Map<String, String> params) throws JSONException {
        if (openId == null) return error("error_token");
        if (!joinedEvents.remove(openId + "#" + params.get("event_id"))) return error("error_params");
        return result(ResultCode.SUCCESS.getCode()).toString();
    }

    /** An event's prices, for a player who joined it. */
    synchronized String eventPricing(String openId, Map<String, String> params) throws JSONException {
        if (openId == null) return error("error_token");
        String eventId = params.get("event_id");
        if (!joinedEvents.contains(openId + "#" + eventId)) return error("error_params");
        return result(ResultCode.SUCCESS.getCode())
                .put("prices", find(catalog.getJSONArray("events"), "event_id", eventId).getJSONArray("prices")).toString();
    }

    private JSONObject item(String itemId) throws JSONException {
        return find(new JSONObject(items()).getJSONArray("items"), "item_id", itemId);
    }

    private static JSONObject find(JSONArray rebates, long rebateId) throws JSONException {
        return rebateId == 0 ? null : find(rebates, "rebate_id", String.valueOf(rebateId));
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("result", code);
    }

    private static String error(String error) throws JSONException {
        return new JSONObject().put("error", error).toString();
    }
}

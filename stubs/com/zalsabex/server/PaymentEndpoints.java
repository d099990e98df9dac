/*
 * Stand-in for the GG server's payment endpoints (part of the GG server, which cannot be had
 * here), routed on GgServer: Google Play commit and eligibility, rebate card redeem, app items,
 * rebate options, channels (v1 and v2) and the pay events. Requests are signed with the app's key
 * (checked as GgServer does). Answers come from the request and from the payment catalog that a
 * test or an example gives (channels with their items, rebate options, events, and the currency
 * each region bans, as the operator's console holds them); commits, spending, rebate cards and
 * joined events are kept in memory, and credited points go to the account's balance.
 */
package com.zalsabex.server;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.zalsabex.sdk.networking.ResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentEndpoints {
    private final GgServer server;
    private volatile JSONObject catalog = new JSONObject();
    /** purchase token -> the commit's answer, and the player ("open id#server#role") it was for */
    private final Map<String, String> committed = new ConcurrentHashMap<>();
    private final Map<String, String> committedFor = new ConcurrentHashMap<>();
    private final Map<Long, JSONObject> rebateCards = new ConcurrentHashMap<>();
    /** "open id currency" -> the amount paid */
    private final Map<String, Double> spent = new ConcurrentHashMap<>();
    private final Set<String> joinedEvents = ConcurrentHashMap.newKeySet();
    private final AtomicLong lastId = new AtomicLong();

    PaymentEndpoints(GgServer server) {
        this.server = server;
        server.route("/pay/google/commit", this::commit);
        server.route("/pay/google/eligibility", this::eligibility);
        server.route("/pay/rebate/redeem", this::redeem);
        server.route("/pay/app/items", r -> appAnswer(r).put("items", items()));
        server.route("/pay/rebate/options", this::rebates);
        server.route("/pay/v1/channels/get", r -> appAnswer(r).put("channels", catalog.optJSONArray("channels")));
        server.route("/pay/v2/channels/get", r -> appAnswer(r).put("channels", catalog.optJSONArray("channels")));
        server.route("/pay/event/config", this::eventConfig);
        server.route("/pay/event/init", this::eventInit);
        server.route("/pay/event/cancel", this::eventCancel);
        server.route("/pay/event/pricing", this::eventPricing);
    }

    /** {"channels":[{"channel_id","name","items":[{"item_id","name","price_code","app_point_amount","rebate_id","is_subscription"}]}],
     *  "rebates":[{"rebate_id","name","days","daily_points"}], "events":[{"event_id","name","prices":[…]}],
     *  "banned_currencies":{"region":"currency"}} */
    public void setCatalog(String json) throws JSONException {
        catalog = new JSONObject(json);
    }

    /** A purchase that Google signed is credited once; the same purchase again answers as before. */
    private synchronized JSONObject commit(GgServer.Request r) throws Exception {
        String openId = player(r);
        String data = r.require("purchase_data");
        if (!PlayStore.sign(data).equals(r.param("signature"))) throw GgServer.error("error_params");
        JSONObject purchase = new JSONObject(data);
        JSONObject item = find(items(), "item_id", purchase.getJSONArray("productIds").getString(0));
        if (item == null) throw GgServer.error("error_params");
        if (purchase.getInt("purchaseState") != Purchase.PurchaseState.PURCHASED) return answer(ResultCode.PENDING_TRANSACTION);
        String token = purchase.getString("purchaseToken");
        String player = openId + "#" + r.require("server_id") + "#" + r.require("role_id");
        if (committed.containsKey(token)) {
            // a subscription stays bound to the player it was first committed for
            boolean other = !player.equals(committedFor.get(token));
            return other && item.optBoolean("is_subscription") ? answer(ResultCode.ERR_SUBS_BINDING) : new JSONObject(committed.get(token));
        }
        JSONObject answer = answer(ResultCode.SUCCESS).put("txn_id", "TXN" + lastId.incrementAndGet())
                .put("item_name", item.optString("name")).put("app_point_amount", item.optInt("app_point_amount"));
        JSONObject rebate = item.optLong("rebate_id") == 0 ? null : find(catalog.optJSONArray("rebates"), "rebate_id", item.getString("rebate_id"));
        if (rebate != null) {
            long cardId = lastId.incrementAndGet();
            rebateCards.put(cardId, new JSONObject().put("open_id", openId).put("remaining_days", rebate.optInt("days"))
                    .put("daily_points", rebate.optInt("daily_points")));
            answer.put("rebate_card", new JSONObject().put("rebate_card_id", cardId).put("remaining_days", rebate.optInt("days")));
        }
        spent.merge(openId + " " + r.param("currency"), Long.parseLong(r.require("price_micros")) / 1e6, Double::sum);
        server.addPoints(server.account(r, "access_token").uid, item.optInt("app_point_amount"));
        committed.put(token, answer.toString());
        committedFor.put(token, player);
        return answer;
    }

    /** Not eligible when the region bans paying in this currency, or the price would pass the top-up limit. */
    private JSONObject eligibility(GgServer.Request r) throws Exception {
        String openId = player(r);
        String currency = r.require("currency");
        JSONObject answer = answer(ResultCode.SUCCESS).put("eligibility", true);
        JSONObject banned = catalog.optJSONObject("banned_currencies");
        double total = spent.getOrDefault(openId + " " + currency, 0d) + Long.parseLong(r.require("price_micros")) / 1e6;
        if (banned != null && currency.equals(banned.optString(r.require("region")))) {
            answer.put("eligibility", false).put("eligibility_reason", "local_currency_ban");
        } else if (r.param("topup_limit") != null && total > Double.parseDouble(r.param("topup_limit"))) {
            answer.put("eligibility", false).put("eligibility_reason", "topup_limit_exceeded")
                    .put("total_limit_in_local_currency", Double.parseDouble(r.param("topup_limit")));
        }
        return answer;
    }

    /** Takes one day off the player's rebate card and credits that day's points. */
    private synchronized JSONObject redeem(GgServer.Request r) throws Exception {
        String openId = player(r);
        JSONObject card = rebateCards.get(Long.parseLong(r.require("rebate_card_id")));
        if (card == null || !openId.equals(card.getString("open_id")) || card.getInt("remaining_days") == 0) {
            throw GgServer.error("error_params");
        }
        card.put("remaining_days", card.getInt("remaining_days") - 1);
        server.addPoints(server.account(r, "access_token").uid, card.getInt("daily_points"));
        return answer(ResultCode.SUCCESS).put("rebate_card_id", r.param("rebate_card_id"))
                .put("remaining_days", card.getInt("remaining_days")).put("app_point_amount", card.getInt("daily_points"));
    }

    /** The options of the rebates asked for (comma-separated ids), for a signed-in player. */
    private JSONObject rebates(GgServer.Request r) throws Exception {
        player(r);
        List<String> ids = Arrays.asList(r.require("rebate_ids").split(","));
        JSONArray rebates = new JSONArray();
        JSONArray all = catalog.optJSONArray("rebates");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject rebate = all.getJSONObject(i);
            if (ids.contains(rebate.getString("rebate_id"))) {
                rebates.put(new JSONObject().put("rebate_id", rebate.getLong("rebate_id")).put("name", rebate.getString("name")));
            }
        }
        return answer(ResultCode.SUCCESS).put("rebates", rebates);
    }

    private JSONObject eventConfig(GgServer.Request r) throws Exception {
        JSONArray events = new JSONArray();
        JSONArray all = catalog.optJSONArray("events");
        for (int i = 0; all != null && i < all.length(); i++) {
            events.put(new JSONObject().put("event_id", all.getJSONObject(i).getString("event_id"))
                    .put("name", all.getJSONObject(i).getString("name")));
        }
        return appAnswer(r).put("events", events);
    }

    private JSONObject eventInit(GgServer.Request r) throws Exception {
        String openId = player(r);
        String eventId = r.require("event_id");
        if (find(catalog.optJSONArray("events"), "event_id", eventId) == null) throw GgServer.error("error_params");
        joinedEvents.add(openId + "#" + eventId);
        return answer(ResultCode.SUCCESS).put("event_id", eventId);
    }

    private JSONObject eventCancel(GgServer.Request r) throws Exception {
        if (!joinedEvents.remove(player(r) + "#" + r.require("event_id"))) throw GgServer.error("error_params");
        return answer(ResultCode.SUCCESS);
    }

    /** An event's prices, for a player who joined it. */
    private JSONObject eventPricing(GgServer.Request r) throws Exception {
        String eventId = r.require("event_id");
        if (!joinedEvents.contains(player(r) + "#" + eventId)) throw GgServer.error("error_params");
        return answer(ResultCode.SUCCESS).put("prices", find(catalog.getJSONArray("events"), "event_id", eventId).getJSONArray("prices"));
    }

    /** The open id of the token's player, once the request is found signed with the token's app key. */
    private String player(GgServer.Request r) throws Exception {
        GgServer.Grant grant = server.grant(r, "access_token");
        server.signed(r, grant.appId);
        return server.openId(grant.appId, grant.uid);
    }

    /** A success answer to a request signed by the registered app it names. */
    private JSONObject appAnswer(GgServer.Request r) throws Exception {
        server.signed(r, server.app(r, "app_id"));
        return answer(ResultCode.SUCCESS);
    }

    /** Every item of every channel, once each. */
    private JSONArray items() throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray channels = catalog.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONArray channelItems = channels.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < channelItems.length(); j++) {
                if (find(items, "item_id", channelItems.getJSONObject(j).getString("item_id")) == null) items.put(channelItems.get(j));
            }
        }
        return items;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject answer(ResultCode code) throws JSONException {
        return new JSONObject().put("result", code.getCode());
    }
}

package com.ixtefen.pay.android.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The payment channels the server offers for an app, each with its denominations (the items on
 * sale), as the channels endpoints send them.
 */
public class GGPayment {

    public static class PaymentChannel implements Serializable {
        @SerializedName("channel_id")
        public String channelId;
        @SerializedName("name")
        public String name;
        @SerializedName("items")
        private List<Denomination> items;

        public List<Denomination> getItems() {
            return items;
        }

        public void setItems(List<Denomination> items) {
            this.items = items;
        }

        /** The denomination sold under this product id, or null. */
        public Denomination getDenomination(String productId) {
            if (items != null) {
                for (Denomination item : items) {
                    if (productId.equals(item.itemId)) return item;
                }
            }
            return null;
        }
    }

    public static class Denomination implements Serializable {
        /** The store's product id. */
        @SerializedName("item_id")
        public String itemId;
        @SerializedName("name")
        private String name;
        /** Currency code of the price the player was shown. */
        @SerializedName("price_code")
        public String priceCode;
        @SerializedName("rebate_id")
        private long rebateId;
        @SerializedName("is_subscription")
        private boolean subscription;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getRebateId() {
            return rebateId;
        }

        public boolean isSubscription() {
            return subscription;
        }
    }
}

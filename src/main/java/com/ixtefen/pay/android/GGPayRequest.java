package com.ixtefen.pay.android;

import com.ixtefen.pay.android.data.GGPayment;

import java.io.Serializable;

/** What the game asks to pay for: the client's payment request and the denomination chosen. */
public class GGPayRequest implements Serializable {
    private final ClientPaymentRequest clientPaymentRequest;
    private final GGPayment.Denomination chosenDenomination;

    public GGPayRequest(ClientPaymentRequest clientPaymentRequest, GGPayment.Denomination chosenDenomination) {
        this.clientPaymentRequest = clientPaymentRequest;
        this.chosenDenomination = chosenDenomination;
    }

    public ClientPaymentRequest getClientPaymentRequest() {
        return clientPaymentRequest;
    }

    public GGPayment.Denomination getChosenDenomination() {
        return chosenDenomination;
    }

    public static class ClientPaymentRequest implements Serializable {
        public String region;
        /** The player's top-up limit, or null when none applies. */
        public Integer topupLimit;
        public boolean offerPersonalized;
        /** 0: normal items only; -1: every item, rebate items named by their rebate; else that rebate. */
        public long rebateId;
        public int apiVersion;
        public int appServerId;
        public int roleId;
        public String locale;

        public String getRegion() {
            return region;
        }

        public Integer getTopupLimit() {
            return topupLimit;
        }

        public boolean isOfferPersonalized() {
            return offerPersonalized;
        }

        public long getRebateId() {
            return rebateId;
        }

        public int getApiVersion() {
            return apiVersion;
        }

        public int getAppServerId() {
            return appServerId;
        }

        public int getRoleId() {
            return roleId;
        }

        public String getLocale() {
            return locale;
        }
    }
}

package com.ixtefen.pay.android.helper;

import com.ixtefen.pay.android.data.GGPayment;

import java.util.ArrayList;
import java.util.List;

/** Filters for the channel lists the channels endpoints send. */
public class NetworkUtils {

    /** Keeps the channels that have items to sell. */
    public static List<GGPayment.PaymentChannel> filterChannels(List<GGPayment.PaymentChannel> channels) {
        List<GGPayment.PaymentChannel> result = new ArrayList<>();
        if (channels == null) return result;
        for (GGPayment.PaymentChannel channel : channels) {
            if (channel.getItems() != null && !channel.getItems().isEmpty()) result.add(channel);
        }
        return result;
    }

    /** Keeps only the normal items (those without a rebate), then the channels that still have items. */
    public static List<GGPayment.PaymentChannel> filterNormalPaymentChannelList(List<GGPayment.PaymentChannel> channels) {
        if (channels == null) return new ArrayList<>();
        for (GGPayment.PaymentChannel channel : channels) {
            List<GGPayment.Denomination> normal = new ArrayList<>();
            if (channel.getItems() != null) {
                for (GGPayment.Denomination item : channel.getItems()) {
                    if (item.getRebateId() == 0) normal.add(item);
                }
            }
            channel.setItems(normal);
        }
        return filterChannels(channels);
    }
}

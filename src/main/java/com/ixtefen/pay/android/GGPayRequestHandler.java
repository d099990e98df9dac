package com.ixtefen.pay.android;

import android.app.Activity;
import android.content.Context;

import bolts.Task;

import com.zalsabex.sdk.data.Result;
import com.ixtefen.pay.android.data.GGPayment;

import java.io.Serializable;

/**
 * A payment channel's handler: the GG pay flow picks the channel, hands the handler the channel's
 * denominations and starts the payment through it.
 */
public abstract class GGPayRequestHandler implements Serializable {
    private GGPayment.PaymentChannel paymentChannel;

    /** Pays for the product; the task's result tells how the payment ended. */
    abstract Task<Result> startPay(Activity activity, GGPayRequest request, String productId);

    /** Releases what the handler holds; a payment still running is cancelled. */
    abstract void onDestroy();

    public abstract int getImageResId();

    public abstract String getDisplayName(Context context);

    /** The channel this handler pays through, with its denominations, or null. */
    public GGPayment.PaymentChannel getPaymentChannel() {
        return paymentChannel;
    }

    public void setPaymentChannel(GGPayment.PaymentChannel paymentChannel) {
        this.paymentChannel = paymentChannel;
    }
}

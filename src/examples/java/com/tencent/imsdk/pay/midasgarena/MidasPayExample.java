/*
 * Drives a pay plugin through the IMPayBase host interface in Robolectric. It first sets a game id
 * and a logged-in result, then builds MidasGarenaPayHelper and registers three listeners that
 * print each callback. After setting env and screen type, it calls prepare, getMp, getSkuDetails
 * and pay with one request. It then calls getProductExtend and payExtend with a goods request
 * built from the same values. The login state and listeners are in place before any pay call, so
 * callbacks from those calls have somewhere to go.
 */
package com.tencent.imsdk.pay.midasgarena;

import android.app.Activity;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.api.IMSDKApi;
import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.base.IMPayBase;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The IMSDK pay host's part: creates the Midas Garena plugin, sets its listeners, prepares, asks for products and pays. */
@RunWith(RobolectricTestRunner.class)
public class MidasPayExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMConfig.setGameId(123);
        // The login result is filled in place through getLoginResult() (retCode 1, open id and
        // channel) before the helper is created.
        IMSDKApi.Login.getLoginResult().retCode = 1;
        IMSDKApi.Login.getLoginResult().openId = "player1";
        IMSDKApi.Login.getLoginResult().channel = "facebook";

        IMPayBase pay = new MidasGarenaPayHelper();
        pay.init(activity, "midasgarena");
        // Each listener prints with its own prefix (listener, listener2 or extend), so the output
        // shows which listener received each callback.
        pay.setPayListener(new IMPayListener() {
            public void onGetMpCallBack(IMPayResponseInfo r) { System.out.println("listener mp: " + r.resultCode + " " + r.resultMsg); }
            public void onGetSkuCallBack(IMPayResponseInfo r) { System.out.println("listener sku: " + r.resultCode + " " + r.resultMsg); }
            public void onPayCallBack(IMPayResponseInfo r) { System.out.println("listener pay: " + r.resultCode + " " + r.resultMsg); }
            public void onLoginExpiry() { System.out.println("listener login expiry"); }
        });
        pay.setPayListener2(new IMPayListener2() {
            public void onPayCallBack(IMPayResponseInfo r) { System.out.println("listener2 pay: " + r.resultCode + " " + r.resultMsg); }
            public void onLoginExpiry() { System.out.println("listener2 login expiry"); }
        });
        pay.setPayExtendListener(new IMPayExtendListener() {
            public void onGetMpCallBack(Object r) { System.out.println("extend mp: " + json(r)); }
            public void onGetProductCallBack(int code, String msg, List<Object> list) { System.out.println("extend products: " + code + " " + msg); }
            public void onPayCallBack(Object r) { System.out.println("extend pay: " + json(r)); }
            public void onLoginExpiry() { System.out.println("extend login expiry"); }
        });
        pay.setEnv("test");
        pay.setScreenType(true);

        // getPF is called with four empty strings, and its result is reused as pf in both requests
        // below.
        String pf = pay.getPF("", "", "", "");
        System.out.println("pf: " + pf);
        IMPayRequestInfo info = new IMPayRequestInfo();
        info.appId = "1450000001";
        info.openId = "player1";
        info.openKey = "session-key";
        info.zoneId = "1";
        info.pf = pf;
        info.resId = "midas_currency_icon";
        // productID carries two product ids joined by a comma in one string.
        info.productID = "diamond_60,diamond_300";
        pay.prepare(info);
        pay.getMp(info);
        pay.getSkuDetails(info);
        pay.pay(info);

        // The extend request copies offerId, openId, openKey and resId from info and takes pf from
        // getPF, with its own channel, product and buy type.
        GarenaPayInfo.IMMidasPayRequestInfo goods = new GarenaPayInfo.IMMidasPayRequestInfo();
        goods.offerId = info.appId;
        goods.openId = info.openId;
        goods.openKey = info.openKey;
        goods.pf = pf;
        goods.resId = info.resId;
        goods.payChannel = "os_garena";
        goods.productid = "skin_01";
        goods.buyGameOrGoodsOrMonth = "Goods";
        // getProductExtend takes a List<Object>, so the goods request is wrapped in a one-element
        // list.
        pay.getProductExtend(Collections.<Object>singletonList(goods));
        pay.payExtend(goods);
    }

    /**
     * Casts the callback object to IMMidasPayResponseInfo and renders it as JSON; a null or other
     * type, or any error from toJSONString, is printed as the exception's toString instead of
     * failing the run.
     */
    private static String json(Object response) {
        try {
            return ((GarenaPayInfo.IMMidasPayResponseInfo) response).toJSONString();
        } catch (Exception e) {
            return e.toString();
        }
    }
}

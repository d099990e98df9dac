/*
 * Tests MidasGarenaPayHelper, through IMPayBase, against the APMidasPayAPI singleton. The
 * singleton's recorded fields (initRequest, lastRequest, env, screenType and others) show what the
 * helper sent. setUp resets those fields and the shared login result, inits a helper on a fresh
 * activity and registers three listeners. Each listener appends a tagged line to calls, so every
 * test can check both which listener answered and in what order. Requests come as IMPayRequestInfo
 * on the plain methods, as GarenaPayInfo.IMMidasPayRequestInfo on the Extend methods, or as JSON
 * on the realXxxExtend methods.
 */
package com.tencent.imsdk.pay.midasgarena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixtefen.game.kgtw.R;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.api.IMSDKApi;
import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.base.IMPayBase;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.api.APMidasResponse;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.api.request.APMidasGoodsRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MidasGarenaPayHelperTest {
    private final APMidasPayAPI midas = APMidasPayAPI.singleton();
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private IMPayBase helper;

    @Before
    public void setUp() {
        // The API object is one shared instance, so its recorded requests and queued pay response
        // would otherwise leak from the previous test.
        midas.initRequest = null;
        midas.lastRequest = null;
        midas.setNextPayResponse(null);
        // The login result is shared too. Its retCode and channel choose the channel code in
        // getPF.
        IMLoginResult login = IMSDKApi.Login.getLoginResult();
        login.retCode = 0;
        login.openId = null;
        login.channel = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new MidasGarenaPayHelper();
        helper.init(activity, "midasgarena");
        // Each listener writes its own prefix, so one list shows which path answered: mp, sku, pay
        // and expiry, pay2 and expiry2, and the ext lines.
        helper.setPayListener(new IMPayListener() {
            public void onGetMpCallBack(IMPayResponseInfo r) { calls.add("mp " + r.resultCode + " " + r.resultMsg); }
            public void onGetSkuCallBack(IMPayResponseInfo r) { calls.add("sku " + r.resultCode + " " + r.resultMsg); }
            public void onPayCallBack(IMPayResponseInfo r) { calls.add("pay " + r.resultCode + " " + r.billno); }
            public void onLoginExpiry() { calls.add("expiry"); }
        });
        helper.setPayListener2(new IMPayListener2() {
            public void onPayCallBack(IMPayResponseInfo r) { calls.add("pay2 " + r.resultCode + " " + r.billno); }
            public void onLoginExpiry() { calls.add("expiry2"); }
        });
        helper.setPayExtendListener(new IMPayExtendListener() {
            public void onGetMpCallBack(Object r) { calls.add("extMp " + ((GarenaPayInfo.IMMidasPayResponseInfo) r).resultMsg); }
            public void onGetProductCallBack(int code, String msg, List<Object> list) { calls.add("extProduct " + code + " " + msg + " " + list.size()); }
            public void onPayCallBack(Object r) { calls.add("extPay " + ((GarenaPayInfo.IMMidasPayResponseInfo) r).resultCode); }
            public void onLoginExpiry() { calls.add("extExpiry"); }
        });
    }

    /**
     * The two request builders use different ids (offer1 against offer2, open1 against open2), so
     * the tests can tell which one reached initRequest.
     */
    private static IMPayRequestInfo request(String productId, String extend) {
        IMPayRequestInfo info = new IMPayRequestInfo();
        info.appId = "offer1";
        info.openId = "open1";
        info.openKey = "key1";
        info.resId = "midas_currency_icon";
        info.productID = productId;
        info.extend = extend;
        return info;
    }

    /**
     * kind goes into buyGameOrGoodsOrMonth, which picks the request class in pay.
     */
    private static GarenaPayInfo.IMMidasPayRequestInfo midasRequest(String productId, String kind) {
        GarenaPayInfo.IMMidasPayRequestInfo info = new GarenaPayInfo.IMMidasPayRequestInfo();
        info.offerId = "offer2";
        info.openId = "open2";
        info.openKey = "key2";
        info.resId = "midas_currency_icon";
        info.productid = productId;
        info.buyGameOrGoodsOrMonth = kind;
        return info;
    }

    @Test
    public void settingsReachMidas() {
        helper.setDebugLog(true);
        helper.setEnv("test");
        helper.setReleaseIDC("sg");
        // setScreenType inverts the flag: false gives 1 and true gives 0.
        helper.setScreenType(false);
        assertTrue(midas.logEnable);
        assertEquals("test", midas.env);
        assertEquals("sg", midas.releaseIDC);
        assertEquals(1, midas.screenType);
        helper.setScreenType(true);
        assertEquals(0, midas.screenType);
    }

    @Test
    public void prepareInitialisesMidasWithTheRequestIds() {
        new MidasGarenaPayHelper().prepare(request("p1", null));
        assertNull("no init, no activity", midas.initRequest);
        // prepare fills the init request with appId as offerId and with openKey. prepareExtend
        // then replaces it with the extend request's ids.
        helper.prepare(request("p1", null));
        assertEquals("offer1", midas.initRequest.offerId);
        assertEquals("key1", midas.initRequest.openKey);
        helper.prepareExtend(midasRequest("p2", null));
        assertEquals("offer2", midas.initRequest.offerId);
        assertEquals("open2", midas.initRequest.openId);
    }

    @Test
    public void getMpOutcomesGoToTheirListener() {
        // Trace: before prepare, getMp answers -1 "Midas is not initialised". After prepare it
        // answers 1 with the mp JSON. getMpExtend answers on the extend listener only. Once the
        // activity finishes, getMp and realGetMpExtend each answer their own stop message.
        helper.getMp(request("p1", null));
        helper.prepare(request("p1", null));
        helper.getMp(request("p1", null));
        helper.getMpExtend(midasRequest("p2", null));
        activity.finish();
        helper.getMp(request("p1", null));
        helper.realGetMpExtend("{}");
        // The plain mp answer carries pay_channel os_Garena, while the extend one, with no
        // payChannel set, has none.
        assertEquals(Arrays.asList("mp -1 Midas is not initialised",
                "mp 1 {\"ret\":0,\"pay_channel\":\"os_Garena\",\"product_list\":[{\"productid\":\"p1\"}]}",
                "extMp {\"ret\":0,\"product_list\":[{\"productid\":\"p2\"}]}",
                "mp -1 Stop null to get mp data", "extMp stop pull to get mp data"), calls);
    }

    @Test
    public void productListIsPassedOnAndBadRequestsAnswered() throws Exception {
        // A prepare without a product id is still enough to init. getSkuDetails then turns "p1,p2"
        // into a two-item product list.
        helper.prepare(request(null, null));
        // Each sku answer reaches both the plain listener and onGetProductCallBack, and the list
        // size is 1 in every extProduct line, failures included.
        helper.getSkuDetails(request("p1,p2", null));
        // No product id gives -1 "sku result is null" on both listeners.
        helper.getSkuDetails(request(null, null));
        helper.getProductExtend(Collections.<Object>singletonList(midasRequest("p3", null)));
        helper.realGetProductExtend(Collections.singletonList(midasRequest("p4", null).toJSONString()));
        // An empty list and a list holding null are refused on the extend listener only, with
        // messages naming MidasFeiliu. The JSON path gives the matching refusals, without that
        // prefix, for two entries and for an empty string.
        helper.getProductExtend(new ArrayList<Object>());
        helper.getProductExtend(Collections.singletonList(null));
        helper.realGetProductExtend(Arrays.asList("{}", "{}"));
        helper.realGetProductExtend(Collections.singletonList(""));
        String list = "[{\"productid\":\"p1\"},{\"productid\":\"p2\"}]";
        assertEquals(Arrays.asList("sku 1 " + list, "extProduct 1 " + list + " 1",
                "sku -1 sku result is null", "extProduct -1 sku result is null 1",
                "sku 1 [{\"productid\":\"p3\"}]", "extProduct 1 [{\"productid\":\"p3\"}] 1",
                "sku 1 [{\"productid\":\"p4\"}]", "extProduct 1 [{\"productid\":\"p4\"}] 1",
                "extProduct -1 MidasFeiliu getProductExtend need one IMMidasPayRequestInfo 1",
                "extProduct -1 MidasFeiliu getProductExtend fail,IMMidasPayRequestInfo is null 1",
                "extProduct -1 getProductExtend need one IMMidasPayRequestInfo 1",
                "extProduct -1 getProductExtend fail,IMMidasPayRequestInfo is null 1"), calls);
    }

    @Test
    public void payResultsReachEachListenerOfItsPath() {
        helper.prepare(request("p1", null));
        // With no queued response, pay answers 2 with a null billno on both pay listeners.
        helper.pay(request("p1", null));
        APMidasResponse paid = new APMidasResponse();
        paid.resultCode = APMidasResponse.PAYRESULT_SUCC;
        paid.billno = "bill1";
        // A queued PAYRESULT_SUCC response gives 0 and its bill number.
        midas.setNextPayResponse(paid);
        helper.pay(request("p1", null));
        IMPayRequestInfo noLogin = request("p1", null);
        // An empty openKey makes pay answer with login expiry on both listeners rather than with a
        // pay result.
        noLogin.openKey = "";
        helper.pay(noLogin);
        // buyGameOrGoodsOrMonth picks the request class: "goods" gives APMidasGoodsRequest and
        // "Month" gives APMidasGameRequest. Both answer 2 on the extend listener.
        helper.payExtend(midasRequest("p2", "goods"));
        assertTrue(midas.lastRequest instanceof APMidasGoodsRequest);
        helper.payExtend(midasRequest("p2", "Month"));
        assertTrue(midas.lastRequest instanceof APMidasGameRequest);
        // With only openId set, the JSON request ends in login expiry on the extend listener.
        helper.realPayExtend("{\"openId\":\"open3\"}");
        assertEquals(Arrays.asList("pay 2 null", "pay2 2 null", "pay 0 bill1", "pay2 0 bill1",
                "expiry", "expiry2", "extPay 2", "extPay 2", "extExpiry"), calls);
    }

    @Test
    public void channelFilterAndDrawableReachTheRequest() throws Exception {
        helper.getMp(request("p1", null));
        // With no extend, the channel filter defaults to os_Garena. showChannel ALL clears it to
        // an empty string, OS_GARENA is lowercased, and another value falls back to the default.
        assertEquals("os_Garena", midas.lastRequest.mpInfo.payChannel);
        assertEquals("p1", midas.lastRequest.mpInfo.productid);
        // resId names a drawable, which is looked up to its resource id. An unknown name gives 0.
        assertEquals(R.drawable.midas_currency_icon, midas.lastRequest.resId);
        helper.getMp(request("p1", "{\"showChannel\":\"ALL\"}"));
        assertEquals("", midas.lastRequest.mpInfo.payChannel);
        helper.getMp(request("p1", "{\"showChannel\":\"OS_GARENA\"}"));
        assertEquals("os_garena", midas.lastRequest.mpInfo.payChannel);
        helper.getMp(request("p1", "{\"showChannel\":\"other\"}"));
        assertEquals("os_Garena", midas.lastRequest.mpInfo.payChannel);
        IMPayRequestInfo icon = request("p1", null);
        icon.resId = "no_such_icon";
        helper.getMp(icon);
        assertEquals(0, midas.lastRequest.resId);
        GarenaPayInfo.IMMidasPayRequestInfo all = midasRequest("p2", null);
        // On the extend JSON path a payChannel of All also clears the filter, and the drawable
        // name resolves the same way.
        all.payChannel = "All";
        helper.realGetMpExtend(all.toJSONString());
        assertEquals("", midas.lastRequest.mpInfo.payChannel);
        assertEquals(R.drawable.midas_currency_icon, midas.lastRequest.resId);
        // On realPayExtend, os_other is passed through as it is.
        all.payChannel = "os_other";
        helper.realPayExtend(all.toJSONString());
        assertEquals("os_other", midas.lastRequest.mpInfo.payChannel);
    }

    @Test
    public void pfCarriesTheLoginTypeCode() {
        // Trace with retCode 0: the channel code is GU, and empty arguments fall back to 2001,
        // 2011, 1000000 and AppCode. The call getPF("reg", "setup", "code", "open9") shows the
        // order of fields: first argument, second argument, channel code, game id 123, fourth
        // argument, third argument.
        IMConfig.setGameId(123);
        assertEquals("IEG_iTOP-2001-android-2011-GU-123-1000000-AppCode", helper.getPF("", "", "", ""));
        IMLoginResult login = IMSDKApi.Login.getLoginResult();
        // With retCode 1 the channel name picks the code. facebook gives FB and WeChat gives WX.
        // Twitter is used as it is, and an empty name gives UnknowChannel.
        login.retCode = 1;
        login.channel = "facebook";
        // A null second argument falls back to 2011 just like an empty one.
        assertEquals("IEG_iTOP-2001-android-2011-FB-123-1000000-AppCode", helper.getPF("", null, "", ""));
        login.channel = "WeChat";
        assertEquals("IEG_iTOP-reg-android-setup-WX-123-open9-code", helper.getPF("reg", "setup", "code", "open9"));
        login.channel = "Twitter";
        assertEquals("IEG_iTOP-2001-android-2011-Twitter-123-1000000-AppCode", helper.getPF("", "", "", ""));
        login.channel = "";
        assertEquals("IEG_iTOP-2001-android-2011-UnknowChannel-123-1000000-AppCode", helper.getPF("", "", "", ""));
    }

    @Test
    public void disposeRestoreAndActivityResultChangeNothing() {
        helper.prepare(request("p1", null));
        // After dispose and restorePay, getMp still answers 1, so the helper stays prepared.
        // prepare itself adds no line, which is why calls ends with exactly one entry.
        helper.dispose();
        helper.restorePay("midasgarena");
        // handleActivityResult returns false, leaving the activity result to other handlers.
        assertFalse(helper.handleActivityResult(1, Activity.RESULT_OK, new Intent()));
        helper.getMp(request("p1", null));
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("mp 1 "));
    }
}

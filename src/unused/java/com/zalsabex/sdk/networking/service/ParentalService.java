/*
 * Wraps the mobile-number binding flow: requesting an SMS one-time code, verifying it, updating or
 * unbinding the number, and reading the bound number. The four POST calls send form bodies through
 * makePostRequest with the app ID as an integer, while the lookup is a GET with the app ID as a
 * string. Each reply goes through parse, which reduces any unreadable body to one GGException code
 * before the typed response is built from the JSON.
 */
package com.zalsabex.sdk.networking.service;

import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.networking.SimpleNetworkClient;
import com.zalsabex.sdk.networking.model.BoundMobileNumberResponse;
import com.zalsabex.sdk.networking.model.GetOTPResponse;
import com.zalsabex.sdk.networking.model.UnBindMobileNumberResponse;
import com.zalsabex.sdk.networking.model.UpdateMobileNumberResponse;
import com.zalsabex.sdk.networking.model.VerifyOTPResponse;
import com.ixtefen.pay.android.GGErrorCode;
import com.ixtefen.pay.android.exception.GGException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ParentalService {
  /**
   * Only this call passes skipRetry as true; the three calls that send an SMS code pass false.
   */
  public static GetOTPResponse requestBindInfoOTP(AuthToken authToken, String mobileNumber, String countryCode) throws Exception {
    String url = SDKConstants.getBindInfoOTPUrl();
    // The map is Object-valued so that app_id can go in as an int from getAppIdInt.
    HashMap<String, Object> params = new HashMap<>();
    params.put("access_token",authToken.getAuthToken());
    params.put("mobile_no", mobileNumber);
    params.put("region", countryCode);
    params.put("app_id", GGPlatform.getAppIdInt());
    return GetOTPResponse.parse(makePostRequest(url, params, true));
  }

  public static VerifyOTPResponse verifyBindInfoOTP(AuthToken authToken, String mobileNumber, String smsOtp) throws Exception {
    String url = SDKConstants.getBindInfoVerifyOTPUrl();
    HashMap<String, Object> params = new HashMap<>();
    params.put("access_token",authToken.getAuthToken());
    params.put("mobile_no", mobileNumber);
    params.put("sms_otp", smsOtp);
    params.put("app_id",GGPlatform.getAppIdInt());
    return VerifyOTPResponse.parse(makePostRequest(url, params, false));
  }


  public static UpdateMobileNumberResponse updatePhoneNum(AuthToken authToken, String mobileNumber, String smsOtp) throws Exception {
    String url = SDKConstants.getUpdatePhoneNumUrl();
    HashMap<String, Object> params = new HashMap<>();
    params.put("access_token",authToken.getAuthToken());
    params.put("mobile_no", mobileNumber);
    params.put("sms_otp", smsOtp);
    params.put("app_id",GGPlatform.getAppIdInt());
    return UpdateMobileNumberResponse.parse(makePostRequest(url, params, false));
  }

  public static UnBindMobileNumberResponse unBindPhoneNum(AuthToken authToken, String mobileNumber, String smsOtp) throws Exception {
    String url = SDKConstants.getUnBindPhoneNumUrl();
    HashMap<String, Object> params = new HashMap<>();
    params.put("access_token",authToken.getAuthToken());
    params.put("mobile_no", mobileNumber);
    params.put("sms_otp", smsOtp);
    params.put("app_id",GGPlatform.getAppIdInt());
    return UnBindMobileNumberResponse.parse(makePostRequest(url, params, false));
  }

  public static BoundMobileNumberResponse retrieveBoundPhoneNumber(AuthToken authToken) throws Exception {
    String url = SDKConstants.getRetrieveBoundPhoneNumURL();
    HashMap<String, String> qs = new HashMap<>();
    qs.put("access_token",authToken.getAuthToken());
    qs.put("app_id",GGPlatform.getAppId());
    // Query values must be strings here, so app_id comes from getAppId rather than getAppIdInt.
    JSONObject response = parse(SimpleNetworkClient.getInstance().makeGetRequest(url, qs, false, null, false));
    return new BoundMobileNumberResponse(response);
  }

  /**
   * Sends params as a form body, passes skipRetry through unchanged and hands the reply string to
   * parse.
   */
  private static JSONObject makePostRequest(String url, Map<String, Object> params, boolean skipRetry) throws Exception {
    String response = SimpleNetworkClient.getInstance().makePostRequest(url,null, params, false, null, null, skipRetry, SimpleNetworkClient.RequestBodyFormat.FORM);
    return parse(response);
  }

  /**
   * Any exception from the JSONObject constructor becomes GGException with
   * NETWORK_RESPONSE_PARSE_FAIL, so callers see one code for every unreadable body and lose the
   * original cause.
   */
  private static JSONObject parse(String response) throws GGException {
    try {
      return new JSONObject(response);
    } catch (Exception err) {
      throw new GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL);
    }
  }
}

/*
 * Sends signed requests to the payment backend and turns their JSON replies into typed response
 * objects. Most methods follow one pattern: a Bolts background task builds an HttpRequestTask for
 * GET or POST and signs it with the current session's application key from getSignatureKey. It
 * runs the request synchronously, then a continuation on the background executor either parses the
 * reply or faults the task. getProductItems adds a second stage that filters payment channels and,
 * in one rebate mode, makes a nested rebate-options request to rename items.
 */
package com.zalsabex.sdk.networking.service;

import android.content.Context;

import bolts.Task;

import com.android.billingclient.api.Purchase;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.networking.HttpRequestTask;
import com.zalsabex.sdk.networking.HttpRequestTask.RequestType;
import com.zalsabex.sdk.networking.HttpRequestTask.StringCallback;
import com.zalsabex.sdk.networking.model.AppItemsResp;
import com.zalsabex.sdk.networking.model.ChannelsResp;
import com.zalsabex.sdk.networking.model.CommitReq;
import com.zalsabex.sdk.networking.model.CommitResp;
import com.zalsabex.sdk.networking.model.EventCancelResp;
import com.zalsabex.sdk.networking.model.EventInitResp;
import com.zalsabex.sdk.networking.model.EventPricingResp;
import com.zalsabex.sdk.networking.model.LessIsMoreEventsResp;
import com.zalsabex.sdk.networking.model.PaymentEligibility;
import com.zalsabex.sdk.networking.model.RebatesResp;
import com.ixtefen.pay.android.GGErrorCode;
import com.ixtefen.pay.android.GGPayRequest;
import com.ixtefen.pay.android.Product;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.data.GGRebateOptionsRequest;
import com.ixtefen.pay.android.data.PaymentEligibilityReqParams;
import com.ixtefen.pay.android.helper.NetworkUtils;
import com.ixtefen.pay.android.ndk.RebateOptionItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingService {

  /**
   * Returns nothing: the signed POST goes to the redeem URL through executeParallel, and its
   * outcome reaches the caller only through stringCallback, unparsed.
   */
  public static void redeemRebateCard(StringCallback stringCallback, Map<String, String> params) {
    HttpRequestTask task = new HttpRequestTask(RequestType.POST, params).setSignatureKey(
        getSignatureKey());
    task.executeParallel(SDKConstants.getRedeemURL(), stringCallback);
  }

  /**
   * The POST body is built on the calling thread, so an exception from CommitReq.toParams is
   * thrown straight to the caller instead of faulting the returned task.
   */
  public static Task<CommitResp> commitGooglePayment(Context context, Purchase purchase, int serverId, int roleId, String accountId) {
    Map<String, String> postBody = CommitReq.toParams(purchase, serverId, roleId, accountId);
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.POST, postBody).setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getGoogleCommitPayUrl());
    }).continueWith(t -> {
      // A failed request and a null body both fault the task with a bare IOException, so callers
      // cannot tell them apart or see the underlying error; the same guard precedes every parse
      // below.
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      return CommitResp.parse(t.getResult());
    }, Task.BACKGROUND_EXECUTOR);
  }

  /**
   * Has no separate continuation: params, the request and PaymentEligibility.parse all run inside
   * the background callable, so any exception there faults the task directly; the product is
   * handed to the parser along with the reply.
   */
  public static Task<PaymentEligibility> checkPaymentEligibility(AuthToken authToken, String regionCode, Product product, GGPayRequest request, Integer paymentType) {

    return Task.callInBackground(() -> {
      Map<String, String> params = PaymentEligibilityReqParams
          .buildParams(authToken.getAuthToken(), authToken.getOpenId(), authToken.getMainPlatform(),
              regionCode, paymentType, product, request);
      HttpRequestTask task = new HttpRequestTask(RequestType.GET, params).setSignatureKey(getSignatureKey());
      String response = task.executeStringSync(SDKConstants.getGooglePayEligibilityUrl());
      return PaymentEligibility.parse(response, product);
    });
  }

  public static Task<AppItemsResp> getPaymentAppItems(Map<String, String> params) {
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.GET, params).setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getPaymentItems());
    }).continueWith(t -> {
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      return AppItemsResp.parse(t.getResult());
    }, Task.BACKGROUND_EXECUTOR);
  }


  public static Task<RebatesResp> getPaymentRebates(Map<String, String> params) {
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.GET, params).setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getRebateOptionsUrl());
    }).continueWith(t -> {
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      return RebatesResp.parse(t.getResult());
    },  Task.BACKGROUND_EXECUTOR);
  }

  /**
   * Hits the same URL as the version-2 path of getProductItems but returns the channels
   * unfiltered, with no rebate handling.
   */
  public static Task<ChannelsResp> getPaymentChannels(Map<String, String> params) {
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.GET, params).setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getChannelsGetUrl());
    }).continueWith(t -> {
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      return ChannelsResp.parse(t.getResult());
    }, Task.BACKGROUND_EXECUTOR);
  }

  public static Task<EventCancelResp> payEventCancel(Map<String, String> params) {
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.POST, params).setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getPayEventCancel());
    }).continueWith(t -> {
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      return EventCancelResp.parse(t.getResult());
    }, Task.BACKGROUND_EXECUTOR);
  }

  public static Task<EventInitResp> payEventInit(Map<String, String> params) {
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.POST, params).setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getPayEventInit());
    }).continueWith(t -> {
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      return EventInitResp.parse(t.getResult());
    }, Task.BACKGROUND_EXECUTOR);
  }

  public static Task<EventPricingResp> getEventPricing(Map<String, String> params) {
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.GET, params).setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getEventPricing());
    }).continueWith(t -> {
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      return EventPricingResp.parse(t.getResult());
    }, Task.BACKGROUND_EXECUTOR);
  }

  public static Task<LessIsMoreEventsResp> getLessIsMoreEvents(Map<String, String> params) {
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.GET, params).setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getEventConfig());
    }).continueWith(t -> {
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      return LessIsMoreEventsResp.parse(t.getResult());
    }, Task.BACKGROUND_EXECUTOR);
  }

  /**
   * The version-1 path uses its own channels URL and hands the request's rebate ID to parseV1;
   * unlike the version-2 path, no success check or channel filtering follows.
   */
  private static Task<ChannelsResp> getProductItemsV1(GGPayRequest request, Map<String, String> params) {
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.GET, params)
          .setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getChannelsGetUrlV1());
    }).continueWith(t -> {
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      return ChannelsResp.parseV1(t.getResult(), request.getClientPaymentRequest().getRebateId());
    }, Task.BACKGROUND_EXECUTOR);
  }

  /**
   * Chooses a path by API version: 1 delegates to getProductItemsV1, and any other value fetches
   * channels and filters a successful reply by rebate ID. Rebate ID 0 keeps only normal channels,
   * -1 triggers a rebate-name lookup, and any other ID goes straight to filterChannels. Context is
   * used only to build the rebate-options params.
   */
  public static Task<ChannelsResp> getProductItems(Context context, GGPayRequest request, Map<String, String> params) {
    if (request.getClientPaymentRequest().getApiVersion() == 1) {
      return getProductItemsV1(request, params);
    }
    return Task.callInBackground(() -> {
      HttpRequestTask requestTask = new HttpRequestTask(RequestType.GET, params)
          .setSignatureKey(getSignatureKey());
      return requestTask.executeStringSync(SDKConstants.getChannelsGetUrl());
    }).continueWith(t -> {
      if (t.isFaulted() || t.getResult() == null) {
        throw new IOException();
      }
      ChannelsResp resp = ChannelsResp.parse(t.getResult());
      // An error reply is returned as is, so its channels are never filtered or renamed.
      if (resp.getErrorCode() != GGErrorCode.SUCCESS.getCode().intValue()) {
        return resp;
      }
      long rebateId = request.getClientPaymentRequest().getRebateId();
      if (rebateId == 0) {
        resp.setChannels(NetworkUtils.filterNormalPaymentChannelList(resp.getChannels()));
      } else if(rebateId == -1){
        List<GGPayment.PaymentChannel> channels = resp.getChannels();
        // A missing channel list completes the task with a null result rather than a fault, so
        // callers must check for null as well as for error codes.
        if (channels == null) {
          return null;
        }

        // Collects each nonzero rebate ID from each item of each channel, keeping duplicates;
        // items with IDs 0, 7 and 7 give [7, 7].
        List<Long> rebateIds = new ArrayList<>();
        for(GGPayment.PaymentChannel channel : channels) {
          List<GGPayment.Denomination> denominations = channel.getItems();
          for (GGPayment.Denomination item : denominations) {
            if(item.getRebateId() != 0) {
              rebateIds.add(item.getRebateId());
            }
          }
        }

        if (rebateIds.isEmpty()) {
          resp.setChannels(NetworkUtils.filterChannels(resp.getChannels()));
          return resp;
        }

        // The query takes identity from the current login session and server, role and locale from
        // the client payment request, so a session must be active here.
        GGRebateOptionsRequest.GGRebateOptionsRequestBuilder requestBuilder =
              new  GGRebateOptionsRequest.GGRebateOptionsRequestBuilder();
          requestBuilder
              .setAppId(GGPlatform.getAppId())
              .setOpenId(GGLoginSession.getCurrentSession().getOpenId())
              .setPlatform(GGLoginSession.getCurrentSession().getPlatform())
              .setToken(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken())
              .setServerId(request.getClientPaymentRequest().getAppServerId())
              .setRoleId(request.getClientPaymentRequest().getRoleId())
              .setRebateIds(rebateIds)
              .setLocale(request.getClientPaymentRequest().getLocale());
          GGRebateOptionsRequest rebateOptionsRequest = requestBuilder.Build();
          // This second request runs synchronously on the background executor after the channels
          // reply, so the task completes only once both replies are in.
          String rebateResp = new HttpRequestTask(RequestType.GET, rebateOptionsRequest.getParams(context))
              .setSignatureKey(getSignatureKey())
              .executeStringSync(SDKConstants.getRebateOptionsUrl());
          List<RebateOptionItem> rebatesJsonObject = RebatesResp.parse(rebateResp).getRebates();
          // As above, a missing rebate list yields a null result, not a fault.
          if (rebatesJsonObject == null) {
            return null;
          }

          // Each item is compared with every returned option and takes the name of any with the
          // same rebate ID, the last match winning. With options 7 named A and 9 named B, an item
          // with ID 7 becomes A, while an item with ID 12 keeps its name.
          for(GGPayment.PaymentChannel channel : channels) {
            List<GGPayment.Denomination> denominations = channel.getItems();
            for (GGPayment.Denomination item : denominations) {
              for (RebateOptionItem rebatesItem : rebatesJsonObject) {
                if (rebatesItem.rebateId == item.getRebateId()) {
                  item.setName(rebatesItem.name);
                }
              }
            }
          }
          resp.setChannels(NetworkUtils.filterChannels(channels));
        } else {
          // Any rebate ID other than 0 or -1, such as 42, skips the lookup and only filters.
          resp.setChannels(NetworkUtils.filterChannels(resp.getChannels()));
        }
        return resp;
    }, Task.BACKGROUND_EXECUTOR);
  }

  /**
   * Read on every call, so each request signs with whatever session is current when it is built;
   * for the Task-based methods that happens on the background thread.
   */
  private static String getSignatureKey() {
    return GGLoginSession.getCurrentSession().getApplicationKey();
  }
}

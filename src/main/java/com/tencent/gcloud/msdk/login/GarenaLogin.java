/*
 * Connects a GG SDK account session to the MSDK login plugin contract. login, autoLogin and logout
 * drive GGPlatform and GGLoginSession, and they report back only through IT.onPluginRetCallback.
 * Each asynchronous SDK answer lands in MSDKGarenaSessionCallBack. That callback either turns the
 * session into an MSDKLoginPluginInfo through notifyLoginParams, reported with code 109, or
 * reports an MSDKLoginRet error with code 101. When autoLogin finds no cached session, recallLogin
 * chains hasPGSSignedIn, recallTokenFromPGS and restoreLoginSession, and each step starts only
 * from the previous step's callback. A successful restore sets GarenaUtil's recall flag, which
 * makes every later recallLogin answer need-login at once, while onAfterLoginSuccess pushes the
 * current token back through saveTokenToPGS.
 */
package com.tencent.gcloud.msdk.login;

import com.zalsabex.sdk.AuthMode;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.SessionStatus;
import com.zalsabex.sdk.facebook.FBClient;
import com.zalsabex.sdk.networking.model.RecallToken;
import com.zalsabex.sdk.networking.model.RecallTokenResponse;
import com.zalsabex.sdk.networking.model.SaveTokenResponse;
import com.ixtefen.android.model.Result;
import com.ixtefen.pay.android.GGErrorCode;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.common.GarenaConst;
import com.tencent.gcloud.msdk.common.GarenaUtil;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginNotifyInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GarenaLogin implements LoginInterface, AutoLoginInterface, LoginNotifyInterface {

	private final String GARENA_LOGIN_REPORT_TYPE = "GarenaLogin";

	/**
	 * Initializes GarenaUtil for this seqID; recallLogin and onAfterLoginSuccess call
	 * GarenaUtil.initialize again before their own SDK calls.
	 */
	public GarenaLogin(String seqID) {
		MSDKLog.d("[ " + seqID + " ]  Garena Login initialize start ");
		GarenaUtil.initialize(seqID);
	}

	/**
	 * Only methodIDs 112 and 113 give true; every other id, 111 included, falls through to false.
	 */
	public boolean isSetNoNeedLogoutBeforeAction(int methodID, String seqID) {
		MSDKLog.d("[ " + seqID + " ] isSetNoNeedLogoutBeforeAction for methodID : " + methodID);
		switch (methodID) {
			case 112:
			case 113:
				return true;

			default:
				return false;
		}
	}


	/**
	 * Reuses the platform's current session when its provider already matches subChannel, and
	 * otherwise builds a new session from the app id and key with the provider chosen by
	 * subChannel. Every outcome, including a bad subChannel, is reported asynchronously through
	 * MSDKGarenaSessionCallBack or directly through IT with code 101.
	 */
	@Override
	public void login(final MSDKLoginParams loginParams) {
		MSDKLog.d("[ " + loginParams.seqID + " ] loginType = " + loginParams.methodID + ", subChannel = " + loginParams.subChannel +
				", login with permissions = " + loginParams.permissions + ", extra = " + loginParams.extraJson);

		//检查当前登录渠道是否一致
		boolean isNeedCreateNewSession = true;
		// getLastLoginSession only answers whether a cached session exists, and only then is the
		// current session read. The result is kept as guestSession even when its provider is not
		// GUEST, and the callbacks capture it as "the previous session".
		final GGLoginSession guestSession = GGPlatform.getLastLoginSession(MSDKPlatform.getActivity()) ? GGLoginSession.getCurrentSession() : null;
		// A null subChannel never counts as a match, so it goes on to build a new session and then
		// fails in the switch below.
		if (guestSession != null && loginParams.subChannel != null && guestSession.getSessionProvider() == GarenaUtil.getLoginPlatformByChannel(loginParams.subChannel)) {
			MSDKLog.d("[ " + loginParams.seqID + " ] subChannel is same as last session, no need to create new session");
			isNeedCreateNewSession = false;
		}

		if(isNeedCreateNewSession) {
			final GGLoginSession.Builder builder = new GGLoginSession.Builder(MSDKPlatform.getActivity())
					.setApplicationId(GarenaUtil.getGarenaAppID())
					.setApplicationKey(GarenaUtil.getGarenaAppKey())
					.setAuthMode(AuthMode.LEGACY_ENABLED);

			// String.valueOf keeps a null subChannel from throwing; it becomes "null" and reaches
			// the default branch. Matching is case-sensitive, so "facebook" is also rejected as an
			// unknown sub channel.
			switch (String.valueOf(loginParams.subChannel)) {
				case "Facebook":
					FBClient.clearSession(MSDKPlatform.getActivity());
					builder.setSessionProvider(GGLoginSession.SessionProvider.FACEBOOK);
					builder.setRequestCode(56227);
					// Permissions are split on commas with no trimming, so "email, public_profile"
					// passes " public_profile" with a leading space. A value of just "," splits to
					// an empty array, so nothing is set.
					if (loginParams.permissions != null && loginParams.permissions.length() > 0) {
						String[] permissionArray = loginParams.permissions.split(",");
						if (permissionArray.length > 0) {
							SDKConstants.setFacebookLoginPermissions(Arrays.asList(permissionArray));
							MSDKLog.d("[ " + loginParams.seqID + " ] set facebook permissions : " + Arrays.toString(permissionArray));
						}
					}
					break;
				case "Guest":
					builder.setSessionProvider(GGLoginSession.SessionProvider.GUEST);
					break;
				case "Garena":
					builder.setSessionProvider(GGLoginSession.SessionProvider.GARENA);
					break;
				case "Google":
					builder.setSessionProvider(GGLoginSession.SessionProvider.GOOGLE);
					builder.setRequestCode(56230);
					break;
				case "Email":
					builder.setSessionProvider(GGLoginSession.SessionProvider.EMAIL);
					builder.setRequestCode(56233);
					break;
				case "Line":
					builder.setSessionProvider(GGLoginSession.SessionProvider.LINE);
					break;
				default:
					// Returns before any SDK initialize or login call, so an unknown subChannel
					// leaves the platform state untouched and reports retCode 11.
					MSDKLog.e("[ " + loginParams.seqID + " ] unknown sub channel " + loginParams.subChannel);
					IT.onPluginRetCallback(
							101,
							new MSDKLoginRet(loginParams.methodID, 11, "unknown sub channel " + loginParams.subChannel, 11, "unknown sub channel " + loginParams.subChannel),
							loginParams.seqID);
					return;
			}
			// The bind path picks the kind of clear by the previous session. With no previous
			// session, or one whose platform is not GUEST, it clears the app-platform bind session
			// and uses request code 56301. A GUEST previous session clears only the third-party
			// session and uses 56300. The builder is built inside onComplete, so initialization
			// happens only after the clear finishes.
			if (loginParams.methodID == 113) {
				if (guestSession == null || guestSession.getPlatform() != GGLoginSession.SessionProvider.GUEST.getValue()) {
					MSDKLog.d("[ " + loginParams.seqID + " ] clear for GGGetAppSessionForBind");
					GGLoginSession.clearAppPlatformBindSession(new GGLoginSession.ClearSessionCallback() {
						@Override
						public void onComplete() {
							MSDKLog.d("clearAppPlatformBindSession finish.");
							// This replaces whatever request code the switch set, for example
							// 56227 for Facebook.
							builder.setRequestCode(56301);
							GGPlatform.initializeForAppPlatformBind(builder.build());
							// The previous session is handed to the callback so that
							// notifyLoginParams can add its openid and token to the bind data.
							GGPlatform.GGGetSessionForAppPlatformBind(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(loginParams, guestSession));
						}
					});
				} else {
					MSDKLog.d("[ " + loginParams.seqID + " ] clear for GGGetSessionForBind");
					GGLoginSession.clearThirdPartySession(new GGLoginSession.ClearSessionCallback() {
						@Override
						public void onComplete() {
							MSDKLog.d("[ " + loginParams.seqID + " ] clear finished execute GGGetSessionForBind");
							builder.setRequestCode(56300);
							GGPlatform.initializeForBind(builder.build());
							GGPlatform.GGGetSessionForBind(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(loginParams, guestSession));
						}
					});
				}
			} else {
				// A plain login passes null as guestSession, so the bind fields in
				// notifyLoginParams are never added on this path.
				GGPlatform.initialize(builder.build());

				GGPlatform.login(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(loginParams, null));
			}
		} else {
			// Binding to the same sub channel as the current session is refused with retCode 11
			// and the ERROR_IN_PARAMS code. The message appends subChannel with no separator, as
			// in "...last session!Google".
			if (loginParams.methodID == 113) {
				MSDKLog.d("[ "+ loginParams.seqID +" ] sub channel is same as last session!");
				IT.onPluginRetCallback(
						101,
						new MSDKLoginRet(loginParams.methodID, 11, "sub channel is same as last session!"+loginParams.subChannel, GGErrorCode.ERROR_IN_PARAMS.getCode(), "sub channel is same as last session!"+loginParams.subChannel),
						loginParams.seqID);
				return;
			}
			// Skips GGPlatform.initialize and calls login directly against the session that is
			// already current.
			GGPlatform.login(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(loginParams, null));
		}
	}



	/**
	 * With a non-empty subChannel only the third-party session is cleared; otherwise the whole
	 * session is. In both cases the 108 result with MSDKRet(117, 0) is sent only after the clear
	 * completes, so the caller never sees logout finish before the clear does.
	 */
	@Override
	public void logout(final MSDKBaseParams params) {
		MSDKLog.d("[ " + params.seqID + " ] loginType : " + params.methodID + ", subChannel : " + params.subChannel + ", extraJson : " + params.extraJson);
		if (IT.isNonEmpty(params.subChannel)) {
			GGLoginSession.clearThirdPartySession(new GGLoginSession.ClearSessionCallback() {
				@Override
				public void onComplete() {
					MSDKLog.d("[ " + params.seqID + " ] Garena subChannel: " + params.subChannel + " session is clean");
					IT.onPluginRetCallback(108, new MSDKRet(117, 0), params.seqID);
				}
			});
		} else {
			GGLoginSession.clearSession(new GGLoginSession.ClearSessionCallback() {
				@Override
				public void onComplete() {
					MSDKLog.d("[ " + params.seqID + " ] logout success");
					IT.onPluginRetCallback(108, new MSDKRet(117, 0), params.seqID);
				}
			});
		}
	}

	/**
	 * A cached session is logged in again with source "local", but only when subChannel is
	 * non-empty, which otherwise gives retCode 10. With no cached session the work goes to
	 * recallLogin, which can fill subChannel from the recalled token instead.
	 */
	@Override
	public void autoLogin(final MSDKLoginParams loginParams) {
		MSDKLog.d("[ " + loginParams.seqID + " ] loginType : " + loginParams.methodID + ", subChannel : " + loginParams.subChannel + ", login with permissions : " + loginParams.permissions
				+ ", extra : " + loginParams.extraJson);

		if (GGPlatform.getLastLoginSession(MSDKPlatform.getActivity())) {
			if (IT.isEmpty(loginParams.subChannel)) {
				MSDKLog.e("[ " + loginParams.seqID + " ] subChannel is empty");
				IT.onPluginRetCallback(
						101,
						new MSDKLoginRet(loginParams.methodID, 10, 10, "subChannel is empty"),
						loginParams.seqID);
			} else {
				GGPlatform.login(MSDKPlatform.getActivity(), new MSDKGarenaSessionCallBack(loginParams, null, "local"));
			}
		} else {
			MSDKLog.e("[ " + loginParams.seqID + " ] can not get last garena session, try PGS recall");
			recallLogin(loginParams);
		}
	}

	/**
	 * Garena PGS recall 流程, 本地无缓存 session 时由 autoLogin 触发:
	 * 前置: recall 未启用、本机已 recall 成功过或 activity 为空时, 直接返回 need login.
	 * step0: GGPlatform.hasPGSSignedIn() 确认 PGS 是否已登录, 失败或未登录 → need login.
	 * step1: GGPlatform.recallTokenFromPGS() 从 PGS 拿旧登录 token,
	 *   失败走 callbackRecallFailed, 无 token → need login.
	 * step2: GGPlatform.restoreLoginSession(token) 用旧 token 恢复 session,
	 *   结果由 MSDKGarenaSessionCallBack 处理.
	 */
	private static void recallLogin(final MSDKLoginParams loginParams) {
		MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] recallLogin invoked, recallEnable = " + GarenaUtil.isRecallEnabled()
				+ ", hasRecallSuccessFlag = " + GarenaUtil.hasRecallSuccessFlag());

		if (!GarenaUtil.isRecallEnabled()) {
			MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] recall disabled, skip");
			callbackNeedLogin(loginParams, "recall disabled");
			return;
		}
		if (GarenaUtil.hasRecallSuccessFlag()) {
			MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] already recalled before on this device, skip recall");
			callbackNeedLogin(loginParams, "already recalled before on this device");
			return;
		}
		if (MSDKPlatform.getActivity() == null) {
			MSDKLog.e("[GarenaRecall] [ " + loginParams.seqID + " ] activity is null, can not recall");
			callbackNeedLogin(loginParams, "activity is null, can not recall");
			return;
		}
		// Initialized again here because recall can run with no constructor call in the same flow
		// being relied on.
		GarenaUtil.initialize(loginParams.seqID);

		// step0: 确认 PGS 是否已登录 Google Play
		// 检查失败或未登录时跳过 recall, 返回 need_login
		MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] step0 : GGPlatform.hasPGSSignedIn start");
		GGPlatform.hasPGSSignedIn(MSDKPlatform.getActivity(), new GGPlatform.Callback<Result<Boolean>>() {
			@Override
			public void onPluginResult(Result<Boolean> result) {
				// isFailed is checked first, so unwrap is not reached on a failed result.
				// Boolean.TRUE.equals treats a null value the same as false.
				if (result.isFailed() || !Boolean.TRUE.equals(result.unwrap())) {
					MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] step0 SKIP : PGS not signed in or check failed (isFailed="
							+ result.isFailed() + "), skip recall to avoid popup");
					callbackNeedLogin(loginParams, "PGS not signed in or check failed, skip recall to avoid popup during autoLogin");
					return;
				}
				MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] step0 SUCCESS : PGS signed in, step1 : GGPlatform.recallTokenFromPGS start, return true to core (async handled)");
				GGPlatform.recallTokenFromPGS(MSDKPlatform.getActivity(), new GGPlatform.Callback<Result<RecallTokenResponse>>() {
					@Override
					public void onPluginResult(Result<RecallTokenResponse> result) {
						if (result.isFailed()) {
							MSDKLog.e("[GarenaRecall] [ " + loginParams.seqID + " ] step1 FAILED : recallTokenFromPGS failed, errorCode = "
									+ result.getErrorCode() + ", extra = " + result.getExtraErrorInfo());
							callbackRecallFailed(loginParams, result.getErrorCode());
							return;
						}
						RecallTokenResponse recallTokenResponse = result.unwrap();
						// A null response is handled the same as an empty token list, and both end
						// in need-login rather than an error.
						List<RecallToken> tokens = (recallTokenResponse == null) ? null : recallTokenResponse.getTokens();
						if (tokens == null || tokens.isEmpty()) {
							MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] step1 success but tokens empty, no recall token found -> NEED_LOGIN");
							callbackNeedLogin(loginParams, "no recall token found");
							return;
						}
						// 取第一条 token
						RecallToken token = tokens.get(0);
						MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] step1 SUCCESS : recallTokenFromPGS got "
								+ tokens.size() + " token(s), uid = " + token.getUid()
								+ ", platform = " + token.getPlatform() + ". step2 : restoreLoginSession start");
						
						// 使用 RecallToken 已知的 sub 渠道信息：仅在 sub 非空时覆盖传入的 subChannel
						String recallSubChannel = GarenaUtil.getSubChannelByPlatform(token.getLoginPlatform());
						if (IT.isNonEmpty(recallSubChannel)) {
							// This mutates the caller's loginParams object, so the later session
							// callback, and anyone else holding the same params, sees the
							// subChannel taken from the token.
							loginParams.subChannel = recallSubChannel;
						}
						MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] recall subChannel resolved : " + recallSubChannel);

						// step2: 用 RecallToken 恢复本地 Garena session
						GGPlatform.restoreLoginSession(MSDKPlatform.getActivity(), token,
								new MSDKGarenaSessionCallBack(loginParams, null, "recall", token));
					}
				});
			}
		});
	}

	/**
	 * 登录成功后由核心调用, 在 PGS 已登录时通过 saveTokenToPGS 保存本次 token.
	 */
	@Override
	public void onAfterLoginSuccess(final MSDKLoginParams params) {
		MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] onAfterLoginSuccess invoked by core, saveTokenEnable = "
				+ GarenaUtil.isSaveTokenEnabled());
		if (!GarenaUtil.isSaveTokenEnabled()) {
			MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] saveToken disabled, skip saveTokenToPGS");
			return;
		}

		// guestLogin 对应 GGLoginSession.SessionProvider.GUEST
		GGLoginSession currentSession = GGLoginSession.getCurrentSession();
		// A null current session passes this check, so the save still goes ahead when no session
		// can be read.
		if (currentSession != null && currentSession.getSessionProvider() == GGLoginSession.SessionProvider.GUEST) {
			MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] current session is Guest, skip saveTokenToPGS to avoid being recalled");
			return;
		}
		if (MSDKPlatform.getActivity() == null) {
			MSDKLog.e("[GarenaRecall] [ " + params.seqID + " ] activity is null, skip saveTokenToPGS");
			return;
		}
		GarenaUtil.initialize(params.seqID);

		// step0: 和 recallLogin 中一样,确认 PGS 已登录 Google Play 再推 token
		MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] step0 : GGPlatform.hasPGSSignedIn start");
		GGPlatform.hasPGSSignedIn(MSDKPlatform.getActivity(), new GGPlatform.Callback<Result<Boolean>>() {
			@Override
			public void onPluginResult(Result<Boolean> result) {
				if (result.isFailed() || !Boolean.TRUE.equals(result.unwrap())) {
					MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] step0 SKIP : PGS not signed in or check failed (isFailed="
							+ result.isFailed() + "), skip saveTokenToPGS to avoid popup");
					return;
				}
				MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] step0 SUCCESS : PGS signed in, step3 : GGPlatform.saveTokenToPGS start");
				GGPlatform.saveTokenToPGS(MSDKPlatform.getActivity(), new GGPlatform.Callback<Result<SaveTokenResponse>>() {
					@Override
					public void onPluginResult(Result<SaveTokenResponse> result) {
						// The result is only logged. The method returns nothing and sends no IT
						// callback, so a failed save never reaches the core.
						if (result.isFailed()) {
							MSDKLog.e("[GarenaRecall] [ " + params.seqID + " ] step3 FAILED : saveTokenToPGS failed, errorCode = "
									+ result.getErrorCode() + ", extra = " + result.getExtraErrorInfo());
						} else {
							MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] step3 SUCCESS : saveTokenToPGS success");
						}
					}
				});
			}
		});
	}

	/**
	 * 当 autoLogin 失败时，强制清理 Garena 本地 session
	 */
	@Override
	public void onAfterAutoLoginFailed(final MSDKLoginParams params, MSDKLoginRet lastLoginRet) {
		MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] onAfterAutoLoginFailed invoked by core, retCode = "
				+ lastLoginRet.retCode + ", retMsg = " + lastLoginRet.retMsg
				+ ", thirdCode = " + lastLoginRet.thirdCode + ", thirdMsg = " + lastLoginRet.thirdMsg
				+ ", force clearSession start");
		GGLoginSession.clearSession(new GGLoginSession.ClearSessionCallback() {
			@Override
			public void onComplete() {
				MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] onAfterAutoLoginFailed force clearSession done");
			}
		});
	}

	/**
	 * recall 失败统一出口, 错误码由 GarenaUtil.mapRecallErrorCodeToRetCode 映射,
	 * 映射为 need login 时走 callbackNeedLogin.
	 */
	private static void callbackRecallFailed(MSDKLoginParams loginParams, GGErrorCode errorCode) {
		int retCode = GarenaUtil.mapRecallErrorCodeToRetCode(errorCode);
		MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] callbackRecallFailed, garenaErrorCode = "
				+ errorCode + " -> msdkRetCode = " + retCode);
		// A mapped code of 10 goes to callbackNeedLogin, so every need-login result looks the
		// same: retCode 10 and third code 10 with a reason text.
		if (retCode == 10) {
			callbackNeedLogin(loginParams, "recall failed : " + errorCode);
			return;
		}
		IT.onPluginRetCallback(
				101,
				new MSDKLoginRet(
						loginParams.methodID,
						retCode,
						"garena recall failed " + errorCode,
						errorCode == null ? -1 : errorCode.getCode(),
						errorCode == null ? "" : errorCode.getStringValue()
				),
				loginParams.seqID);
	}

	/**
	 * The shared exit for every recall path that ends without a session. It reports retCode 10 and
	 * code 10 together with the reason.
	 */
	private static void callbackNeedLogin(MSDKLoginParams loginParams, String reason) {
		MSDKLog.d("[GarenaRecall] [ " + loginParams.seqID + " ] recall -> need login : " + reason);
		IT.onPluginRetCallback(
				101,
				new MSDKLoginRet(
						loginParams.methodID,
						10,
						10,
						reason
				),
				loginParams.seqID);
	}

	/**
	 * Builds the plugin info from the session's openid plus two JSON strings. pluginData takes its
	 * shape from whether a recall token is present, and extraJson carries subChannel and, for
	 * methodID 111, the auto-login markers. Any exception while building replaces the 109 report
	 * with a 101 error carrying code 1000, so exactly one result is sent.
	 */
	private static void notifyLoginParams(String seqID, int methodID, String subChannel, GGLoginSession guestSession, GGLoginSession session, String autoLoginSource, RecallToken autoLoginTokenInfo) {
		MSDKLoginPluginInfo pluginRet = new MSDKLoginPluginInfo(methodID);
		pluginRet.channel = "Garena";
		pluginRet.channelID = GarenaConst.Channel.MSDK_GARENA_CHANNEL_ID;
		pluginRet.channelOpenID = session.getOpenId();
		try {
			JSONObject data = new JSONObject();
			if (autoLoginTokenInfo != null) {
				// recall 路径: data 按 RecallToken 全字段透传
				data.put("access_token", autoLoginTokenInfo.getAccessToken());
				// An empty uid is replaced with "0"; the other token fields are copied as they
				// are, even when empty.
				data.put("uid", IT.isNonEmpty(autoLoginTokenInfo.getUid()) ? autoLoginTokenInfo.getUid() : "0");
				data.put("openid", autoLoginTokenInfo.getOpenId());
				data.put("platform", autoLoginTokenInfo.getPlatform());
				data.put("login_platform", autoLoginTokenInfo.getLoginPlatform());
				data.put("primary_platform", autoLoginTokenInfo.getPrimaryPlatform());
				data.put("create_time", autoLoginTokenInfo.getCreateTime());
				data.put("expiry_time", autoLoginTokenInfo.getExpiryTime());
				// 附带 {token, uid} 结构的 channel_info
				JSONObject channelInfo = new JSONObject();
				channelInfo.put("token", autoLoginTokenInfo.getAccessToken());
				// The uid in channel_info is the token's openid, not its uid field.
				channelInfo.put("uid", autoLoginTokenInfo.getOpenId());
				data.put("channel_info", channelInfo);
			} else {
				// 普通登录路径: data 按 {token, uid} 结构透传, 绑定时附带 guest 与 sns 信息
				switch (methodID) {
					case 111:
					case 112:
						data.put("token", session.getTokenValue().getAuthToken());
						data.put("uid", session.getOpenId());
						break;
					case 113:
						// A bind with no previous session leaves out the guest fields but still
						// sends the sns openid and token. is_sns_bind is true when the previous
						// provider is anything other than GUEST.
						if (guestSession != null) {
							data.put("garena_guest_openid", guestSession.getOpenId());
							data.put("garena_guest_token", guestSession.getTokenValue().getAuthToken());
							data.put("is_sns_bind", guestSession.getSessionProvider() != GGLoginSession.SessionProvider.GUEST);
						}

						data.put("garena_sns_openid", session.getOpenId());
						data.put("garena_sns_token", session.getTokenValue().getAuthToken());
						break;
				}
			}
			MSDKLog.d(data.toString());
			pluginRet.pluginData = data.toString();

			JSONObject extraJson = new JSONObject();
			extraJson.put("subChannel", subChannel);
			// autoLoginFlags is true only on a non-recall result whose cached loginRet.channelInfo
			// token and uid both equal the session's token and openid. For example, a cache of
			// {"token":"a","uid":"1"} with session token "a" and openid "1" gives true. Any
			// difference, an empty value or a recall token gives false.
			if (methodID == 111) {
				boolean autoLoginFlags = false;
				if (autoLoginTokenInfo == null) {
					MSDKLoginRet cacheLoginRet = MSDKLogin.getLoginRet();
					if (cacheLoginRet != null && IT.isNonEmpty(cacheLoginRet.channelInfo)) {
						MSDKLog.d("[ " + seqID + "] cur loginRet.channelInfo : " + cacheLoginRet.channelInfo +
								", garena return token : " + session.getTokenValue().getAuthToken() +
								", garena return uid : " + session.getOpenId());
						try {
							JSONObject channelJson = new JSONObject(cacheLoginRet.channelInfo);
							String curAutoToken = channelJson.optString("token");
							String curAutoUid = channelJson.optString("uid");
							boolean channelInfoMatch = IT.isNonEmpty(curAutoToken) && IT.isNonEmpty(curAutoUid) &&
									curAutoToken.equals(session.getTokenValue().getAuthToken()) &&
									curAutoUid.equals(session.getOpenId());
							autoLoginFlags = channelInfoMatch;
						} catch (Exception e) {
							MSDKLog.e("[ " + seqID + "] get channel info catch exception : " + e.getMessage());
						}
					} else {
						MSDKLog.e("[ " + seqID + "] loginRet is null or channelInfo is empty");
					}
				}
				extraJson.put("autoLoginFlags", autoLoginFlags);
				// autoLoginSource: 标识本次 autoLogin 来源, "local"(本地 session) 或 "recall"(PGS 召回)
				if (IT.isNonEmpty(autoLoginSource)) {
					extraJson.put("autoLoginSource", autoLoginSource);
				}
				// recallEnable: 是否启用 Garena PGS recall
				extraJson.put("recallEnable", GarenaUtil.isRecallEnabled());
			}
			pluginRet.extraJson = extraJson.toString();
		} catch (Exception e) {
			MSDKLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());
			IT.onPluginRetCallback(
					101,
					new MSDKLoginRet(methodID, 1000, 1000, "catch exception : " + e.getMessage()),
					seqID);
			return;
		}

		MSDKLog.d("[ " + seqID + " ] pluginResult = " + pluginRet.toString());
		IT.onPluginRetCallback(
				109,
				pluginRet,
				seqID);
	}

	/**
	 * Turns one SDK session callback into exactly one plugin result, except for OPENING
	 * notifications, which report nothing. It holds the request params, the previous session for
	 * binds, the auto-login source and the recall token, all fixed at construction.
	 */
	private static class MSDKGarenaSessionCallBack implements GGLoginSession.SessionCallback{

		private MSDKLoginParams params;
		private GGLoginSession guestSession;
		/**
		 * "recall" is the only value this class acts on beyond passing it through: it sets the
		 * recall success flag on a token-available result.
		 */
		private String autoLoginSource = null;
		// 非 null 仅在 recall 路径: 用 recall token 信息组装 notifyLoginParams 的 pluginData
		// null 表示普通登录或本地 session 的 autoLogin, pluginData 用 session 填充
		private RecallToken recallToken = null;

		/**
		 * Used by login; source and token stay null, so notifyLoginParams builds pluginData from
		 * the session.
		 */
		public MSDKGarenaSessionCallBack(MSDKLoginParams params, GGLoginSession guestSession){
			this.params = params;
			this.guestSession = guestSession;
		}

		/**
		 * Used by the "local" autoLogin path; recallToken stays null.
		 */
		public MSDKGarenaSessionCallBack(MSDKLoginParams params, GGLoginSession guestSession, String autoLoginSource){
			this.params = params;
			this.guestSession = guestSession;
			this.autoLoginSource = autoLoginSource;
		}

		/**
		 * Used only by the recall path, where the token shapes pluginData and the source marks the
		 * result as recalled.
		 */
		public MSDKGarenaSessionCallBack(MSDKLoginParams params, GGLoginSession guestSession, String autoLoginSource, RecallToken recallToken) {
			this.params = params;
			this.guestSession = guestSession;
			this.autoLoginSource = autoLoginSource;
			this.recallToken = recallToken;
		}

		/**
		 * The order of checks sets the result. A null session is reported first as retCode 3, and
		 * OPENING calls return silently so that only a later final state reports. A non-null
		 * exception then wins over any status, and only TOKEN_AVAILABLE counts as success. Other
		 * error codes map to 2 for cancel, 4 for either network code, 10 for an invalid grant and
		 * 9999 for anything else.
		 */
		@Override
		public void onSessionProcessed(GGLoginSession session, Exception tr) {

			//session为空时返回error
			if(session == null) {
				IT.onPluginRetCallback(
						101,
						new MSDKLoginRet(params.methodID, 3, "garena session error", -1, "garena session error"),
						params.seqID);
				return;
			}

			//session开启中时跳过回调
			if (session.getSessionStatus() == SessionStatus.OPENING) {
				MSDKLog.d("[ " + params.seqID + " ] opening new session");
				return;
			}

			//登录失败时返回异常
			if (tr != null) {
				MSDKLog.e("[ " + params.seqID + " ] login failed : " + tr.getMessage());
				IT.onPluginRetCallback(
						101,
						new MSDKLoginRet(params.methodID, 9999, "login get exception : " + tr.getMessage(), 1, tr.getMessage()),
						params.seqID);
				return;
			}

			//token 可用时通知登录数据, 否则按错误码返回
			if (session.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE) {
				MSDKLog.d("[ " + params.seqID + " ] session token is available");
				if ("recall".equals(autoLoginSource)) {
					MSDKLog.d("[GarenaRecall] [ " + params.seqID + " ] restoreLoginSession success");
					// The flag is set before notifyLoginParams runs, so it stays set even if
					// building the result fails, and recall is not tried again on this device.
					GarenaUtil.setRecallSuccessFlag(true);
				}
				notifyLoginParams(params.seqID, params.methodID, params.subChannel, guestSession, session, autoLoginSource, recallToken);
			} else if (session.getErrorCode() == GGErrorCode.USER_CANCELLED.getCode().intValue()) {
				MSDKLog.e("[ " + params.seqID + " ] login canceled : " + session.getSessionStatus() + ", " + session.getErrorCode());
				IT.onPluginRetCallback(
						101,
						new MSDKLoginRet(params.methodID, 2, "garena login canceled " + session.getSessionStatus(), session.getErrorCode(), GGErrorCode.getErrorStringFromCode(session.getErrorCode())),
						params.seqID);
			} else if (session.getErrorCode() == GGErrorCode.NETWORK_EXCEPTION.getCode().intValue() ||
					session.getErrorCode() == GGErrorCode.NETWORK_CONNECTION_EXCEPTION.getCode().intValue()) {
				MSDKLog.e("[ " + params.seqID + " ] network error : " + session.getSessionStatus() + ", " + session.getErrorCode());
				IT.onPluginRetCallback(
						101,
						new MSDKLoginRet(params.methodID, 4, "garena login network error " + session.getSessionStatus(), session.getErrorCode(), GGErrorCode.getErrorStringFromCode(session.getErrorCode())),
						params.seqID);
			} else if (session.getErrorCode() == GGErrorCode.ACCESS_TOKEN_INVALID_GRANT.getCode().intValue()) {
				MSDKLog.e("[ " + params.seqID + " ] invalid token : " + session.getSessionStatus() + ", " + session.getErrorCode());
				IT.onPluginRetCallback(
						101,
						new MSDKLoginRet(
								params.methodID,
								10,
								"garena login invalid authToken. Please Logout then reLogin " + session.getSessionStatus(),
								session.getErrorCode(),
								GGErrorCode.getErrorStringFromCode(session.getErrorCode())),
						params.seqID);
			} else {
				// Covers every status that is neither TOKEN_AVAILABLE nor one of the mapped error
				// codes, and reports it as retCode 9999 with the SDK's own code and error string.
				MSDKLog.e("[ " + params.seqID + " ] login failed : " + session.getSessionStatus() + ", " + session.getErrorCode());
				IT.onPluginRetCallback(
						101,
						new MSDKLoginRet(params.methodID, 9999, "garena session status error " + session.getSessionStatus(), session.getErrorCode(), GGErrorCode.getErrorStringFromCode(session.getErrorCode())),
						params.seqID);
			}
		}
	}

}

/*
 * Stand-in for the GG account server (the Garena/GG server the SDK talks to), which cannot be had
 * here. One HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) with a table of path -> handler;
 * it keeps apps, accounts, provider identities, tokens, bindings, stored Play Games tokens, device
 * ids, points, the regions' registration rules and the ages players gave in memory and answers from what each request holds. Every answer is HTTP 200 with
 * a JSON body; a refusal carries "error" (and "result" or "code" where the API has one). start()
 * points the SDK at it through the gg.server.root setting. More endpoints are added with route(),
 * using the helpers for reading requests and checking tokens.
 */
package com.zalsabex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GgServer {
    public static final String ROOT_URL_SETTING = "gg.server.root";

    public static final int GARENA = 1, FACEBOOK = 3, GUEST = 4, VK = 5, LINE = 6, GOOGLE = 8, TWITTER = 11, PLAY_GAMES = 14;
    /** The platforms an account may bind in an app, and the provider each is signed in with. */
    private static final Map<Integer, String> PROVIDERS = new TreeMap<>(Map.of(GARENA, ProviderSignIn.GARENA,
            FACEBOOK, ProviderSignIn.FACEBOOK, VK, ProviderSignIn.VK, LINE, ProviderSignIn.LINE,
            GOOGLE, ProviderSignIn.GOOGLE, TWITTER, ProviderSignIn.TWITTER, PLAY_GAMES, ProviderSignIn.PLAY_GAMES));
    private static final long TOKEN_SECONDS = 3600, REFRESH_SECONDS = 30L * 24 * 3600;
    /** Codes of the newer APIs' {"code", "error", "data"} answers. */
    public static final int CODE_SUCCESS = 0, CODE_ERROR_PARAM = 1002, CODE_UNAUTHENTICATED = 1003, CODE_NOT_FOUND = 1005;

    /** Answers one request with the JSON body to send, or throws a {@link Failure}. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** A refusal; its body is sent as the answer. */
    public static final class Failure extends Exception {
        final JSONObject body;

        public Failure(JSONObject body) {
            super(body.toString());
            this.body = body;
        }
    }

    /** A request: its query, form or top-level JSON values are all in params. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final String signature;
        public final Map<String, String> params = new TreeMap<>();
        private final String rawQuery;
        private final boolean json;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            signature = auth != null && auth.startsWith("Signature ") ? auth.substring(10) : null;
            rawQuery = exchange.getRequestURI().getRawQuery();
            json = body.startsWith("{");
            readPairs(rawQuery, true, params);
            if (json) {
                JSONObject object = json();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, String.valueOf(object.opt(key)));
                }
            } else {
                readPairs(body, true, params);
            }
        }

        private static void readPairs(String raw, boolean plusIsSpace, Map<String, String> out) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(decode(eq < 0 ? pair : pair.substring(0, eq), plusIsSpace), decode(value, plusIsSpace));
            }
        }

        private static String decode(String text, boolean plusIsSpace) {
            return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        /** The body as a JSON object (an empty one when it is not JSON). */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The parameter, or the legacy refusal "error_params" when it is missing or empty. */
        public String require(String name) throws Failure {
            String value = params.get(name);
            if (value == null || value.isEmpty() || value.equals("null")) throw error("error_params");
            return value;
        }

        /** What the client signs: a JSON body as sent, else the query (GET) or form sorted by name as a=1&b=2. */
        String signedPayload() {
            if (json) return body;
            Map<String, String> sorted = new TreeMap<>();
            readPairs("GET".equals(method) ? rawQuery : body, false, sorted);
            StringBuilder out = new StringBuilder();
            sorted.forEach((k, v) -> out.append(out.length() > 0 ? "&" : "").append(k).append('=').append(v));
            return out.toString();
        }
    }

    public static final class Account {
        public final long uid;
        public final String password;
        public final long createTime = now();
        public volatile String nickname;
        public volatile int mainPlatform;
        /** platform -> the provider's user id (the guest platform's is the uid). */
        public final Map<Integer, String> identities = new ConcurrentHashMap<>();

        Account(long uid, String password, String nickname, int mainPlatform) {
            this.uid = uid;
            this.password = password;
            this.nickname = nickname;
            this.mainPlatform = mainPlatform;
        }
    }

    /** What a token grants: an account in an app through a platform. uid 0: a bind-only token for identity. */
    public static final class Grant {
        public final long uid;
        public final String appId;
        public final int platform;
        public final String identity;
        public final long expiryTime;
        final long createTime = now();

        Grant(long uid, String appId, int platform, String identity, long expiryTime) {
            this.uid = uid;
            this.appId = appId;
            this.platform = platform;
            this.identity = identity;
            this.expiryTime = expiryTime;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    public final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    /** "platform:provider user id" -> uid */
    private final Map<String, Long> identities = new ConcurrentHashMap<>();
    /** "appId:uid" -> open id, and back */
    private final Map<String, String> openIds = new ConcurrentHashMap<>();
    private final Map<String, String> openIdOwners = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    /** "appId:secondary uid" -> primary uid */
    private final Map<String, Long> appBinds = new ConcurrentHashMap<>();
    /** "appId:recall id" -> the grant stored for it */
    private final Map<String, Grant> storedTokens = new ConcurrentHashMap<>();
    /** device id -> its fingerprint's random uuid */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<Long, Long> points = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(100_000_000L);
    /** How long a device id stands before the client is to refresh it. */
    public volatile long deviceIdRefreshSeconds = 24 * 3600;
    /** The payment endpoints, routed on this server. */
    public final PaymentEndpoints payments = new PaymentEndpoints(this);

    private GgServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        route("/oauth/guest/register", this::registerGuest);
        route("/oauth/guest/token/grant", this::grantGuest);
        route("/oauth/guest/bind", this::bindGuest);
        route("/oauth/token/exchange", this::exchangeGarena);
        exchange("/oauth/facebook/exchange", FACEBOOK, "facebook_access_token");
        exchange("/oauth/google/exchange", GOOGLE, "google_access_token");
        exchange("/oauth/line/exchange", LINE, "line_access_token");
        exchange("/oauth/vk/exchange", VK, "vk_access_token");
        exchange("/oauth/twitter/exchange", TWITTER, "twitter_access_token");
        exchange("/oauth/pgs/exchange", PLAY_GAMES, "google_auth_code");
        route("/oauth/logout", this::logout);
        route("/oauth/token/inspect", this::inspect);
        route("/oauth/token/refresh", this::refresh);
        route("/oauth/app/platform/bind/info", this::bindInfo);
        route("/oauth/app/platform/bind/create", this::bindCreate);
        route("/oauth/user/store", this::storeToken);
        route("/oauth/user/recall", this::recallToken);
        route("/oauth/user/info", this::userInfo);
        route("/app/point/balance", r -> new JSONObject().put("point_balance", points.getOrDefault(account(r, "access_token").uid, 0L)));
        route("/device/api/v1/android/device-id:generate", r -> deviceId(r, false));
        route("/device/api/v1/android/device-id:refresh", r -> deviceId(r, true));
        route("/friend/groups", r -> friendGroups(r, null));
        route("/friend/groups/inapp", r -> friendGroups(r, app(r, "app_id")));
        route("/friend/info", this::friendsInfo);
        route("/oauth/user/registration/form", this::registrationForm);
        route("/oauth/user/registration/submit", this::registrationSubmit);
    }

    /** Starts a server on a free port of 127.0.0.1 and points the SDK's root URLs at it. */
    public static GgServer start() throws IOException {
        GgServer server = new GgServer();
        server.http.start();
        System.setProperty(ROOT_URL_SETTING, server.rootUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Registers an app and the key its requests are signed with. */
    public void registerApp(String appId, String appKey) {
        appKeys.put(appId, appKey);
    }

    public void addPoints(long uid, long amount) {
        points.merge(uid, amount, Long::sum);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Handler handler = routes.get(exchange.getRequestURI().getPath());
        int status = 200;
        String answer;
        try {
            answer = handler == null ? "" : handler.handle(new Request(exchange)).toString();
            if (handler == null) status = 404;
        } catch (Failure failure) {
            answer = failure.body.toString();
        } catch (Exception e) {
            status = 500;
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ===== Helpers for handlers =====

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A legacy refusal: {"error": error}. */
    public static Failure error(String error) {
        return new Failure(new JSONObject(Map.of("error", error)));
    }

    /** A refusal of the newer APIs: {"code": code, "error": error}. */
    public static Failure error(int code, String error) {
        return new Failure(new JSONObject(Map.of("code", code, "error", error)));
    }

    /** The newer APIs' success: {"code": 0, "data": data}. */
    public static JSONObject data(JSONObject data) throws JSONException {
        return new JSONObject().put("code", CODE_SUCCESS).put("data", data);
    }

    /** The registered app the parameter names; an unknown one is refused with "error_invalid_cfg". */
    public String app(Request request, String param) throws Failure {
        String appId = request.require(param);
        if (!appKeys.containsKey(appId)) throw error("error_invalid_cfg");
        return appId;
    }

    /** Whether the request carries the signature of the named app's key. */
    public boolean signedBy(Request request, String appId) {
        String key = appKeys.get(appId);
        return key != null && request.signature != null && request.signature.equals(hmac(key, request.signedPayload()));
    }

    /** Refuses a request that does not carry the signature of the named app's key. */
    void signed(Request request, String appId) throws Failure {
        if (!signedBy(request, appId)) throw new Failure(new JSONObject(Map.of("error", "error_signature", "result", 6)));
    }

    private static String hmac(String key, String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live grant of the token in the parameter; refused with "error_token". */
    public Grant grant(Request request, String param) throws Failure {
        Grant grant = accessTokens.get(request.require(param));
        if (grant == null || grant.expiryTime < now()) throw new Failure(new JSONObject(Map.of("error", "error_token", "result", 3)));
        return grant;
    }

    /** The account whose token is in the parameter; a bind-only token is refused like a bad one. */
    public Account account(Request request, String param) throws Failure {
        Grant grant = grant(request, param);
        Account account = accounts.get(grant.uid);
        if (account == null) throw new Failure(new JSONObject(Map.of("error", "error_token", "result", 3)));
        return account;
    }

    public String openId(String appId, long uid) {
        return openIds.computeIfAbsent(appId + ":" + uid, key -> {
            String openId = newSecret();
            openIdOwners.put(openId, key);
            return openId;
        });
    }

    private Account newAccount(String password, String nickname, int platform, String providerUser) {
        Account account = new Account(nextUid.incrementAndGet(), password, nickname, platform);
        String user = providerUser == null ? String.valueOf(account.uid) : providerUser;
        account.identities.put(platform, user);
        identities.put(platform + ":" + user, account.uid);
        accounts.put(account.uid, account);
        return account;
    }

    private Integer primaryPlatform(String appId, long uid) {
        Long primary = appBinds.get(appId + ":" + uid);
        if (primary == null && appBinds.containsValue(uid)) primary = uid;
        return primary == null ? null : accounts.get(primary).mainPlatform;
    }

    /** Issues an access and a refresh token for the account in the app and answers them. */
    public JSONObject issueToken(Account account, String appId, int platform) throws JSONException {
        String access = newSecret(), refresh = newSecret();
        Grant grant = new Grant(account.uid, appId, platform, null, now() + TOKEN_SECONDS);
        accessTokens.put(access, grant);
        refreshTokens.put(refresh, new Grant(account.uid, appId, platform, null, now() + REFRESH_SECONDS));
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("open_id", openId(appId, account.uid)).put("uid", account.uid).put("platform", platform)
                .put("main_platform", account.mainPlatform).put("primary_platform", primaryPlatform(appId, account.uid))
                .put("create_time", grant.createTime).put("expiry_time", grant.expiryTime)
                .put("refresh_expiry_time", now() + REFRESH_SECONDS);
    }

    // ===== Guest accounts =====

    private JSONObject registerGuest(Request r) throws Exception {
        String appId = app(r, "app_id");
        signed(r, appId);
        Account account = newAccount(r.require("password"), null, GUEST, null);
        account.nickname = "Guest " + account.uid;
        return new JSONObject().put("uid", account.uid);
    }

    private JSONObject grantGuest(Request r) throws Exception {
        String appId = r.param("client_id");
        if (appId == null || r.param("uid") == null || r.param("password") == null || !"token".equals(r.param("response_type"))) {
            throw error(CODE_ERROR_PARAM, "error_params");
        }
        Account account = accounts.get(Long.parseLong(r.param("uid")));
        if (account == null || !r.param("password").equals(account.password)
                || !Objects.equals(r.param("client_secret"), appKeys.get(appId))) {
            throw error(CODE_UNAUTHENTICATED, "auth_error");
        }
        return data(issueToken(account, appId, GUEST));
    }

    /** Moves the identity behind a bind-only provider token onto the guest account. */
    private JSONObject bindGuest(Request r) throws Exception {
        String appId = app(r, "app_id");
        Account guest = account(r, "guest_access_token");
        Grant provider = grant(r, "access_token");
        if (!guest.identities.containsKey(GUEST) || provider.identity == null) throw error("error_params");
        if (identities.containsKey(provider.identity)) throw error("error_platform_linked");
        if (guest.identities.size() > 1) throw error("error_profile_linked");
        guest.identities.put(provider.platform, provider.identity.substring(provider.identity.indexOf(':') + 1));
        identities.put(provider.identity, guest.uid);
        guest.mainPlatform = provider.platform;
        return issueToken(guest, appId, provider.platform);
    }

    // ===== Token exchanges =====

    private void exchange(String path, int platform, String tokenParam) {
        route(path, r -> exchange(r, platform, r.param(tokenParam)));
    }

    private JSONObject exchangeGarena(Request r) throws Exception {
        if (!"authorization_code".equals(r.param("grant_type"))) throw error("error_params");
        return exchange(r, GARENA, r.param("code"));
    }

    /**
     * Trades a provider token for a GG token, creating the account on first sign-in; with
     * create_grant=false it answers a bind-only token instead and creates nothing.
     */
    private JSONObject exchange(Request r, int platform, String providerToken) throws Exception {
        String appId = app(r, "client_id");
        String user = ProviderSignIn.userOf(PROVIDERS.get(platform), providerToken);
        if (user == null) throw error("invalid_grant");
        String identity = platform + ":" + user;
        Long uid = identities.get(identity);
        if ("false".equals(r.param("create_grant"))) {
            String access = newSecret();
            Grant grant = new Grant(uid == null ? 0 : uid, appId, platform, identity, now() + TOKEN_SECONDS);
            accessTokens.put(access, grant);
            return new JSONObject().put("access_token", access).put("open_id", uid == null ? "" : openId(appId, uid))
                    .put("platform", platform).put("expiry_time", grant.expiryTime);
        }
        Account account = uid == null ? newAccount(null, PROVIDERS.get(platform) + " user " + user, platform, user) : accounts.get(uid);
        return issueToken(account, appId, platform);
    }

    private JSONObject logout(Request r) {
        accessTokens.remove(String.valueOf(r.param("access_token")));
        refreshTokens.remove(String.valueOf(r.param("refresh_token")));
        return new JSONObject(Map.of("result", 0));
    }

    private JSONObject inspect(Request r) throws Exception {
        String appId = app(r, "app_id");
        Grant grant = grant(r, "token");
        if (!grant.appId.equals(appId)) throw error("error_token");
        return new JSONObject().put("uid", grant.uid).put("open_id", openId(appId, grant.uid))
                .put("platform", grant.platform).put("app_id", appId).put("expiry_time", grant.expiryTime);
    }

    /** Trades a refresh token for new tokens; the old refresh token is used up. */
    private JSONObject refresh(Request r) throws Exception {
        String appId = app(r, "app_id");
        if (!"refresh_token".equals(r.param("grant_type"))) throw error("error_params");
        Grant grant = refreshTokens.get(r.require("refresh_token"));
        if (grant == null || grant.expiryTime < now() || !grant.appId.equals(appId)) throw error("invalid_grant");
        refreshTokens.remove(r.param("refresh_token"));
        return issueToken(accounts.get(grant.uid), appId, grant.platform);
    }

    // ===== App platform binding =====

    private JSONObject bindInfo(Request r) throws Exception {
        String appId = app(r, "app_id");
        Account account = account(r, "access_token");
        List<Integer> available = new ArrayList<>(PROVIDERS.keySet());
        available.remove(Integer.valueOf(account.mainPlatform));
        JSONArray bound = new JSONArray();
        for (Map.Entry<String, Long> bind : appBinds.entrySet()) {
            if (bind.getValue() == account.uid && bind.getKey().startsWith(appId + ":")) {
                Account other = accounts.get(Long.parseLong(bind.getKey().substring(appId.length() + 1)));
                available.remove(Integer.valueOf(other.mainPlatform));
                bound.put(new JSONObject().put("uid", other.uid).put("platform_type", other.mainPlatform)
                        .put("create_time", other.createTime)
                        .put("account_info", new JSONObject().put("nick_name", other.nickname)));
            }
        }
        return new JSONObject().put("available_platforms", new JSONArray(available)).put("bounded_accounts", bound);
    }

    private JSONObject bindCreate(Request r) throws Exception {
        String appId = app(r, "app_id");
        Account primary = account(r, "access_token");
        Account secondary = account(r, "secondary_access_token");
        if (secondary.uid == primary.uid) throw error("error_params");
        if (appBinds.containsKey(appId + ":" + secondary.uid) || appBinds.containsKey(appId + ":" + primary.uid)) {
            throw error("error_profile_linked");
        }
        JSONArray available = bindInfo(r).getJSONArray("available_platforms");
        boolean free = false;
        for (int i = 0; i < available.length(); i++) free |= available.getInt(i) == secondary.mainPlatform;
        if (!free) throw error("error_platform_linked");
        appBinds.put(appId + ":" + secondary.uid, primary.uid);
        return new JSONObject(Map.of("result", 0));
    }

    // ===== Play Games token store =====

    private JSONObject storeToken(Request r) throws Exception {
        String appId = app(r, "app_id");
        Grant grant = grant(r, "access_token");
        storedTokens.put(appId + ":" + r.require("recall_id"), grant);
        return new JSONObject(Map.of("result", 0));
    }

    private JSONObject recallToken(Request r) throws Exception {
        String appId = app(r, "app_id");
        Grant stored = storedTokens.get(appId + ":" + r.require("recall_id"));
        JSONArray tokens = new JSONArray();
        Account account = stored == null ? null : accounts.get(stored.uid);
        if (account != null) {
            JSONObject token = issueToken(account, appId, account.mainPlatform);
            tokens.put(new JSONObject().put("access_token", token.get("access_token")).put("uid", String.valueOf(account.uid))
                    .put("open_id", token.get("open_id")).put("platform", account.mainPlatform)
                    .put("login_platform", stored.platform).put("primary_platform", token.opt("primary_platform"))
                    .put("create_time", token.get("create_time")).put("expiry_time", token.get("expiry_time")));
        }
        return new JSONObject().put("tokens", tokens);
    }

    // ===== Users, devices and friends =====

    private JSONObject userInfo(Request r) throws Exception {
        String appId = app(r, "app_id");
        signed(r, appId);
        Account account = account(r, "access_token");
        return new JSONObject().put("uid", account.uid).put("nickname", account.nickname)
                .put("open_id", openId(appId, account.uid)).put("platform", account.mainPlatform);
    }

    /** Issues a device id for a fingerprint; a refresh retires the old id and issues a new one. */
    private JSONObject deviceId(Request r, boolean refresh) throws Exception {
        String appId = r.param("app_id");
        if (appId == null) throw error(CODE_ERROR_PARAM, "error_params");
        if (!signedBy(r, appId)) throw error(CODE_UNAUTHENTICATED, "unauthenticated");
        JSONObject fingerprint = r.json().optJSONObject("data");
        if (fingerprint == null) throw error(CODE_ERROR_PARAM, "error_params");
        if (refresh && devices.remove(String.valueOf(r.param("device_id"))) == null) {
            throw error(CODE_NOT_FOUND, "error_not_found");
        }
        String deviceId = newSecret();
        devices.put(deviceId, fingerprint.optString("random_uuid"));
        return data(new JSONObject().put("device_id", deviceId).put("next_refresh_time", now() + deviceIdRefreshSeconds));
    }

    /** The account's friends on each provider it signs in with who also have GG accounts (in the app, when given). */
    private JSONObject friendGroups(Request r, String appId) throws Exception {
        Account account = account(r, "access_token");
        boolean showUid = "1".equals(r.param("show_uid"));
        JSONArray groups = new JSONArray();
        for (Map.Entry<Integer, String> identity : account.identities.entrySet()) {
            JSONArray friends = new JSONArray();
            for (Account friend : friends(identity.getKey(), identity.getValue())) {
                String openId = appId == null ? null : openIds.get(appId + ":" + friend.uid);
                if (appId != null && openId == null) continue;
                friends.put(new JSONObject().put("uid", showUid ? friend.uid : 0).put("nickname", friend.nickname)
                        .putOpt("open_id", openId));
            }
            if (friends.length() > 0) groups.put(new JSONObject().put("platform", identity.getKey()).put("friends", friends));
        }
        return new JSONObject().put("groups", groups);
    }

    private List<Account> friends(int platform, String providerUser) {
        List<Account> found = new ArrayList<>();
        String provider = PROVIDERS.get(platform);
        if (provider == null) return found;
        for (String friend : ProviderSignIn.friendsOf(provider, providerUser)) {
            Long uid = identities.get(platform + ":" + friend);
            if (uid != null) found.add(accounts.get(uid));
        }
        return found;
    }

    /** The open ids asked for that belong to the account's friends on the platform in this app. */
    private JSONObject friendsInfo(Request r) throws Exception {
        String appId = app(r, "app_id");
        Account account = account(r, "access_token");
        int platform = Integer.parseInt(r.require("platform"));
        String user = account.identities.get(platform);
        List<Account> friends = user == null ? List.of() : friends(platform, user);
        JSONArray answer = new JSONArray();
        for (String openId : r.param("friends").split(",")) {
            String owner = openIdOwners.get(openId);
            for (Account friend : friends) {
                if ((appId + ":" + friend.uid).equals(owner)) {
                    answer.put(new JSONObject().put("open_id", openId).put("uid", friend.uid).put("nickname", friend.nickname));
                }
            }
        }
        return new JSONObject().put("friends", answer);
    }

    // ===== Registration form =====

    /** region -> {required, skippable, game minimum age, government minimum age} */
    private final Map<String, int[]> registrationRules = new ConcurrentHashMap<>();
    /** uid -> the age the player gave in the registration form */
    private final Map<Long, Integer> registeredAges = new ConcurrentHashMap<>();

    /** The registration form a region asks of its players; a region without a rule asks none. */
    public void setRegistrationRule(String region, boolean required, boolean skippable, int gameMinAge, int governmentMinAge) {
        registrationRules.put(region, new int[] {required ? 1 : 0, skippable ? 1 : 0, gameMinAge, governmentMinAge});
    }

    private JSONObject registrationForm(Request r) throws Exception {
        app(r, "app_id");
        Account account = account(r, "access_token");
        int[] rule = registrationRules.getOrDefault(r.require("region"), new int[4]);
        return new JSONObject().put("required", rule[0] == 1).put("skippable", rule[1] == 1).put("game_min_age", rule[2])
                .put("gov_min_age", rule[3]).put("identified", registeredAges.containsKey(account.uid));
    }

    private JSONObject registrationSubmit(Request r) throws Exception {
        app(r, "app_id");
        Account account = account(r, "access_token");
        int age;
        try {
            age = Integer.parseInt(r.require("age"));
        } catch (NumberFormatException e) {
            throw error("error_params");
        }
        if (age <= 0 || age > 150) throw error("error_params");
        registeredAges.put(account.uid, age);
        return new JSONObject(Map.of("result", 0));
    }
}

/*
 * Stand-in for the sign-in SDKs and servers of the providers the GG account server trusts
 * (Garena account, Facebook, Google, Line, VK, Twitter, Play Games). Signing a user in hands out a
 * fresh access token (or, for Garena and Play Games, an auth code) that names that user; the
 * providers' friend lists are kept here too. On the device's side, each provider's SDK keeps the
 * user signed in with it; its sign-in screen signs in the user a test or example set for it, and
 * answers a cancel when none is set.
 */
package com.zalsabex.server;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ProviderSignIn {
    public static final String GARENA = "garena";
    public static final String FACEBOOK = "facebook";
    public static final String VK = "vk";
    public static final String LINE = "line";
    public static final String GOOGLE = "google";
    public static final String TWITTER = "twitter";
    public static final String PLAY_GAMES = "pgs";

    private static final Map<String, String> USERS_BY_TOKEN = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> FRIENDS = new ConcurrentHashMap<>();

    private ProviderSignIn() {
    }

    /** Signs userId in with the provider; the answer is the token (or auth code) the app gets. */
    public static String signIn(String provider, String userId) {
        String token = provider + "-" + UUID.randomUUID();
        USERS_BY_TOKEN.put(provider + ":" + token, userId);
        return token;
    }

    /** The user a token of this provider names, or null for a token it never issued. */
    public static String userOf(String provider, String token) {
        return token == null ? null : USERS_BY_TOKEN.get(provider + ":" + token);
    }

    public static void befriend(String provider, String userId, String friendId) {
        FRIENDS.computeIfAbsent(provider + ":" + userId, k -> ConcurrentHashMap.newKeySet()).add(friendId);
        FRIENDS.computeIfAbsent(provider + ":" + friendId, k -> ConcurrentHashMap.newKeySet()).add(userId);
    }

    public static Set<String> friendsOf(String provider, String userId) {
        return FRIENDS.getOrDefault(provider + ":" + userId, Collections.emptySet());
    }

    // ===== The providers' SDKs on the device =====

    private static final Map<String, String> PROMPT_USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> DEVICE_USERS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> PERMISSIONS = new ConcurrentHashMap<>();

    /** What the player does at the provider's sign-in screen: signs in as userId, or cancels (null). */
    public static void setUserAtPrompt(String provider, String userId) {
        if (userId == null) {
            PROMPT_USERS.remove(provider);
        } else {
            PROMPT_USERS.put(provider, userId);
        }
    }

    /**
     * The sign-in an app asks the provider's SDK for: the user kept signed in, else the one who
     * signs in at the sign-in screen; a fresh token (or auth code) granting the permissions, or
     * null when the player cancels.
     */
    public static String deviceSignIn(String provider, List<String> permissions) {
        String user = DEVICE_USERS.getOrDefault(provider, PROMPT_USERS.get(provider));
        if (user == null) {
            return null;
        }
        DEVICE_USERS.put(provider, user);
        PERMISSIONS.put(provider, permissions);
        return signIn(provider, user);
    }

    public static void deviceSignOut(String provider) {
        DEVICE_USERS.remove(provider);
    }

    /** The permissions the latest sign-in with the provider asked for. */
    public static List<String> permissionsAsked(String provider) {
        return PERMISSIONS.getOrDefault(provider, Collections.emptyList());
    }
}

/*
 * Stand-in for the sign-in SDKs and servers of the providers the GG account server trusts
 * (Garena account, Facebook, Google, Line, VK, Twitter, Play Games). Signing a user in hands out a
 * fresh access token (or, for Garena and Play Games, an auth code) that names that user; the
 * providers' friend lists are kept here too.
 */
package com.zalsabex.server;

import java.util.Collections;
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
}

package com.gardenor.optimusprime.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardenor.optimusprime.model.ConnectionData;
import com.gardenor.optimusprime.model.Profile;
import com.google.gson.Gson;

/**
 * The logged-in member's session, kept in its own preferences file. Java, because callers use
 * both the property and the getter forms (profile / getProfile(), sessionId / getSessionId(),
 * isConnected / isConnected()).
 */
public class UserManager {
    private final SharedPreferences prefs;

    public UserManager(Context context) {
        prefs = context.getSharedPreferences("user_manager", Context.MODE_PRIVATE);
    }

    // Credentials of the last login, used to log in again when the app reopens
    public String getIdentifier() { return prefs.getString("identifier", ""); }
    public void setIdentifier(String value) { prefs.edit().putString("identifier", value).apply(); }

    public String getPassword() { return prefs.getString("password", ""); }
    public void setPassword(String value) { prefs.edit().putString("password", value).apply(); }

    public boolean getConnectUserAtReopen() { return prefs.getBoolean("connect_at_reopen", false); }
    public void setConnectUserAtReopen(boolean value) { prefs.edit().putBoolean("connect_at_reopen", value).apply(); }

    public boolean isConnected() { return prefs.getBoolean("connected", false); }
    public void setConnected(boolean value) { prefs.edit().putBoolean("connected", value).apply(); }

    public String getSessionId() { return prefs.getString("session_id", ""); }

    public String getMemberRefreshToken() { return prefs.getString("refresh_token", ""); }

    public Profile getProfile() {
        String json = prefs.getString("profile", null);
        return json == null ? null : new Gson().fromJson(json, Profile.class);
    }

    public void connectUser(ConnectionData connectionData) {
        Profile profile = connectionData.getProfile();
        prefs.edit()
                .putBoolean("connected", true)
                .putString("session_id", connectionData.getSessionId() == null ? "" : connectionData.getSessionId())
                // A profile refresh may come without a new refresh token: the stored one stays.
                .putString("refresh_token", connectionData.getMemberRefreshToken() == null ? getMemberRefreshToken() : connectionData.getMemberRefreshToken())
                .putString("profile", profile == null ? null : new Gson().toJson(profile))
                .apply();
    }

    // Forgets the session and the stored credentials, so no automatic login follows.
    public void disconnectUser() {
        prefs.edit().clear().apply();
    }

    public boolean isPremium() {
        Profile profile = getProfile();
        return profile != null && Boolean.TRUE.equals(profile.getPremium());
    }

    public boolean hasLoyaltyAccount() {
        Profile profile = getProfile();
        return profile != null && profile.getLoyaltyCard() != null && profile.getLoyaltyCard().getCardNumber() != null
                && !profile.getLoyaltyCard().getCardNumber().isEmpty();
    }
}

package com.en.gm.sdk.user.helper.google;

/**
 * The Google profile a sign-in gave back: player id, display name, account name and e-mail.
 */
public class GoogleProfile {
    private final String playerId;
    private final String displayName;
    private final String googleName;
    private final String email;

    public GoogleProfile(String playerId, String displayName, String googleName, String email) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.googleName = googleName;
        this.email = email;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGoogleName() {
        return googleName;
    }

    public String getEmail() {
        return email;
    }
}

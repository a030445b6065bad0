package com.en.gm.sdk.user.helper.fb;

/**
 * The Facebook profile a sign-in gave back: the access token with its dates, the user id and the
 * e-mail address.
 */
public class FBProfile {
    private final String accessToken;
    private final String userId;
    private final String refreshDate;
    private final String expiresDate;
    private final String email;

    public FBProfile(String accessToken, String userId, String refreshDate, String expiresDate, String email) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.refreshDate = refreshDate;
        this.expiresDate = expiresDate;
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getRefreshDate() {
        return refreshDate;
    }

    public String getExpiresDate() {
        return expiresDate;
    }

    public String getEmail() {
        return email;
    }
}

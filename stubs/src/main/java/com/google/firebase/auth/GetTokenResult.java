// Stand-in for Firebase Auth (not served here): the signed-in user's token, which the Realtime Database stand-in's REST reads take as ?auth=.
package com.google.firebase.auth;

import java.util.Map;

public class GetTokenResult {

    private final String token;
    private final Map<String, Object> claims;

    public GetTokenResult(String token, Map<String, Object> claims) {
        this.token = token;
        this.claims = claims;
    }

    public String getToken() {
        return token;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }
}

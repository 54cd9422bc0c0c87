// Stand-in for Firebase Auth (not served here): the signed-in user's token, which the Realtime Database stand-in's REST reads take as ?auth=.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

// Stand-in for Google Sign-In (play-services-auth, left out of the build): the account typed on the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {

    private final String displayName;
    private final String email;

    GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    /** The stand-in's own token: plain JSON of the name and email, which Firebase Auth's stand-in reads. */
    public String getIdToken() {
        try {
            return new JSONObject().put("name", displayName).put("email", email).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return Integer.toHexString(email.toLowerCase().hashCode());
    }

    public Uri getPhotoUrl() {
        return null;
    }
}

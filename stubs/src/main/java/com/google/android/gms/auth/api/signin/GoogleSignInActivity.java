// Stand-in for Google Sign-In's account picker (play-services-auth, left out of the build): a plain screen where a person types a name and an email.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "Sign in" returns RESULT_OK with the name and email; Back returns RESULT_CANCELED, which
 * GoogleSignIn.getSignedInAccountFromIntent reports as a cancelled sign-in.
 */
public class GoogleSignInActivity extends Activity {

    static final String EXTRA_NAME = "standin.signin.name";
    static final String EXTRA_EMAIL = "standin.signin.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        title.setTextSize(22);
        root.addView(title);

        final EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        root.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String typedName = name.getText().toString().trim();
            String typedEmail = email.getText().toString().trim();
            if (typedName.isEmpty()) {
                name.setError("Enter your name");
                return;
            }
            // Any non-empty name and any email containing "@" are returned as the account with no
            // check by Google, unlike real Google Sign-In, which returns only an account that
            // Google has signed in.
            if (!typedEmail.contains("@")) {
                email.setError("Enter your email");
                return;
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_NAME, typedName)
                    .putExtra(EXTRA_EMAIL, typedEmail));
            finish();
        });
        root.addView(signIn);

        setContentView(root);
    }
}

/*
 * Shows the about screen and turns five social icons into links. Tapping an icon sends an
 * ACTION_VIEW intent for an address from ActivityConfig, so whichever installed app handles that
 * address opens it. The icons are looked up after setContentView, since findViewById searches the
 * inflated layout and would return null before it.
 */
package com.talmevel.learning.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmevel.learning.R;

public class ActivityAbout extends AppCompatActivity {

    /**
     * Each field is bound in onCreate and used only there, to attach its click listener.
     */
    ImageView imgSocialFacebook, imgSocialTelegram, imgSocialWhatsApp, imgSocialTwitter, imgSocialYouTube;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        setTitle(R.string.label_about_app);

        imgSocialFacebook = findViewById(R.id.imgSocialFacebook);
        imgSocialTelegram = findViewById(R.id.imgSocialTelegram);
        imgSocialWhatsApp = findViewById(R.id.imgSocialWhatsApp);
        imgSocialTwitter = findViewById(R.id.imgSocialTwitter);
        imgSocialYouTube = findViewById(R.id.imgSocialYouTube);

        imgSocialFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityConfig.SOCIAL_FACEBOOK)));
            }
        });
        imgSocialTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityConfig.SOCIAL_TWIITER)));
            }
        });
        imgSocialTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityConfig.SOCIAL_TELEGRAM)));
            }
        });
        imgSocialWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other icons, this address is not read whole from ActivityConfig: it
                // is built by appending the configured phone number to a fixed send link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="+ActivityConfig.SOCIAL_WHATSAPP)));
            }
        });
        imgSocialYouTube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityConfig.SOCIAL_YOUTUBE)));
            }
        });

    }

}

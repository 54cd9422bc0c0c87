package com.talmevel.learning;

import static com.talmevel.learning.StandIns.nextPastIntro;
import static com.talmevel.learning.StandIns.waitForStart;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.talmevel.learning.activity.ActivityConfig;
import com.talmevel.learning.activity.ActivityIntro;
import com.talmevel.learning.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (not a test; run with -Dtest=StartApp): the launcher as Android runs it, the ActivityApp
 * application and then ActivitySplash, with the stand-ins' sample data. It follows each screen
 * that is started, acts as a first-time user on the intro and the sign-in screen, prints what
 * every screen shows and saves a PNG of it under target/start/ (the build folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityConfig.WORDPRESS_URL = standin.wordpress.WordPressSite.start();
        // Outside https calls (the store page check) fail at once, as offline, without reaching the internet
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(ActivitySplash.class).setup();
        for (int step = 1; step <= 8; step++) {
            Intent next = waitForStart(screen.get());
            show(step, screen.get());
            if (next == null && screen.get() instanceof ActivityIntro) {
                // A user pages through the intro; Next on the last page opens Google sign-in
                next = nextPastIntro(screen.get());
            }
            if (next == null) break;
            ActivityController<? extends Activity> opened = open(screen, next);
            if (opened.get() instanceof GoogleSignInActivity) {
                // The stand-in sign-in screen: a name, an email and "Sign in"; its result goes back
                List<TextView> fields = texts(opened.get().getWindow().getDecorView(), new ArrayList<>());
                fields.get(1).setText("Asha Nair");
                fields.get(2).setText("asha.nair@example.com");
                show(++step, opened.get());
                fields.get(3).performClick();
                opened.pause().stop().destroy();
                shadowOf(screen.get()).receiveResult(next,
                        shadowOf(opened.get()).getResultCode(), shadowOf(opened.get()).getResultIntent());
                screen.restart().resume();
                next = waitForStart(screen.get());
                if (next == null) break;
                opened = open(screen, next);
            }
            screen = opened;
        }
    }

    /** Opens the started screen over the current one, which stops (and ends if it finished). */
    private static ActivityController<? extends Activity> open(ActivityController<? extends Activity> current,
                                                               Intent intent) throws ClassNotFoundException {
        current.pause().stop();
        if (current.get().isFinishing()) current.destroy();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    private static void show(int step, Activity screen) {
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + step + " " + screen.getClass().getName());
        for (TextView text : texts(screen.getWindow().getDecorView(), new ArrayList<>()))
            if (text.isShown() && text.getText().length() > 0) System.out.println("  " + text.getText());
        View root = screen.getWindow().getDecorView();
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("buildDir", "target") + "/start/" + step + "-" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  [" + file + "]");
        } catch (Throwable e) {
            System.out.println("  [no PNG: " + e + "]");
        }
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        return found;
    }
}

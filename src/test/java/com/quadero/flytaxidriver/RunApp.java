package com.quadero.flytaxidriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadero.flytaxidriver.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.time.Duration;

import backend.BackendStub;

/**
 * Starts the app the way a driver does: the backend stand-in on its shipped port (8088, the
 * app's own setting), then SplashActivity under Robolectric, following the screens it opens, and
 * prints the screen it reaches with its texts. Not part of the test run: start it with
 * mvn -q test -Dtest=RunApp.
 */
public class RunApp extends AppTest {

    @Test
    public void run() throws Exception {
        server = BackendStub.start(8088, Paths.get("stubs/server/backend-data.txt"));
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next;
        while ((next = nextActivity()) != null && next.getComponent() != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        System.out.println("== The app reached " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Runs the app once off a device and prints what its first screen shows. main runs the nested
 * Launch test through JUnit so that Robolectric hosts the activities, then prints any failure
 * traces and exits with 0 or 1. Launch starts the local server and points the app at it through
 * system properties. It then runs the Firebase init provider, builds SplashActivity, follows the
 * activity the splash starts, and walks that screen's view tree.
 */
package com.jalvara.bhaskar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.jalvara.bhaskar.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The app's start on this machine: starts the stand-in server, launches the launcher activity in Robolectric
 * (the Android host here) and prints the texts the first screen shows.
 */
public class Start {

    public static void main(String[] args) {
        // Set before runClasses creates the Robolectric runner, so the setting is in place when
        // the runner reads it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            StandInServer server = StandInServer.start(0);
            // The properties must be in place before the splash builds, since the app reads its
            // server addresses from them.
            System.setProperty("bhaskar.server", server.base());
            System.setProperty("bhaskar.publicreport", server.base() + "/Ration_New/public_report/");
            Robolectric.setupContentProvider(FirebaseInitProvider.class); // as Android does at the app's start
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class comes from the intent's component name, so whichever screen the splash
            // chooses is built with that same intent and its extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println(screen.getTitle());
            print(screen.getWindow().getDecorView());
            server.stop();
        }

        private static void print(View view) {
            // A hidden or gone view is skipped together with its whole subtree. Visible TextViews
            // with non-empty text are printed in depth-first order, parents before children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

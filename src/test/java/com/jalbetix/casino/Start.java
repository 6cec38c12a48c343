package com.jalbetix.casino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.server.VegaIDServer;

/**
 * The start: runs the app under Robolectric, its host here. Starts the server stand-in, launches
 * UnityPlayerActivity as Android does (ApplicationBaseVegaID first), then does the Unity scripts'
 * part only: calls the UnityPlayerActivity method named by -Dunity.call (ShowLogin by default) and
 * prints the screen that opens. Run: mvn -q test -Dtest=Start [-Dunity.call=ShowInfo]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static VegaIDServer server;

    /** Up before the application is created, since its onCreate already asks the server. */
    @BeforeClass
    public static void startServer() {
        // Static, so the one server serves the whole run; it is stopped in the finally block of
        // start().
        server = VegaIDServer.start();
    }

    @Test
    public void start() throws Exception {
        try {
            // Robolectric creates the application before the activity and runs the activity
            // through create, start and resume.
            Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            AppTestBase.settle();
            String call = System.getProperty("unity.call", "ShowLogin");
            System.out.println("Unity calls UnityPlayerActivity." + call);
            try {
                // Tries a static no-argument method first, then the one-String overload with "". A
                // name matching neither still throws and fails the run.
                UnityPlayerActivity.class.getMethod(call).invoke(null);
            } catch (NoSuchMethodException e) {
                UnityPlayerActivity.class.getMethod(call, String.class).invoke(null, "");
            }
            AppTestBase.settle();
            // Only a call that starts an activity prints a screen; any other call prints just the
            // line above.
            Intent next = shadowOf(unity).getNextStartedActivity();
            if (next != null) {
                // The activity class comes from the intent's component, so any screen can be
                // shown; a class that is not an Activity fails asCaseClass.
                Activity screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                AppTestBase.settle();
                System.out.println("Screen " + screen.getClass().getSimpleName() + ":");
                printTexts(screen.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // Returning here also skips every child of a hidden view.
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead, and fields are printed in brackets to set
            // them apart from labels.
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + (view instanceof EditText ? "[" + shown + "]" : shown));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

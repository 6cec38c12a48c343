// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the view that hosts the game).
// Not the engine: a plain view that prints and keeps each UnitySendMessage, keeps the soft-keyboard
// input string, and records the lifecycle calls the host activity makes.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    /**
     * Every message sent to the game, in order, as "object.method payload".
     */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    /** Text of the game's current input field, as the soft keyboard last reported it. */
    public String mInputString = "";
    /** True once the soft keyboard was reported closed. */
    public boolean mSoftInputClosed = false;
    public boolean mPaused = false;
    public boolean mQuit = false;
    public boolean mHasWindowFocus = false;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Records and prints the message; unlike the engine, nothing reaches a game object.
     */
    public static void UnitySendMessage(String object, String method, String payload) {
        String message = object + "." + method + " " + payload;
        sentMessages.add(message);
        System.out.println("UnitySendMessage " + message);
    }

    /**
     * The host's part of the soft keyboard: called by whoever shows the keyboard when its text
     * comes back. The text reaches the player through a UnityPlayerInputTask.
     */
    public void reportSoftInputStr(String text, int state, boolean clear) {
        mSoftInputClosed = false;
        new UnityPlayerInputTask(this, clear, text, state).run();
    }

    static void access$15500(UnityPlayer player) {
        player.mInputString = "";
        Log.i(TAG, "input cleared");
    }

    final void nativeSetInputString(String text) {
        mInputString = text;
        Log.i(TAG, "input string: " + text);
    }

    final void nativeSoftInputClosed() {
        mSoftInputClosed = true;
        Log.i(TAG, "soft input closed");
    }

    public boolean injectEvent(KeyEvent event) {
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        return true;
    }

    public void pause() {
        mPaused = true;
        Log.i(TAG, "pause");
    }

    public void resume() {
        mPaused = false;
        Log.i(TAG, "resume");
    }

    public void quit() {
        mQuit = true;
        Log.i(TAG, "quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configuration changed: " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        mHasWindowFocus = hasFocus;
    }

    /**
     * A piece of work for the player. The engine queues these; here run() does the work at once.
     */
    abstract class c implements Runnable {

        c(byte unused) {
        }

        public final void run() {
            if (!mQuit) {
                a();
            }
        }

        public abstract void a();
    }
}

package com.jalbetix.casino;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.server.VegaIDServer;

/**
 * Runs the app as the start does: the server stand-in, UnityPlayerActivity launched with the
 * manifest's application, and the screens that the app starts, launched in turn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static VegaIDServer server;
    protected UnityPlayerActivity unity;
    /** The last screen launched by {@link #nextScreen()}. */
    protected Activity screen;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = VegaIDServer.start();
    }

    @Before
    public void launchGame() throws Exception {
        NativeVegaID.getInstance().mAccount = null;
        UnityPlayer.sentMessages.clear();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        launched.add(controller);
        unity = controller.get();
        settle();
    }

    @After
    public void closeScreens() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = launched.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // the looper is reset after each test, dropping any answer not yet delivered; a request
        // waiting for one would count as in flight in every later test, so each test gets a new queue
        try {
            Field queueField = requestQueueField();
            RequestQueue queue = (RequestQueue) queueField.get(null);
            if (queue != null) {
                queue.stop();
                queueField.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field requestQueueField() throws NoSuchFieldException {
        Field queueField = NewApiBaseV1.class.getDeclaredField("sRequestQueue");
        queueField.setAccessible(true);
        return queueField;
    }

    /**
     * Runs the main looper until the requests in flight are answered and handled: the request
     * queue holds a request until its answer has been delivered on the main looper.
     */
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || requestsInFlight() > 0) {
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** settle() until the condition holds: a chain of answers may pause longer than one settle. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    private static int requestsInFlight() {
        try {
            RequestQueue queue = (RequestQueue) requestQueueField().get(null);
            if (queue == null) {
                return 0;
            }
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue);
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the activity that the app last started from any launched screen, as Android would. */
    protected Activity nextScreen() throws Exception {
        Intent next = null;
        for (int i = launched.size() - 1; i >= 0 && next == null; i--) {
            next = shadowOf(launched.get(i).get()).getNextStartedActivity();
        }
        assertNotNull("no screen was started", next);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        launched.add(controller);
        screen = controller.get();
        settle();
        return screen;
    }

    protected void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected void click(int id) throws InterruptedException {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
        settle();
    }

    protected static String lastUnityMessage() {
        return UnityPlayer.sentMessages.isEmpty() ? null : UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** ShowLogin, then the name and password typed into the login screen and the login button pressed. */
    protected void login(String user, String password) throws Exception {
        UnityPlayerActivity.ShowLogin();
        settle();
        nextScreen();
        type(R.id.et_username, user);
        type(R.id.et_password, password);
        click(R.id.btn_login);
    }
}

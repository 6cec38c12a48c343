// Stand-in for the StandOut library's wei.mark.standout.StandOutWindow: a Service that shows
// floating windows. show/close/closeAll start the service with an intent; the service asks the
// subclass for each window's content, layout params and flags, and adds the window through
// WindowManager.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

    private static final String TAG = "StandOutWindow";

    public static final int DEFAULT_ID = 0;

    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_CLOSE = "CLOSE";
    public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";

    private final Map<Integer, Window> mWindows = new LinkedHashMap<Integer, Window>();
    private WindowManager mWindowManager;

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(getShowIntent(context, cls, id));
    }

    public static void close(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(getCloseIntent(context, cls, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(getCloseAllIntent(context, cls));
    }

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).putExtra("id", id).setAction(ACTION_SHOW);
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).putExtra("id", id).setAction(ACTION_CLOSE);
    }

    public static Intent getCloseAllIntent(Context context, Class<? extends StandOutWindow> cls) {
        return new Intent(context, cls).setAction(ACTION_CLOSE_ALL);
    }

    public abstract String getAppName();

    /**
     * getAppIcon, getPersistentNotificationMessage and getPersistentNotificationIntent are never
     * called in this stub, which posts no notification, unlike StandOut, which builds a persistent
     * notification from them and keeps the service in the foreground while its windows are shown.
     */
    public abstract int getAppIcon();

    /** Puts the content of window id into frame. */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    /** Bit flags of StandOutFlags for window id. */
    public int getFlags(int id) {
        return 0;
    }

    public String getPersistentNotificationMessage(int id) {
        return "";
    }

    public Intent getPersistentNotificationIntent(int id) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra("id", DEFAULT_ID);
            String action = intent.getAction();
            if (ACTION_SHOW.equals(action)) {
                show(id);
            } else if (ACTION_CLOSE.equals(action)) {
                close(id);
            } else if (ACTION_CLOSE_ALL.equals(action)) {
                closeAll();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    /** Shows window id; a window already shown stays as it is. */
    public final synchronized Window show(int id) {
        Window window = mWindows.get(id);
        if (window != null) {
            return window;
        }
        window = new Window(this, id);
        mWindowManager.addView(window, window.getLayoutParams());
        mWindows.put(id, window);
        Log.i(TAG, getAppName() + ": window " + id + " shown");
        return window;
    }

    public final synchronized void close(int id) {
        Window window = mWindows.remove(id);
        if (window != null) {
            mWindowManager.removeView(window);
            Log.i(TAG, getAppName() + ": window " + id + " closed");
        }
        if (mWindows.isEmpty()) {
            stopSelf();
        }
    }

    public final synchronized void closeAll() {
        for (Integer id : new ArrayList<Integer>(mWindows.keySet())) {
            close(id);
        }
        if (mWindows.isEmpty()) {
            stopSelf();
        }
    }

    public final synchronized Window getWindow(int id) {
        return mWindows.get(id);
    }

    /** Puts window id in front of the others by adding it again. */
    public final synchronized void bringToFront(int id) {
        Window window = mWindows.get(id);
        if (window != null && mWindows.size() > 1) {
            mWindowManager.removeView(window);
            mWindowManager.addView(window, window.getLayoutParams());
        }
    }

    public final synchronized void updateViewLayout(int id, StandOutLayoutParams params) {
        Window window = mWindows.get(id);
        if (window != null) {
            mWindowManager.updateViewLayout(window, params);
        }
    }

    /** Layout of a window: top-left gravity, an overlay above other apps. */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {

        /** Pixels a touch must travel before it counts as a drag. */
        public int threshold = 10;

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            this.gravity = Gravity.TOP | Gravity.LEFT;
            this.x = xpos;
            this.y = ypos;
        }
    }
}

// Stand-in for the StandOut library's wei.mark.standout.ui.Window: the floating view a
// StandOutWindow shows through WindowManager. It holds the subclass's content in a body frame,
// moves itself on drag when the flags ask for it, and edits its position through edit().
package wei.mark.standout.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.Utils;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends FrameLayout {

    public final int id;
    public int flags;
    public final TouchInfo touchInfo = new TouchInfo();

    private final StandOutWindow mContext;
    private final FrameLayout mBody;

    public Window(StandOutWindow context, int id) {
        super(context);
        this.mContext = context;
        this.id = id;
        this.flags = context.getFlags(id);
        // Only a body frame is built; the library's system decoration (title bar and buttons) is
        // never added in this stub.
        mBody = new FrameLayout(context);
        addView(mBody, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        context.createAndAttachView(id, mBody);
        StandOutLayoutParams params = context.getParams(id, this);
        if (Utils.isSet(flags, StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        setLayoutParams(params);
    }

    @Override
    public StandOutLayoutParams getLayoutParams() {
        return (StandOutLayoutParams) super.getLayoutParams();
    }

    /** Touches the content leaves unhandled move the window. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        StandOutLayoutParams params = getLayoutParams();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchInfo.firstX = touchInfo.lastX = rawX;
                touchInfo.firstY = touchInfo.lastY = rawY;
                touchInfo.moving = false;
                if (Utils.isSet(flags, StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TOUCH)) {
                    mContext.bringToFront(id);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaX = rawX - touchInfo.lastX;
                int deltaY = rawY - touchInfo.lastY;
                touchInfo.lastX = rawX;
                touchInfo.lastY = rawY;
                if (touchInfo.moving
                        || Math.abs(rawX - touchInfo.firstX) >= params.threshold
                        || Math.abs(rawY - touchInfo.firstY) >= params.threshold) {
                    touchInfo.moving = true;
                    if (Utils.isSet(flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
                        edit().setPosition(params.x + deltaX, params.y + deltaY).commit();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchInfo.lastX = rawX;
                touchInfo.lastY = rawY;
                touchInfo.moving = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public Editor edit() {
        return new Editor();
    }

    /** Changes of the window's layout; commit() hands them to WindowManager. */
    public class Editor {

        private final StandOutLayoutParams mParams = getLayoutParams();

        public Editor setPosition(int x, int y) {
            mParams.x = x;
            mParams.y = y;
            if (Utils.isSet(flags, StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = mParams.width > 0 ? mParams.width : getWidth();
                int height = mParams.height > 0 ? mParams.height : getHeight();
                mParams.x = Math.min(Math.max(mParams.x, 0), Math.max(0, metrics.widthPixels - width));
                mParams.y = Math.min(Math.max(mParams.y, 0), Math.max(0, metrics.heightPixels - height));
            }
            return this;
        }

        public void commit() {
            mContext.updateViewLayout(id, mParams);
        }
    }
}

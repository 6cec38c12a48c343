/*
 * Runs a small floating overlay button as a StandOut window. Creating the view starts a
 * three-second timer; when it expires, the button turns transparent and snaps to the left or right
 * screen edge, and the position is saved in preferences. A custom touch listener does the dragging
 * itself. A press cancels the timer, a move shifts the window, and a release saves the position,
 * restarts the timer and turns a short tap into a click. The click broadcasts a user-info or login
 * action, at most once per created view.
 */
package vn.com.mimenix.clipvn.floating;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class FloatingButton extends StandOutWindow {

	/**
	 * Set in createAndAttachView; the timer callback and the touch handler both change its image.
	 */
	private ImageView button;
	/**
	 * Reset only in createAndAttachView, so each created view broadcasts on its first click alone.
	 */
	private boolean isClick = false;
	/**
	 * The window id that afterThreeSecond uses to look up the window to move.
	 */
	private int mId = 0;
	/**
	 * Replaced on every ACTION_UP, and cancelled by a press or a click so a pending snap does not
	 * fire mid-gesture.
	 */
	private CountDownTimer mTimer;
	/**
	 * The last released position, which the timer started on ACTION_UP reads when it finishes.
	 */
	private int xpos;
	private int ypos;
	
	/**
	 * The click handler picks one of these two actions, depending on whether an account is
	 * present.
	 */
	private static String SHOW_INFO_USER = "com.action.SHOW_WINFORMATION_USER";
	private static String SHOW_LOGIN_SCREEN = "com.action.SHOW_LOGIN_SCREEN";

	@Override
	public String getAppName() {
		return "Lấy thông tin cá nhân";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.floating_game;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		// create a new layout from floating_button_layout.xml
		this.mId = id;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true, inflate returns frame itself, so the lookups below search the
		// frame's whole tree.
		View view = inflater.inflate(R.layout.floating_button_layout, frame, true);
		FrameLayout mFloatingLayout = (FrameLayout) view.findViewById(R.id.layout_floating);
		mFloatingLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.e("CLICK frame layout", "Click click click");
			}
		});
		
		
		button = (ImageView) view.findViewById(R.id.btn);
		isClick = false;
		// The image is replaced only for the VEGAGAME service type; otherwise the layout's own
		// image stays.
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME)
			button.setImageResource(R.drawable.floating_game);

		// The one-millisecond tick does nothing; only onFinish matters, after about three seconds.
		mTimer = new CountDownTimer(3001, 1) {

			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
				// Uses the saved coordinates, because no drag has happened yet to fill xpos and
				// ypos.
				afterThreeSecond(PreferenceUtil.getFloatingX(getBaseContext()), PreferenceUtil.getFloatingY(getBaseContext()));

			}
		};
		mTimer.start();

		// The touch listener returns true for down, move and up, so a click reaches the click
		// listener only through performClick on release.
		button.setOnTouchListener(new HandlerTouchEvent(id));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mTimer != null) {
					mTimer.cancel();
				}
				
				Log.e("SDKHelper", "FLOATING POINT - ONCLICK");
				Intent intent = new Intent();
				if (NativeVegaID.getInstance().mAccount != null) {
					intent.setAction(SHOW_INFO_USER);
				} else {
					intent.setAction(SHOW_LOGIN_SCREEN);
				}
				if (!isClick) {
					Log.e("SDKHelper", "FLOATING POINT - ONCLICK - TRUE");
					FloatingButton.this.sendBroadcast(intent);
				}
				isClick = true;
			}
		});
	}

	// Dims the button and snaps it to the nearest horizontal screen edge
	private void afterThreeSecond(float x_cord, float y_cord) {
		button.setImageResource(R.drawable.floating_transparent);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int xS = display.getWidth();
		int yS = display.getHeight();
		Log.e("xS,yS", xS + " " + yS);
		Log.e("xC,yC", x_cord + " " + y_cord);
		// The window may already be closed, and then nothing moves or is saved.
		Window activeWindow = getWindow(mId);
		if (activeWindow != null) {
			// Example: with width 1080 and x 600, x is at least 540, so the button goes to 985;
			// with x 300 it goes to 0. The vertical position is kept.
			if (x_cord >= xS / 2) {
				activeWindow.edit().setPosition(xS - 95, (int) y_cord).commit();
				
				// Saving the snapped spot means the next getParams and the next timer start from
				// the edge.
				PreferenceUtil.saveFloating(getBaseContext(), xS - 95, y_cord);
			} else {
				activeWindow.edit().setPosition(0, (int) y_cord).commit();
				PreferenceUtil.saveFloating(getBaseContext(), 0, y_cord);
			}
		}
	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getWidth();
		// The window is a square whose size comes from a dimension resource, placed at the saved
		// preference coordinates.
		int size = getResources().getDimensionPixelSize(
				R.dimen.size);
		return new StandOutLayoutParams(id, size, size, (int) PreferenceUtil.getFloatingX(getBaseContext()),
				(int) PreferenceUtil.getFloatingY(getBaseContext()));

	}

	@Override
	public int getFlags(int id) {
		// The touch handler checks FLAG_BODY_MOVE_ENABLE before it drags, so removing it here
		// stops all dragging.
		return StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TOUCH
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUS_INDICATOR_DISABLE
				| StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE
				| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE;

	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		return "Click to vegaid_close the SimpleWindow";
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification closes the window with this id.
		return StandOutWindow.getCloseIntent(this, FloatingButton.class, id);
	}

	// Class handler for Touch event
	class HandlerTouchEvent implements View.OnTouchListener {
		int windowId;

		public HandlerTouchEvent(int id) {
			windowId = id;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Window window = getWindow(windowId);
			Log.e("id", windowId + " | " + R.id.btn);
			if (window != null) {
				// These totals are read before this event updates touchInfo. On a move they cover
				// the gesture up to the previous event; on a release they cover the whole drag
				// before the lift.
				int totalDeltaX = window.touchInfo.lastX - window.touchInfo.firstX;
				int totalDeltaY = window.touchInfo.lastY - window.touchInfo.firstY;
				switch (event.getAction()) {

				/* ACTION_DOWN when user click on view */
				case MotionEvent.ACTION_DOWN:
					Log.e("ACTION_DOWN", totalDeltaX + " | " + totalDeltaY);
					if (mTimer != null)
						mTimer.cancel();
					button.setImageResource(R.drawable.floating_game);
					// Setting first and last to the press point starts both the totals and the
					// incremental deltas at zero.
					window.touchInfo.lastX = (int) event.getRawX();
					window.touchInfo.lastY = (int) event.getRawY();
					window.touchInfo.firstX = window.touchInfo.lastX;
					window.touchInfo.firstY = window.touchInfo.lastY;
					return true;

				/* ACTION_UP when user release view */
				case MotionEvent.ACTION_UP:

					window.touchInfo.lastX = (int) event.getRawX();
					window.touchInfo.lastY = (int) event.getRawY();
					// Reads the window's position, not the finger's, so the saved value is where
					// the window actually sits.
					xpos = window.getLayoutParams().x;
					ypos = window.getLayoutParams().y;
					PreferenceUtil.saveFloating(getBaseContext(), xpos, ypos);
					Log.e("ACTION_UP", xpos + " | " + ypos);

					mTimer = new CountDownTimer(3001, 1) {

						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							afterThreeSecond(xpos, ypos);

						}
					};
					mTimer.start();

					// A tap counts as under 10 pixels each way. For example, 6 and 3 clicks, while
					// 15 and 2 counts as a drag and does not click.
					if (Math.abs(totalDeltaX) < 10 && Math.abs(totalDeltaY) < 10) {
						v.performClick();
					}
					return true;

				/* ACTION_MOVE when user move view */
				case MotionEvent.ACTION_MOVE:
					StandOutLayoutParams params = window.getLayoutParams();
					// The delta is taken from the previous event, and lastX is updated right
					// after, so each move adds only its own step.
					int deltaX = (int) event.getRawX() - window.touchInfo.lastX;
					int deltaY = (int) event.getRawY() - window.touchInfo.lastY;
					Log.e("ACTION_MOVE 1", deltaX + " | " + deltaY);
					window.touchInfo.lastX = (int) event.getRawX();
					window.touchInfo.lastY = (int) event.getRawY();
					Log.e("ACTION_MOVE 2", window.touchInfo.lastX + " | "
							+ window.touchInfo.lastY);

					// Once the threshold is crossed, moving stays true, so later small steps keep
					// dragging the window.
					if (window.touchInfo.moving
							|| (Math.abs(totalDeltaX) >= params.threshold)
							|| (Math.abs(totalDeltaY) >= params.threshold)) {
						window.touchInfo.moving = true;

						if (Utils.isSet(window.flags,
								StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
							// we are allowed to move by dragging anywhere in the window
							if (event.getPointerCount() == 1) {
								params.x += deltaX;
								params.y += deltaY;
							}
							window.edit()
									.setPosition(params.x, params.y)
									.commit();
						}
					}
					return true;

				default:
					break;
				}
			}

			// Returned when the window is gone or for other actions, such as cancel, leaving the
			// event unconsumed.
			return false;
		}
	}

}

package com.NorvaRex.MathStudio;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Sends touch and trackball input to GameNative. Down, tap and double-tap events arrive through
 * the GestureDetector, while moves and two-finger pinches are handled directly in onTouchEvent.
 */
public class GameView extends GLSurfaceView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    public GameView(Context context) {
        super(context);
		// This view also implements OnDoubleTapListener, so the detector reports double taps to it
		// as well.
		gestureDetector = new GestureDetector(this);
    }
    
    @Override
	/* TrackBall. */
	public boolean onTrackballEvent(MotionEvent me) {

		boolean handled = false;

		// Before the native side is initialised, trackball events are left unconsumed.
		if (!GameNative.isActive()) {
			return false;
		}

		switch (me.getAction()) {
		case (MotionEvent.ACTION_MOVE): {
			handled = true;
			GameNative.touch(0, (int)me.getX(), (int)me.getY(), kActionTrackBallMove, 0);
			break;
		}
		case (MotionEvent.ACTION_DOWN): {
			handled = true;
			GameNative.touch(0, 0, 0, kActionTrackBallPushed, 0);
			break;
		}
		case (MotionEvent.ACTION_UP): {
			handled = true;
			break;
		}
		default: handled = super.onTrackballEvent(me);
		}

		return handled;
	}
    
    // Finger is on a point to touch.
	public boolean onDown(MotionEvent me) {
		mTouchIsMoving = false;
		mTouchDownX = (int)me.getX();
		mTouchDownY = (int)me.getY();
		// The last argument is the tap count: 1 here, 2 in onDoubleTap.
		GameNative.touch(0, mTouchDownX, mTouchDownY, kActionFingerDown, 1);
		
		return true;
	}
    
    // Finger was lifted anywhere.
	public boolean onSingleTapUp(MotionEvent me) {
		GameNative.touch(0, (int)me.getX(), (int)me.getY(), kActionFingerUp, 0);
		mPinchDistance = 0;
		
		return true;
	}
    
    @Override
	// A finger was flicked across the screen.
	public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
		return false;
	}
    
    @Override
	// The finger has not moved for a while and is still down.
	public void onLongPress(MotionEvent me) {
		
	}
    
    @Override
	// The finger went down but has not yet moved or lifted.
	public void onShowPress(MotionEvent me) {

	}
    
    @Override
	// The finger is moving after having just been pressed.
	public boolean onScroll(MotionEvent me1, MotionEvent me2, float distanceX, float distanceY) {
		return false;
	}

	/* Two consecutive taps. */
	public boolean onDoubleTap(MotionEvent me) {
		mTouchIsMoving = false;
		mTouchDownX = (int)me.getX();
		mTouchDownY = (int)me.getY();
		GameNative.touch(0, mTouchDownX, mTouchDownY, kActionFingerDown, 2);
		
		return true;
	}

	/* After the second tap of a double tap, including down, moving, and up. */
	public boolean onDoubleTapEvent(MotionEvent me) {
		return false;
	}

	/* Not double-tap. */
	public boolean onSingleTapConfirmed(MotionEvent me) {
		return false;
	}
	
	/* Handle touches. */
	public boolean onTouchEvent(MotionEvent me) {
						
		// A pinch distance of 0 means there is no baseline yet. The first two-finger move only
		// records the distance. After that, each move sends the change: a finger gap going from
		// 100 to 130 sends pinch(30).
		if (me.getPointerCount() == 2) {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				mPinchDistance = 0;
				// Must have returned true for the pinch change to work.
				return true;
			} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
				int xa = (int)me.getX(0);
				int ya = (int)me.getY(0);
				int xb = (int)me.getX(1);
				int yb = (int)me.getY(1);
				
				int dx = Math.abs(xb - xa);
				int dy = Math.abs(yb - ya);
				int distance = (int)Math.sqrt(dx*dx+dy*dy);
				
				int diff = distance - mPinchDistance;
				
				if (mPinchDistance != 0) {
					GameNative.pinch(diff);
				}
				
				mPinchDistance = distance;
				return true;
			}
		} else {
			if (me.getAction() == MotionEvent.ACTION_MOVE) {
				int x = (int)me.getX();
				int y = (int)me.getY();
				// A single-finger move is sent only when no pinch is in progress and the finger
				// has left its down point.
				if (mPinchDistance == 0 && (mTouchIsMoving || mTouchDownX != x || mTouchDownY != y)) {
					// Send the finger move event to the engine.
					GameNative.touch(0, x, y, kActionFingerMove, 0);
					return true;
				} 
				
			} else if (GameNative.isActive() && gestureDetector.onTouchEvent(me)) {
				return true;
			} else {
				// If the detector does not consume an up or cancel event, the finger-up is still
				// sent and the pinch baseline is cleared.
				if ((me.getAction() == MotionEvent.ACTION_UP) || (me.getAction() == MotionEvent.ACTION_CANCEL)) {
					GameNative.touch(0, (int)me.getX(), (int)me.getY(), kActionFingerUp, 0);
					mPinchDistance = 0;
					return true;
				}
			}
		}
		
		return super.onTouchEvent(me);
	}
	
	
	private boolean mTouchIsMoving = false;
	private int mTouchDownX = 0;
	private int mTouchDownY = 0;
	
	private long mLastTime = 0;
    
	private boolean mIsFullscreen = false;
	private int mPinchDistance = 0;
	private float mScreenScaleFactor = 0;
	
	GestureDetector gestureDetector;
	
	// Touch control types. These values match the copy in GameActivity and are passed as the
	// handler argument to GameNative.touch.
	final int kActionFingerDown = 0;
	final int kActionFingerUp = 1;
	final int kActionFingerMove = 2;
	final int kActionTrackBallMove = 3;
	final int kActionTrackBallPushed = 4;
}

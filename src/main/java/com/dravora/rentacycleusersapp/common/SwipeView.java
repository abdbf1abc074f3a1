/*
 * A horizontal strip that snaps so one child is centred at a time, treating every child as the
 * first child's width. On focus it measures that child, counts the items and adds half-gap spacers
 * at both ends so the first and last items can also be centred. A fling steps the index by one, a
 * lift without a fling snaps to the item under the centre, and moveNextItem clamps the index,
 * toggles the indicators and scrolls. A tap on the last item fires the callback and opens a web
 * page.
 */
package com.dravora.rentacycleusersapp.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeView extends HorizontalScrollView {
	/**
	 * dpWidth, ivWidth and pad stay 0 until they are measured in onWindowFocusChanged.
	 */
	private int dpWidth;
	private int ivWidth;
	private int pad;
	/**
	 * Scroll offset last read by setDisplayPosition and used by toIndex.
	 */
	private int scrollX;
	private LinearLayout linearLayout;
	private ImageView leftIndicator;
	private ImageView rightIndicator;
	int currentIndex = 0;
	/**
	 * Counts only real items, because it is read before the spacers are added.
	 */
	int itemCount;
	private Context context;
	private SendEventTrack callback;
	
	GestureDetector gestureDetector = null;

	private final GestureDetector.SimpleOnGestureListener gestureListener
    	= new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(final MotionEvent event1,
            					   final MotionEvent event2,
                    			   final float velocityX,
                    			   final float velocityY) {

                boolean result = true;

                // A leftward swipe (negative x velocity) advances one item and a rightward one
                // goes back one; the step is one item regardless of speed.
                if (velocityX < 0) {
                    // swipe to the left
                	Log.d("DEBUG", "VELOCITY : " + velocityX);
                	moveNextItem(+1);
                } else if (velocityX > 0) {
                    // swipe to the right
                	Log.d("DEBUG", "VELOCITY : " + velocityX);
                	moveNextItem(-1);
                } else {
                    // let the parent handle the event
                    result = super.onFling(event1, event2, velocityX, velocityY);
                }
                return result;
            }
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Acts only while the last item is shown and setContext has been called. callback
				// is called without a null check, so it must be set by then.
				if (currentIndex >= itemCount -1) {
					if (context != null) {
						callback.send();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cycle.example/special/happiness/#VOICE"));
						context.startActivity(intent);
					}
				} // End of if (currentIndex >= itemCount -1) {
				return true;
			}
        };

	public SwipeView(final Context context) {
        super(context);
    }
	
    public SwipeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
   
    /**
     * Passing null uses this view's first child as the strip. The gesture detector is created
     * here, so until this runs, touches skip fling and tap handling.
     */
    public void setChildLayout(final LinearLayout linearLayout) {
    	this.linearLayout = linearLayout;
    	if (this.linearLayout == null) {
    		this.linearLayout = (LinearLayout)this.getChildAt(0);
    	}
    	gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void setSwipeViewIndicator(final ImageView left, final ImageView right) {
    	leftIndicator = left;
    	rightIndicator = right;
    	leftIndicator.setVisibility(View.INVISIBLE);
    	rightIndicator.setVisibility(View.VISIBLE);
    }
    
    public int getCurrentIndex() {
    	return currentIndex;
    }
    
    /**
     * Scrolls to index without clamping it or updating the indicators, unlike moveNextItem.
     */
    public void setCurrentIndex(final int index) {
    	currentIndex = index;
    	int to = getTargetPosition(currentIndex);
		smoothScrollTo(to, 0);	
    }    

    /* (non-Javadoc)
     * @see android.widget.HorizontalScrollView#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
    	if (linearLayout == null) {
    		setChildLayout(null);
    	}
    	
    	// Retries on each focus change until a nonzero item width is read. If the first child is
    	// not laid out yet, its width is 0 and no spacers are added.
    	if (ivWidth == 0) {
    		itemCount = linearLayout.getChildCount();
	    	if (itemCount == 0 ) {
	    		return;
	    	}
	    	View item = linearLayout.getChildAt(0);
	    	ivWidth = item.getWidth();
	    	dpWidth = getWidth();
	    	
	    	if (ivWidth != 0) {
	    		TextView leftSpacer = new TextView(getContext());
	    	 	TextView rightSpacer = new TextView(getContext());
	    	 	
	    	 	// Half the space beside a centred item, e.g. a 1080 px view and 600 px items give
	    	 	// 240 on each side.
	    	 	pad = (dpWidth - ivWidth) / 2;
	    		leftSpacer.setWidth(pad);
		    	rightSpacer.setWidth(pad);
		    	
		    	linearLayout.addView(leftSpacer, 0);
		    	linearLayout.addView(rightSpacer, linearLayout.getChildCount());
	    	}
    	} // End of if (ivWidth == 0)
    }

	/* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	// A fling or tap consumed by the detector ends handling here. Otherwise a lift or cancel
    	// schedules a snap to the nearest item 50 ms later.
    	if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
			return true;
		} else {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				postDelayed(new Runnable() {
					@Override
					public void run() {
						setDisplayPosition();
					}
				}, 50);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
    }

    // Scroll offset for the item at the given index
    private int getTargetPosition(final int index) {
    	int result = 0;
    	if (index == 0) {
    		result = 0;
    	} else {
    		// Because pad equals (dpWidth - ivWidth) / 2, this reduces to ivWidth * index. With
    		// 600 px items, index 2 scrolls to 1200, which puts that item's left edge at pad and
    		// so centres it.
    		result = (pad + (ivWidth * index)) - ((dpWidth - ivWidth) / 2);
    	}
		return result;
    }

    private void setDisplayPosition() {

    	scrollX = getScrollX();
		currentIndex = toIndex();
		
		int to = getTargetPosition(currentIndex);
		// to is only logged; moveNextItem(0) recomputes it after clamping and also refreshes the
		// indicators.
		Log.d("DEBUG", "INDEX : " + currentIndex + " TO : " + to);
		moveNextItem(0);
    }
    
    /**
     * Returns the item under the middle of the view: the first i whose right edge
     * pad + ivWidth * (i + 1) lies beyond scrollX + dpWidth / 2, or 0 when none does. For example,
     * scrollX 400 with 300 px items and pad 0 gives 1.
     */
    private int toIndex() {
    	int result = 0;
    	for(int i = 0; i < itemCount; i++) {
    		if (i == 0) {
    			if (scrollX + (dpWidth / 2) < pad + ivWidth) {
    				result = i;
    				break;
    			}
    		} else {
    			if (scrollX + (dpWidth / 2) < (pad + (ivWidth * (i + 1)))) {
    				result = i;
    				break;
    			}
    		}
    	}
    	return result;
    }
    
    public void moveNextItem(final int move) {
    	Log.d("DEBUG", "INDEX : " + currentIndex + " TO : " + move);
    	
    	// Clamps the index to 0..itemCount-1. For example, with 5 items at index 4, +1 gives 5,
    	// which is pulled back to 4 and shows only the left indicator. Indicators change only when
    	// both have been set.
    	currentIndex += move;
		if (currentIndex <= 0) {
			currentIndex = 0;
			if (leftIndicator != null && rightIndicator != null) {
				leftIndicator.setVisibility(View.INVISIBLE);
				rightIndicator.setVisibility(View.VISIBLE);
			}
		} else if (currentIndex >= itemCount - 1) {
			if (leftIndicator != null && rightIndicator != null) {
				leftIndicator.setVisibility(View.VISIBLE);
				rightIndicator.setVisibility(View.INVISIBLE);
			}
			currentIndex = itemCount - 1;
		} else {
			if (leftIndicator != null && rightIndicator != null) {
				leftIndicator.setVisibility(View.VISIBLE);
				rightIndicator.setVisibility(View.VISIBLE);
			}
		}

		int to = getTargetPosition(currentIndex);
		smoothScrollTo(to, 0);
    }
    
    public void setContext(final Context context) {
    	this.context = context;
    }
    
    public SendEventTrack getCallback() {
		return callback;
	}
	public void setCallback(SendEventTrack callback) {
		this.callback = callback;
	}

	public interface SendEventTrack {
		public void send();
    }
}

/*
 * A WebView that turns only a short press into a click. It notes the time of finger down, and on
 * finger up calls performClick when less than MAX_CLICK_DURATION milliseconds have passed.
 * OptionAdapter's per-option click listener is reached only this way.
 */
package com.seldavo.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Calendar;

public class ClickableWebView extends WebView {

    /**
     * Wall-clock milliseconds of the latest ACTION_DOWN, read back on the next ACTION_UP.
     */
    private long startClickTime ;
    private static final int MAX_CLICK_DURATION = 200;

    public ClickableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClickableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startClickTime = Calendar.getInstance().getTimeInMillis() ;
                break ;
            case MotionEvent.ACTION_UP:
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime ;
                // A 150 ms press gives 150 < 200 and clicks; a 250 ms press does not.
                if(clickDuration < MAX_CLICK_DURATION) {
                    super.performClick() ;
                }
        }

        // True for every action, so this view takes the whole gesture and super.onTouchEvent is
        // never called.
        return true;
    }
}

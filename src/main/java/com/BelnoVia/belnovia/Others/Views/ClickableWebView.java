/*
 * Passes taps on page images to a listener while the WebView keeps its own touch handling: each
 * touch goes first to a GestureDetector, then to the normal WebView handler, and a single tap over
 * an image reports that image's URL.
 */
package com.BelnoVia.belnovia.Others.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.BelnoVia.belnovia.Others.Listeners.OnWebViewClicked;

/**
 * WebView qui donne au listener le lien de l'image touchée dans la page.
 */
public class ClickableWebView extends WebView {

    /**
     * Null until setOnWebViewClickListener is called; while it is null, taps are ignored.
     */
    private OnWebViewClicked listener;
    private final GestureDetector gestureDetector;

    public ClickableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // getExtra holds the image URL for the two image hit types checked below, so other
                // hits are skipped.
                HitTestResult result = getHitTestResult();
                if (listener != null && (result.getType() == HitTestResult.IMAGE_TYPE
                        || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    listener.onClick(result.getExtra());
                }
                return false;
            }
        });
    }

    public void setOnWebViewClickListener(OnWebViewClicked listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

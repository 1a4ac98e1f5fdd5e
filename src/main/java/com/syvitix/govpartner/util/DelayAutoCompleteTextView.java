/*
 * Each call to performFiltering shows the loading indicator and posts a delayed message; a new
 * call removes the pending one, so the real filter runs only once typing pauses. The main-looper
 * handler then hands the latest text to the parent's filtering, and onFilterComplete hides the
 * indicator again. setLoadingIndicator is optional; without it only the delay applies.
 */
package com.syvitix.govpartner.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * AutoCompleteTextView that waits until typing pauses before it filters, and shows a ProgressBar
 * while the filter runs.
 */
public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Wait in milliseconds after the last keystroke before the filter runs.
     */
    private static final int AUTOCOMPLETE_DELAY = 500;

    private ProgressBar mLoadingIndicator;

    /**
     * Runs on the main thread; msg.obj carries the text and msg.arg1 the key code passed to
     * performFiltering.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Each keystroke restarts the wait, so only the last text is sent to the filter.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        // The indicator stays visible through the wait and is hidden only in onFilterComplete.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}

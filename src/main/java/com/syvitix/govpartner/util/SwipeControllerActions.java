package com.syvitix.govpartner.util;

/**
 * Called by SwipeController when a row is swiped fully to the left.
 */
public interface SwipeControllerActions {
    void onRightClicked(int position);
}

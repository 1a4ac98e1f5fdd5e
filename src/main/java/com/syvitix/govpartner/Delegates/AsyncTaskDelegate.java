/*
 * Callback contract: implementers receive a single String result via PublishTaskResult.
 */
package com.syvitix.govpartner.Delegates;

public interface AsyncTaskDelegate {
    void PublishTaskResult(String result);
}

package com.mivilin.rescuesdk.internal.survey;

/**
 * Locates a custom survey URL.
 * <p>
 * Contains an inner {@link LocatorCallback} interface to inform about the result.
 *
 */
public interface CustomUrlLocator {

    /**
     * The result will be provided through the callback instance provided as parameter.
     *
     * @param callback   {@link LocatorCallback} instance with 'success' and 'failure' callback methods
     * @param requestUrl the URL to request the survey URL from
     */
    void locate(LocatorCallback callback, String requestUrl);

    /**
     * Callback to inform about success or failure.
     */
    interface LocatorCallback {
        /**
         * Receives the survey URL returned by the request URL.
         */
        void onSucceed(String url);

        /**
         * Receives no detail about the cause, whether it was network, HTTP status or parsing.
         */
        void onFailure();
    }
}

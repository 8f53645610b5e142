package com.mivilin.rescuesdk.internal.survey;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

/**
 * Decides where to get the post-session survey url from.
 *
 */
public interface CustomerSurveyResolver {

    /**
     * Resolve if customer should take a survey,
     * and acquire the survey URL.
     *
     * @param callback a listener that receives the survey URL, or is told that no survey is required.
     */
    void resolveSurveyUrl(SurveyListener callback);

    /**
     * Provides an {@link CustomerSurveyResolver} implementation with dependency injection.
     */
    interface Factory {

        /**
         * Builds a resolver for one session from its descriptor.
         */
        CustomerSurveyResolver create(SessionDescriptor sessionDescriptor);
    }

    /**
     * Callback for informing about the survey url.
     */
    interface SurveyListener {

        /**
         * Called with the URL the customer should be shown.
         */
        void onSurveyRequired(String url);

        /**
         * Called when no survey applies, including when fetching the URL failed.
         */
        void onNoSurvey();
    }
}

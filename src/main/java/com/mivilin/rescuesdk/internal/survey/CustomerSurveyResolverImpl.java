/*
 * Decides whether a survey follows the session and which URL to give. The constructor picks one
 * strategy from the session descriptor. A custom survey URL is treated as an endpoint to query
 * through the locator, a plain survey URL is used directly, and with neither no survey is offered.
 * A ConnectedEvent enables the survey and a successful lookup disables it again. So each enable
 * yields at most one survey URL, while a failure leaves the survey enabled for a later try.
 */
package com.mivilin.rescuesdk.internal.survey;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.internal.app.LanguageInfo;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;

public class CustomerSurveyResolverImpl implements CustomerSurveyResolver {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    private final LanguageInfo appletInfo;
    private UrlGetterStrategy urlGetterStrategy;
    private boolean isCustomerSurveyEnabled;


    @Inject
    public CustomerSurveyResolverImpl(final CustomUrlLocator locator, final LanguageInfo appletInfo,
                                      @Assisted final SessionDescriptor sessionDescriptor) {
        this.appletInfo = appletInfo;

        // The custom URL takes precedence when both are present.
        if (sessionDescriptor.getCustomSurveyUrl() != null) {
            urlGetterStrategy = new LastTechnicianUrlGetterStrategy(sessionDescriptor.getCustomSurveyUrl(),
                    locator);
        } else if (sessionDescriptor.getSurveyUrl() != null) {
            urlGetterStrategy = new FirstTechnicianUrlGetterStrategy(sessionDescriptor.getSurveyUrl());
        } else {
            urlGetterStrategy = new NoSurveyUrlGetterStrategy();
        }
    }

    @Override
    public void resolveSurveyUrl(final SurveyListener callback) {
        // Both checks must pass; when the survey is disabled, or the strategy can't give a URL,
        // the listener gets onNoSurvey and getUrl is not called.
        if (isCustomerSurveyEnabled && urlGetterStrategy.canGetUrl()) {
            urlGetterStrategy.getUrl(new AsyncCallback() {
                @Override
                public void onSuccess(String url) {
                    // Disabled before notifying, so a repeated resolve reports no survey until the
                    // next ConnectedEvent.
                    isCustomerSurveyEnabled = false;
                    callback.onSurveyRequired(url);
                }

                @Override
                public void onFailure() {
                    // A failure keeps the survey enabled, so a later resolve tries again.
                    callback.onNoSurvey();
                    logger.debug("Failed to fetch customer survey.");
                }
            }, appletInfo.getFourLetterLanguageCode());
        } else {
            callback.onNoSurvey();
        }
    }

    /**
     * Enables the survey once a chat channel has been connected.
     */
    @Subscribe
    public void onChatChannelConnected(ConnectedEvent event) {
        isCustomerSurveyEnabled = true;
    }

    private class NoSurveyUrlGetterStrategy implements UrlGetterStrategy {

        @Override
        public void getUrl(AsyncCallback callback, String languageCode) {
            // Never reached through resolveSurveyUrl, since canGetUrl returns false; it reports
            // failure if called directly.
            callback.onFailure();
        }

        @Override
        public boolean canGetUrl() {
            return false;
        }
    }

    private class FirstTechnicianUrlGetterStrategy implements UrlGetterStrategy {

        private final String surveyUrl;

        public FirstTechnicianUrlGetterStrategy(String surveyUrl) {
            this.surveyUrl = surveyUrl;
        }

        @Override
        public void getUrl(AsyncCallback callback, String languageCode) {
            try {
                URL url = new URL(surveyUrl);
                // The language parameter is added only for hosts matching isMivilinUrl; other URLs
                // are returned exactly as configured. Example: a matching host with path /s?id=5
                // and code C becomes .../s?id=5&lang=C.
                if (SurveyUrlUtils.isMivilinUrl(url)) {
                    callback.onSuccess(SurveyUrlUtils.addLanguageParamToUrl(url.toString(), languageCode));
                } else {
                    callback.onSuccess(surveyUrl);
                }
            } catch (MalformedURLException e) {
                // An unparsable URL ends in onFailure, which the resolver reports as no survey
                // while staying enabled.
                callback.onFailure();
                logger.error("Survey URL handling exception: {}", e);
            }
        }

        @Override
        public boolean canGetUrl() {
            return true;
        }
    }

    private class LastTechnicianUrlGetterStrategy implements UrlGetterStrategy {

        private final String customSurveyUrl;
        private final CustomUrlLocator customUrlLocator;

        public LastTechnicianUrlGetterStrategy(String customSurveyUrl, CustomUrlLocator customUrlLocator) {
            this.customSurveyUrl = customSurveyUrl;
            this.customUrlLocator = customUrlLocator;
        }

        @Override
        public void getUrl(final AsyncCallback callback, String languageCode) {
            try {
                URL url = new URL(customSurveyUrl);
                // Here the configured URL is the lookup endpoint, not the survey; the language
                // parameter is always appended before the query, and the locator's answer is
                // passed on unchanged.
                String requestUrl = SurveyUrlUtils.addLanguageParamToUrl(url.toString(), languageCode);
                customUrlLocator.locate(new CustomUrlLocator.LocatorCallback() {
                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }

                    @Override
                    public void onSucceed(String surveyUrl) {
                        callback.onSuccess(surveyUrl);
                    }
                }, requestUrl);
                // With CustomUrlLocatorImpl, locate only enqueues the request, so the answer
                // arrives later on another thread.
                logger.trace("Fetching customer survey from request url: {}", requestUrl);
            } catch (MalformedURLException e) {
                logger.debug("Unable to enrich customer survey request url with language parameter.");
                callback.onFailure();
            }
        }

        @Override
        public boolean canGetUrl() {
            return true;
        }
    }

    /**
     * Each strategy either supplies a URL or reports failure through AsyncCallback; canGetUrl lets
     * the resolver skip a strategy that can never give one.
     */
    private interface UrlGetterStrategy {
        void getUrl(AsyncCallback callback, String languageCode);

        boolean canGetUrl();
    }

    private interface AsyncCallback {
        void onSuccess(String url);

        void onFailure();
    }

}

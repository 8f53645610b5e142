/*
 * Holds back the disconnect until it is known whether a survey follows. A disconnect request hands
 * a task to the executor, and the task asks the resolver for a survey URL. Only the resolver's
 * listener dispatches disconnected. The URL is stored before dispatching, so getUrl read after the
 * disconnect gives the survey link, or an empty string when none is needed.
 */
package com.mivilin.rescuesdk.internal.survey;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.comm.AbstractDisconnectable;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.util.concurrent.Executor;

import org.slf4j.Logger;

public class CustomerSurveyDisconnectable extends AbstractDisconnectable {

    private final CustomerSurveyResolver survey;
    private final Executor executor;
    private final Logger logger = InternalLoggerFactory.getLogger(CustomerSurveyDisconnectable.class);
    /**
     * Empty until a survey is found, and reset to empty when none is required, so an earlier link
     * is not reused.
     */
    private String url = "";

    @Inject
    public CustomerSurveyDisconnectable(final CustomerSurveyResolver survey, Executor executor) {
        this.survey = survey;
        this.executor = executor;
    }

    @Override
    protected void requestDisconnect() {
        logger.debug("Checking for customer survey.");
        // Runs off the caller's thread because the resolver may fetch the URL over the network.
        executor.execute(new ResolveSurveyTask());
    }

    public String getUrl() {
        return url;
    }

    private class ResolveSurveyTask implements Runnable {

        @Override
        public void run() {
            survey.resolveSurveyUrl(new CustomerSurveyResolver.SurveyListener() {

                @Override
                public void onSurveyRequired(String url) {
                    CustomerSurveyDisconnectable.this.url = url;
                    logger.debug("Customer survey link acquired.");
                    CustomerSurveyDisconnectable.this.dispatchDisconnected();
                }

                @Override
                public void onNoSurvey() {
                    CustomerSurveyDisconnectable.this.url = "";
                    logger.debug("No customer survey is required.");
                    CustomerSurveyDisconnectable.this.dispatchDisconnected();
                }
            });
        }
    }
}

/*
 * Gson model for the survey lookup response, mapping the JSON field SurveyUrl to surveyUrl; the
 * no-argument constructor lets Gson create it.
 */
package com.mivilin.rescuesdk.internal.survey;

import com.google.gson.annotations.SerializedName;

public class CustomSurveyUrlResponseModel {
    @SerializedName("SurveyUrl")
    String surveyUrl;

    public CustomSurveyUrlResponseModel() {
        // For gson.
    }

    public CustomSurveyUrlResponseModel(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }
}

/*
 * Fetches a survey URL from a remote endpoint with an asynchronous GET that asks for JSON. The
 * body is parsed into the response model. The result goes to the locator callback from the HTTP
 * client's callback thread. Network errors, unsuccessful status codes and unparsable bodies all
 * end in onFailure.
 */
package com.mivilin.rescuesdk.internal.survey;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CustomUrlLocatorImpl implements CustomUrlLocator {

    private final OkHttpClient httpClient;
    private final Gson gson;

    @Inject
    public CustomUrlLocatorImpl(OkHttpClient httpClient) {
        this.httpClient = httpClient;
        this.gson = new GsonBuilder().create();
    }

    @Override
    public void locate(final LocatorCallback callback, String url) {
        Request request = buildCustomerSurveyRequest(url);
        // enqueue returns at once, so locate never blocks the caller.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    try {
                        // string() reads the whole body; a missing SurveyUrl field leaves the
                        // model's value null, and that null is passed to onSucceed as is.
                        CustomSurveyUrlResponseModel surveyUrlResponseModel = parseSurveyResponse(response.body().string());
                        callback.onSucceed(surveyUrlResponseModel.getSurveyUrl());
                    } catch (Exception e) {
                        callback.onFailure();
                    }
                } else {
                    if (response != null && response.body() != null) {
                        // The body is closed on this path so the connection is released; on the
                        // success path string() consumes it.
                        response.body().close();
                    }
                    callback.onFailure();
                }
            }
        });
    }

    private CustomSurveyUrlResponseModel parseSurveyResponse(String jsonBody) {
        return gson.fromJson(jsonBody, CustomSurveyUrlResponseModel.class);
    }

    private static Request buildCustomerSurveyRequest(String url) {
        return new Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")
                .build();
    }

}

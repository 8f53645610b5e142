/*
 * Builds each outgoing body in four steps: the injected Gson turns the request into a JsonObject,
 * RequestContent wraps it, every injected enricher edits that wrapper, and the result is
 * serialized once and sent with the JSON media type.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.inject.Inject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A {@link Converter.Factory} which serializes session requests and lets the registered
 * enrichers extend them; responses are handled by {@link GsonConverterFactory}.
 */
public class SessionRequestConverterFactory extends Converter.Factory {
    private final static MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final Set<RequestContentEnricher> enrichers;
    private final Gson gson;

    @Inject
    public SessionRequestConverterFactory(Set<RequestContentEnricher> enrichers, Gson gson) {
        this.enrichers = enrichers;
        this.gson = gson;
    }

    /**
     * Returns the same converter whatever the declared type, so every request body on a Retrofit
     * using this factory must be a SessionRequest or the cast fails at conversion time.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit
    ) {
        return new Converter<SessionRequest, RequestBody>() {
            @Override
            public RequestBody convert(SessionRequest sessionRequest) throws IOException {
                // getAsJsonObject requires the tree to be a JSON object, which a SessionRequest's
                // fields produce.
                final JsonObject json = gson.toJsonTree(sessionRequest).getAsJsonObject();
                final RequestContent requestContent = new RequestContent(json);
                // All enrichers mutate the one shared RequestContent, in the set's iteration
                // order, before anything is serialized.
                for (RequestContentEnricher enricher : enrichers) {
                    enricher.enrich(requestContent);
                }
                String serializedJson = requestContent.serialize();
                return RequestBody.create(MEDIA_TYPE, serializedJson.getBytes());
            }
        };
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type,
            Annotation[] annotations,
            Retrofit retrofit
    ) {
        // Creates a fresh default GsonConverterFactory on each call, so settings on the injected
        // Gson apply only to request bodies.
        return GsonConverterFactory.create().responseBodyConverter(type, annotations, retrofit);
    }
}

/*
 * Transforms a RequestContent and returns the content to use.
 */
package com.mivilin.rescuesdk.internal.session.init;

public interface RequestContentEnricher {
    RequestContent enrich(RequestContent requestContent);
}

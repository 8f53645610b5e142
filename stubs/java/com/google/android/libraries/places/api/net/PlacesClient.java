/*
 * Stand-in for Google Places (not served on Maven Central): the client handle the app keeps; it
 * calls no member of it.
 */
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}

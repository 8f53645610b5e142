/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mivilin.rescuesdk.internal.session;

class EventLogger { }

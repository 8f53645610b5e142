/*
 * Empty package-private class that declares no fields or methods.
 */
package com.mivilin.rescuesdk.internal.chat.commands.events;

class VideoQuality {

}

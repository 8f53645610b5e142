package com.mivilin.rescuesdk.internal.chat.commands.events;

public class VideoQualityHighEvent extends VideoQualityChangeEvent {
}

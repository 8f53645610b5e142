package com.mivilin.rescuesdk.internal.chat.commands.events;

public class VideoQualityLowEvent extends VideoQualityChangeEvent {
}

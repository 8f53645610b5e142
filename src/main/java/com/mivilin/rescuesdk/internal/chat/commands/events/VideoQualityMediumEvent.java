package com.mivilin.rescuesdk.internal.chat.commands.events;

public class VideoQualityMediumEvent extends VideoQualityChangeEvent {
}

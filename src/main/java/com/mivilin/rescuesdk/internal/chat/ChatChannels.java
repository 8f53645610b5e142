package com.mivilin.rescuesdk.internal.chat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Marks the channel items of the chat data socket.
 */
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
public @interface ChatChannels {}

package com.mivilin.rescuesdk.internal.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * The trial warning was declined.
 */
public class TrialWarningDeclineEvent extends Event {
}

/*
 * Gives State implementations no-op defaults for connect and disconnect and a null task, so
 * subclasses override only what they handle.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

public abstract class BaseState implements State {
	@Override
	public void connect(SessionConfigInternal config) {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void connect(SessionDescriptor descriptor) {
	}

	@Override
	public Runnable task() {
		return null;
	}
}

/*
 * Forwards every call to one android.os.ConditionVariable, so an opened gate stays open until
 * close is called.
 */
package com.mivilin.rescuesdk.internal.util;

import android.os.ConditionVariable;

public class ConditionVariableWrapperImpl implements ConditionVariableWrapper {

	ConditionVariable mCondVar = new ConditionVariable();

	@Override
	public void open() {
		mCondVar.open();
	}

	@Override
	public void block() {
		mCondVar.block();
	}

	/**
	 * True if the gate opened within timeout milliseconds, false if the wait timed out.
	 */
	@Override
	public boolean block(long timeout) {
		return mCondVar.block(timeout);
	}

	@Override
	public void close() {
		mCondVar.close();
	}

}

/*
 * Declares the open, blocking, timed-blocking and close operations of a gate-style condition
 * variable.
 */
package com.mivilin.rescuesdk.internal.util;

public interface ConditionVariableWrapper {

	void open();

	void block();

	boolean block(long timeout);

	void close();

}

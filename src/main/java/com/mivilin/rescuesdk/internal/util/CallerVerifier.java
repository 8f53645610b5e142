/*
 * Records the class and method names on the current thread's stack when constructed, then verify
 * checks that an expected Class.method pair appeared there. fromClass and fromMethod must both be
 * set before verify.
 */
package com.mivilin.rescuesdk.internal.util;

import java.util.HashSet;
import java.util.Set;

/**
 * A utility class to verify that a certain method was called during execution flow.
 */
public class CallerVerifier {

	private Set<String> callers;
	private Class<?> m_expectedCallerClass;
	private String m_expectedCallerMethod;

	public CallerVerifier() {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		callers = new HashSet<String>();
		for (StackTraceElement stackTraceElement : stackTrace) {
			callers.add(elementAsString(stackTraceElement));
		}
	}

	private String elementAsString(StackTraceElement element) {

		return invocationString(element.getClassName(), element.getMethodName());
	}

	private String invocationString(String className, String methodName) {

		return className + "." + methodName;
	}

	public CallerVerifier fromClass(Class<?> expectedClass) {

		m_expectedCallerClass = expectedClass;
		return this;
	}

	public CallerVerifier fromMethod(String methodName) {

		m_expectedCallerMethod = methodName;
		return this;
	}

	public void verify() {

		// Uses Class.getName(), so nested classes need the Outer$Inner form that stack frames use;
		// an unset class throws NullPointerException and an unset method looks for "Name.null".
		String inv = invocationString(m_expectedCallerClass.getName(), m_expectedCallerMethod);
		if (!callers.contains(inv)) {
			throw new IllegalArgumentException();
		}
	}

}

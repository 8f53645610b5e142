/*
 * Finds the first match of a pattern in input, returning the positioned matcher or null.
 */
package com.mivilin.rescuesdk.internal.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExp {
	public static Matcher matches(Pattern p, String input) {
		Matcher m = p.matcher(input);
		
		if (m.find())
			return m;
		
		return null;
	}
}

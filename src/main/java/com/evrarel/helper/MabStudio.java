/*
 * Offers a log(tag, msg) call whose body is empty, so calls have no effect.
 */
package com.evrarel.helper;

public class MabStudio {
	public static void log(String tag, String msg) {
	}
}

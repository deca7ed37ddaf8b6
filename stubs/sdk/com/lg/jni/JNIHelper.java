// Stand-in for the native helper JNIHelper: hides nothing and decodes nothing; s returns its input unchanged.
package com.lg.jni;

public class JNIHelper {
	public static String s(String value) {
		return value;
	}
}

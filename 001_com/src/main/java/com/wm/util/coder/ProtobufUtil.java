package com.wm.util.coder;

/**
 * Names for protocol buffer descriptors.
 */
public class ProtobufUtil {

	/**
	 * Turns a namespace name ("folder.sub:name") into a protobuf full name
	 * ("folder.sub.name"); characters a protobuf identifier cannot hold
	 * become '_'.
	 */
	public static String encodeISName(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(c == ':' || c == '.' ? '.' : Character.isLetterOrDigit(c) && c < 128 || c == '_' ? c : '_');
		}
		return sb.toString();
	}
}

package com.zallador.net;

import com.wm.util.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IPAddressUtil {

	private IPAddressUtil() {
	}

	/**
	 * Case-insensitive, so lowercase hex matches; the lookahead on group 3 admits at most one
	 * "::".
	 */
	private static final Pattern IPV6_PATTERN = Pattern
	        .compile("^([\\dA-F]{1,4}:|((?=.*(::))(?!.*\\3.+\\3))\\3?)"
	                + "([\\dA-F]{1,4}(\\3|:\\b)|\\2){5}"
	                + "(([\\dA-F]{1,4}(\\3|:\\b|$)|\\2){2}|(((2[0-4]|1\\d|[1-9])?\\d|25[0-5])\\.?\\b){4})\\z",
	                Pattern.CASE_INSENSITIVE);

	/**
	 * Check whether given string is IPV6 address or not
	 * 
	 * @param ipAddress
	 * @return boolean if ip address is ipv6 then true, else false.
	 */
	public static boolean isIPV6Address(String ipAddress) {

		boolean isIPv6Address = false;

		if (!Strings.isBlank(ipAddress)) {
			ipAddress = ipAddress.trim();

			// Brackets as in "[::1]" are stripped before matching, so the bracketed and bare forms
			// both count as IPv6.
			if ((ipAddress.charAt(0) == '[') && ipAddress.endsWith("]")) {
				ipAddress = ipAddress.substring(1, ipAddress.length() - 1);
			}
			Matcher matcher = IPV6_PATTERN.matcher(ipAddress);
			isIPv6Address = matcher.matches();
		}
		return isIPv6Address;
	}

	/**
	 * Splits the given IP address(IPV4 or IPV6) String into IP address and port
	 * number.
	 * 
	 * @param hostwithPortString
	 *            IPv4 or IPV6 address with port number
	 * @return String[] containing ip address and port strings.
	 *            ipDetails[0] will have ip address String. ipDetails[1] String
	 *            with port number if port number is specified in the given
	 *            hostwithPortString.
	 */
	public static String[] splitHostAndPortString(String hostwithPortString) {

		// Both entries start as "", so blank input yields two empty strings, never nulls.
		String[] ipDetails = new String[2];
		ipDetails[0] = "";
		ipDetails[1] = "";

		if (!Strings.isBlank(hostwithPortString)) {
			hostwithPortString = hostwithPortString.trim();

			ipDetails[0] = hostwithPortString;
			// A bare IPv6 address is returned whole with no port, because its colons cannot be
			// told apart from a port separator.
			if (!isIPV6Address(hostwithPortString)) {
				int index = hostwithPortString.lastIndexOf("]:");
				// "[::1]:8080" gives "::1" and "8080"; anything unbracketed splits at its last
				// colon.
				if ((hostwithPortString.charAt(0) == '[') && (index > -1)) {
					ipDetails[0] = hostwithPortString.substring(1, index);
					ipDetails[1] = hostwithPortString.substring(index + 2);
				}
				else {
					index = hostwithPortString.lastIndexOf(':');
					if (index > -1) {
						ipDetails[0] = hostwithPortString.substring(0, index);
						ipDetails[1] = hostwithPortString.substring(index + 1);
					}
				}
			}
		}
		return ipDetails;
	}

	/**
	 * Returns host:port String. If given host String is IPV6, then this
	 * function returns [host]:port
	 * 
	 * @param host
	 * @param port
	 * @return String representing host:port
	 */
	public static String concatHostAndPortString(String host, String port) {

		String retval = (host == null) ? "" : host.trim();

		// A blank port returns only the trimmed host, with no colon.
		if (!Strings.isBlank(port)) {

			if (isIPV6Address(retval)) {
				// Brackets are added only when missing, so both "::1" and "[::1]" with port 80
				// give "[::1]:80".
				if ((retval.charAt(0) != '[') || !retval.endsWith("]")) {
					retval = Strings.cat("[", retval, "]");
				}
			}
			retval = Strings.cat(retval, ":", port);
		}
		return retval;
	}

	public static String concatHostAndPortString(String host, int port) {
		return concatHostAndPortString(host, String.valueOf(port));
	}

}

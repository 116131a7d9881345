package com.zallador.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtil 
{
	/**
	 * Prefers a site-local address, then the first other non-loopback address, then loopback;
	 * returns null if there are none.
	 */
	public static InetAddress getUniqueIPAddress()
	{
		try
		{
			InetAddress ipaddress = null;
			InetAddress loopback = null;

			Enumeration nen = NetworkInterface.getNetworkInterfaces();
			while (nen.hasMoreElements())
			{
				NetworkInterface ni = (NetworkInterface) nen.nextElement();
				Enumeration ien = ni.getInetAddresses();
				while (ien.hasMoreElements())
				{
					InetAddress ip = (InetAddress) ien.nextElement();
					// A later site-local address replaces an earlier one, so the last site-local
					// found wins.
					if (ip.isSiteLocalAddress())
					{
						// Site local trumps all else
						ipaddress = ip;
					}
					else if (ip.isLoopbackAddress())
					{
						// Preserve if needed
						loopback = ip;
					}
					else if (ipaddress == null)
					{
						// 1st non-local is preferable to loopback
						ipaddress = ip;
					}
				}
			}
			// If we didn't find anything non-local, use loopback
			if (ipaddress == null)
			{
				ipaddress = loopback;
			}
			return ipaddress;
		}
		catch (SocketException se)
		{
			// If the interfaces cannot be listed, this returns null, and getUniqueIPAddressName
			// then falls back to "localhost".
			return null;
		}
	}

	public static String getUniqueIPAddressName()
	{
		InetAddress addr = getUniqueIPAddress();
		return (addr == null ? "localhost" : addr.getHostName());
	}

	public static NetworkInterface getUniqueNetworkInterface()
	{
		try
		{
			NetworkInterface iface = null;
			NetworkInterface loopback = null;

			Enumeration nen = NetworkInterface.getNetworkInterfaces();
			while (nen.hasMoreElements())
			{
				NetworkInterface ni = (NetworkInterface) nen.nextElement();
				Enumeration ien = ni.getInetAddresses();
				while (ien.hasMoreElements())
				{
					InetAddress ip = (InetAddress) ien.nextElement();
					// Unlike getUniqueIPAddress, this returns at the first site-local address, so
					// the earliest such interface wins.
					if (ip.isSiteLocalAddress())
					{
						// Site local trumps all else
						return ni;
					}
					else if (ip.isLoopbackAddress())
					{
						// Preserve if needed
						loopback = ni;
					}
					else if (iface == null)
					{
						// 1st non-local is preferable to loopback
						iface = ni;
					}
				}
			}
			// If we didn't find anything non-local, use loopback
			return (iface == null ? loopback : iface);
		}
		catch (SocketException se)
		{
			return null;
		}
	}	
}

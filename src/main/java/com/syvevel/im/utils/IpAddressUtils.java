/*
 * Resolves a host name to an address string by passing an InetAddress lookup, wrapped as a
 * Callable, to ThreadPoolUtils.runForString and returning its result.
 */
package com.syvevel.im.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

public class IpAddressUtils
{
	public static String getIpByHost(final String host)
	{

		return ThreadPoolUtils.runForString(new HostLookupTask(host));
	}

	static class HostLookupTask implements Callable
	{
		String host;

		@Override
		public Object call()
		{
			return lookup();

		}

		public HostLookupTask(String host)
		{
			this.host = host;
		}

		public String lookup()
		{
			String address = null;
			try {
				address = InetAddress.getByName(host).getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			return address;
		}
	}

}

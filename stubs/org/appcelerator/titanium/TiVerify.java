/*
 * Stand-in for the script runtime's asset filter, which the asset crypt finds by reflection. It
 * decodes nothing: it gives the bytes of the range as they are.
 */
package org.appcelerator.titanium;

import java.util.Arrays;

public class TiVerify
{
	public static byte[] filterDataInRange(byte[] bytes, int start, int length)
	{
		return Arrays.copyOfRange(bytes, start, start + length);
	}
}

/*
 * Stand-in for the script runtime's Buffer object: a proxy over a byte array.
 */
package ti.modules.titanium;

import org.appcelerator.kroll.KrollProxy;

public class BufferProxy extends KrollProxy
{
	private final byte[] buffer;

	public BufferProxy(byte[] buffer)
	{
		this.buffer = buffer;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}
}

/*
 * A FilterOutputStream that XORs each byte with a key that starts at -86 and rises by one per
 * byte. The key carries over between calls, so each output byte depends on how many bytes came
 * before it. All three write forms go through write(byte[], int, int).
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Obscures every written byte with a rolling XOR key.
public class XorOutputStream extends FilterOutputStream
{

	public XorOutputStream(OutputStream outputstream)
	{
		super(outputstream);
		key = -86;
	}

	public final void write(int b)
		throws IOException
	{
		byte single[] = new byte[1];
		single[0] = (byte)b;
		write(single);
	}

	public final void write(byte bytes[])
		throws IOException
	{
		write(bytes, 0, bytes.length);
	}

	public final void write(byte bytes[], int offset, int length)
		throws IOException
	{
		// Works on a copy so the caller's array is left unchanged.
		byte copy[] = new byte[length];
		System.arraycopy(bytes, offset, copy, 0, length);
		xorBytes(copy, 0, length);
		super.out.write(copy, 0, length);
	}

	private final void xorBytes(byte bytes[], int start, int end)
	{
		for(int k = start; bytes != null && k < end && k < bytes.length; k++)
		{
			bytes[k] ^= key;
			// The byte key wraps from 127 to -128, so the same key comes round again every 256
			// bytes.
			key++;
		}

	}

	private byte key;
}

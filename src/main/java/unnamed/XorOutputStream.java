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

	public final void write(int i)
		throws IOException
	{
		// Single bytes go through the array path so the key still advances once per byte.
		byte abyte0[] = new byte[1];
		abyte0[0] = (byte)i;
		write(abyte0);
	}

	public final void write(byte abyte0[])
		throws IOException
	{
		write(abyte0, 0, abyte0.length);
	}

	public final void write(byte abyte0[], int i, int j)
		throws IOException
	{
		// XORing a copy leaves the caller's array untouched.
		byte abyte1[] = new byte[j];
		System.arraycopy(abyte0, i, abyte1, 0, j);
		xorBytes(abyte1, 0, j);
		super.out.write(abyte1, 0, j);
	}

	private final void xorBytes(byte abyte0[], int i, int j)
	{
		for(int k = i; abyte0 != null && k < j && k < abyte0.length; k++)
		{
			// The key carries over between writes, so output depends on every byte written before;
			// as a byte it wraps from 127 to -128.
			abyte0[k] ^= key;
			key++;
		}

	}

	private byte key;
}

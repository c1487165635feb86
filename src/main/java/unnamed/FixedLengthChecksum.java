package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Adler32;

/**
 * Block checksums of a file's plain content, in fixed-size blocks. Written to a DataOutputStream
 * as: int blockSize, long fileLength, then per block (the last may be short) int weak (Adler-32
 * of the block) and the 16 bytes of the block's MD5.
 */
public class FixedLengthChecksum {
    /** Bytes of one block's entry: the weak sum and the MD5. */
    public static final int ENTRY_SIZE = 20;
    /** Bytes before the first entry: block size and file length. */
    public static final int HEADER_SIZE = 12;

    private final int blockSize;
    private final DataOutputStream out;
    private final ByteArrayOutputStream entries = new ByteArrayOutputStream();
    private final DataOutputStream entryData = new DataOutputStream(entries);
    private final byte[] block;
    private final Adler32 weak = new Adler32();
    private final MessageDigest strong = newDigest();
    private final MessageDigest written = newDigest();
    private int blockFill = 0;
    private long length = 0;
    private String hash = "";

    /** Only computes sizes. */
    public FixedLengthChecksum(int blockSize) {
        this(blockSize, null);
    }

    /** Writes the checksums of the content given to update to out when finish is called. */
    public FixedLengthChecksum(int blockSize, DataOutputStream out) {
        this.blockSize = blockSize;
        this.out = out;
        this.block = new byte[out == null ? 0 : blockSize];
    }

    /** The number of bytes the checksums of a file of this length take. */
    public int getHashSize(long fileLength) {
        return (int) (HEADER_SIZE + (fileLength + blockSize - 1) / blockSize * ENTRY_SIZE);
    }

    /** Takes the next bytes of the plain content. */
    public void update(byte[] b, int off, int len) {
        while (len > 0) {
            int n = Math.min(len, blockSize - blockFill);
            System.arraycopy(b, off, block, blockFill, n);
            blockFill += n;
            length += n;
            off += n;
            len -= n;
            if (blockFill == blockSize) endBlock();
        }
    }

    private void endBlock() {
        weak.reset();
        weak.update(block, 0, blockFill);
        try {
            entryData.writeInt((int) weak.getValue());
            strong.update(block, 0, blockFill);
            entryData.write(strong.digest());
        } catch (IOException e) {
            throw new IllegalStateException(e); // a ByteArrayOutputStream does not fail
        }
        blockFill = 0;
    }

    /** Writes the header and every block's entry to the stream, and flushes it. */
    public void finish() throws IOException {
        if (blockFill > 0) endBlock();
        ByteArrayOutputStream all = new ByteArrayOutputStream(HEADER_SIZE + entries.size());
        DataOutputStream data = new DataOutputStream(all);
        data.writeInt(blockSize);
        data.writeLong(length);
        entries.writeTo(data);
        byte[] bytes = all.toByteArray();
        out.write(bytes);
        out.flush();
        hash = toHex(written.digest(bytes));
    }

    /** Closes the stream the checksums were written to. */
    public void close() throws IOException {
        out.close();
    }

    /** The hex MD5 of the checksum bytes written, "" before finish. */
    public String getHash() {
        return hash;
    }

    static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // every JDK has MD5
        }
    }

    static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16)).append(Character.forDigit(bytes[i] & 15, 16));
        }
        return sb.toString();
    }
}

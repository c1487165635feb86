package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The content of a backed-up file as it is uploaded and stored: read from a source and given out,
 * by read, in the content format. Byte 0 holds the flags (bit 0 compressed with a zlib Deflater,
 * bit 1 encrypted); an encrypted content goes on with a 16-byte IV and the AES/CBC/PKCS5Padding
 * ciphertext of the (compressed) content, keyed with the first 16 bytes of the SHA-256 of the
 * encryption key. Subclasses that use the raw constructors give the source's bytes as they are.
 * <p>
 * Along the way it counts the source bytes, hashes the plain content and, when given a stream for
 * them, writes the block checksums of the plain content there once the source is exhausted.
 */
public class ContentStream extends InputStream {
    public static final int FLAG_COMPRESSED = 1;
    public static final int FLAG_ENCRYPTED = 2;
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private final InputStream source;
    private final long size;
    private final MessageDigest contentDigest = FixedLengthChecksum.newDigest();
    private final FixedLengthChecksum checksums;
    private final Pending pending = new Pending();
    private final OutputStream encoder;
    private final byte[] chunk = new byte[8192];
    private int pendingPos = 0;
    private long bytesRead = 0;
    private boolean eof = false;
    private String contentHash = "";

    /** The source's bytes as they are; size is the expected source size. */
    protected ContentStream(InputStream source, long size) {
        this.source = source;
        this.size = size;
        this.checksums = null;
        this.encoder = null;
    }

    /** The bytes of the file at path as they are. */
    protected ContentStream(String path, long size) throws IOException {
        this(new FileInputStream(path), size);
    }

    /**
     * The source encoded in the content format.
     * @param encryptionKey the key, or null for no encryption
     * @param checksumOut where the block checksums of the plain content go, or null
     * @param blockSize the block size of those checksums
     */
    public ContentStream(InputStream source, long size, boolean compress, String encryptionKey,
                         DataOutputStream checksumOut, int blockSize) throws IOException {
        this.source = source;
        this.size = size;
        this.checksums = checksumOut == null ? null : new FixedLengthChecksum(blockSize, checksumOut);
        pending.write((compress ? FLAG_COMPRESSED : 0) | (encryptionKey != null ? FLAG_ENCRYPTED : 0));
        OutputStream out = pending;
        if (encryptionKey != null) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            pending.write(iv);
            out = new CipherOutputStream(out, newCipher(Cipher.ENCRYPT_MODE, encryptionKey, iv));
        }
        this.encoder = compress ? new DeflaterOutputStream(out) : out;
    }

    /**
     * The plain content of an encoded stream. A wrong key fails, as the content is read, with an
     * IOException (bad padding or bad compressed data).
     */
    public static InputStream decode(InputStream encoded, String encryptionKey) throws IOException {
        int flags = encoded.read();
        if (flags < 0) throw new EOFException("The content has no header");
        InputStream in = encoded;
        if ((flags & FLAG_ENCRYPTED) != 0) {
            if (encryptionKey == null) throw new IOException("The content is encrypted and no key was given");
            byte[] iv = new byte[16];
            new DataInputStream(encoded).readFully(iv);
            in = new CipherInputStream(in, newCipher(Cipher.DECRYPT_MODE, encryptionKey, iv));
        }
        if ((flags & FLAG_COMPRESSED) != 0) in = new InflaterInputStream(in);
        return in;
    }

    private static Cipher newCipher(int mode, String encryptionKey, byte[] iv) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException("Encryption unavailable: " + e.getMessage());
        }
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        while (pendingPos == pending.size()) {
            pending.reset();
            pendingPos = 0;
            if (eof) return -1;
            fill();
        }
        int n = Math.min(len, pending.size() - pendingPos);
        System.arraycopy(pending.bytes(), pendingPos, b, off, n);
        pendingPos += n;
        return n;
    }

    /** Reads the next chunk of the source into the pending bytes; at its end, ends the encoding. */
    private void fill() throws IOException {
        int n = source.read(chunk);
        if (n < 0) {
            eof = true;
            contentHash = FixedLengthChecksum.toHex(contentDigest.digest());
            if (checksums != null) checksums.finish();
            if (encoder != null) encoder.close();
            return;
        }
        bytesRead += n;
        contentDigest.update(chunk, 0, n);
        if (checksums != null) checksums.update(chunk, 0, n);
        if (encoder != null) encoder.write(chunk, 0, n);
        else pending.write(chunk, 0, n);
    }

    /** Source bytes consumed so far. */
    public long getBytesRead() {
        return bytesRead;
    }

    /** Percent of the expected source size read so far. */
    public float getProgress() {
        if (size <= 0) return eof ? 100f : 0f;
        return Math.min(100f, bytesRead * 100f / size);
    }

    /** The hex MD5 of the plain content, once the stream is exhausted; "" before. */
    public String getContentHash() {
        return contentHash;
    }

    /** The hex MD5 of the block checksums written, once the stream is exhausted; "" without them. */
    public String getChecksumHash() {
        return checksums == null ? "" : checksums.getHash();
    }

    public void close() throws IOException {
        try {
            source.close();
        } finally {
            if (!eof && encoder != null) encoder.close();
            eof = true;
        }
    }

    /** Encoded bytes not read yet. */
    private static class Pending extends ByteArrayOutputStream {
        byte[] bytes() {
            return buf;
        }
    }
}

package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Makes the delta of a file against its previous version, knowing only that version's block
 * checksums (FixedLengthChecksum format, read from the given stream). The new file is scanned
 * with a rolling Adler-32 over a block-sized window; a window whose weak sum and MD5 equal a block
 * of the old version becomes a copy record, everything else literal bytes. The delta is written to
 * the delta file ('C' long offset, int length / 'D' int length, bytes / 'E' long newFileLength),
 * and the new file's own block checksums through the checksum writer, which is closed at the end.
 */
public class DeltaGenerator {
    private static final int MOD = 65521;
    private static final int LITERAL_CHUNK = 65536;
    private static final int MAX_BLOCK_SIZE = 1 << 26;

    private final FixedLengthChecksum writer;
    private final DeltaContext context;
    private final String localFileName;
    private final String fileName;
    private final File deltaFile;
    private final InputStream checksums;

    // blocks of the old version
    private int blockSize;
    private final HashMap blocksByWeak = new HashMap();
    private final ArrayList strongSums = new ArrayList();
    private long tailOffset = -1;
    private int tailLength = 0;

    private DataOutputStream out;
    private long copyOffset = 0;
    private int copyLength = 0;

    /** fileLength, the size the file list gives, is not needed: the delta ends with the length read. */
    public DeltaGenerator(FixedLengthChecksum writer, DeltaContext context, String localFileName,
                          long fileLength, String fileName, File deltaFile, InputStream checksums) {
        this.writer = writer;
        this.context = context;
        this.localFileName = localFileName;
        this.fileName = fileName;
        this.deltaFile = deltaFile;
        this.checksums = checksums;
    }

    /**
     * Writes the delta file and the new checksums. Unreadable old checksums throw
     * DeltaCorruptException; a stop request throws AccessException.
     */
    public void generate() throws IOException, DeltaCorruptException {
        context.fireStart(new BackupEvent(this, fileName));
        try {
            readChecksums();
            File parent = deltaFile.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            InputStream file = new FileInputStream(localFileName);
            try {
                out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(deltaFile)));
                try {
                    scan(file);
                } finally {
                    out.close();
                }
                writer.finish();
            } finally {
                file.close();
            }
        } finally {
            writer.close();
        }
        context.fireFinish(new BackupEvent(this, fileName));
    }

    private void readChecksums() throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(checksums));
        try {
            blockSize = in.readInt();
            long baseLength = in.readLong();
            if (blockSize <= 0 || blockSize > MAX_BLOCK_SIZE || baseLength < 0) throw new DeltaCorruptException(corrupt());
            for (long offset = 0; offset < baseLength; offset += blockSize) {
                int weak = in.readInt();
                byte[] strong = new byte[16];
                in.readFully(strong);
                strongSums.add(strong);
                if (baseLength - offset < blockSize) {
                    tailOffset = offset;
                    tailLength = (int) (baseLength - offset);
                } else {
                    Integer key = Integer.valueOf(weak);
                    ArrayList list = (ArrayList) blocksByWeak.get(key);
                    if (list == null) blocksByWeak.put(key, list = new ArrayList());
                    list.add(Integer.valueOf(strongSums.size() - 1));
                }
            }
        } catch (EOFException e) {
            throw new DeltaCorruptException(corrupt());
        }
    }

    private String corrupt() {
        return AppContext.getResources().getMessage("DS_DELTA_CORRUPT", fileName);
    }

    private void scan(InputStream file) throws IOException {
        byte[] buf = new byte[2 * blockSize + LITERAL_CHUNK];
        MessageDigest md5 = FixedLengthChecksum.newDigest();
        int len = 0, pos = 0, literal = 0;
        long newLength = 0;
        boolean eof = false, rolled = false;
        int a = 0, b = 0;
        while (true) {
            // keep more than a block ahead of pos, or reach the end of the file
            while (!eof && len - pos <= blockSize) {
                if (context.isCancelled()) throw new AccessException(fileName);
                if (len == buf.length) {
                    literal(buf, literal, pos - literal);
                    System.arraycopy(buf, pos, buf, 0, len - pos);
                    len -= pos;
                    pos = literal = 0;
                }
                int n = file.read(buf, len, buf.length - len);
                if (n < 0) {
                    eof = true;
                } else {
                    writer.update(buf, len, n);
                    len += n;
                    newLength += n;
                }
            }
            int avail = len - pos;
            if (avail < blockSize) break;
            if (!rolled) {
                a = 1;
                b = 0;
                for (int i = pos; i < pos + blockSize; i++) {
                    a = (a + (buf[i] & 0xff)) % MOD;
                    b = (b + a) % MOD;
                }
                rolled = true;
            }
            int match = findBlock((b << 16) | a, buf, pos, md5);
            if (match >= 0) {
                literal(buf, literal, pos - literal);
                copy((long) match * blockSize, blockSize);
                pos += blockSize;
                literal = pos;
                rolled = false;
            } else if (avail == blockSize) {
                pos++;
                rolled = false;
            } else {
                int leaving = buf[pos] & 0xff, entering = buf[pos + blockSize] & 0xff;
                a = ((a - leaving + entering) % MOD + MOD) % MOD;
                b = (int) (((b - (long) blockSize * leaving + a - 1) % MOD + MOD) % MOD);
                pos++;
            }
        }
        // the old version's short last block can only match the end of the new file
        int tailStart = len - tailLength;
        if (tailOffset >= 0 && tailStart >= pos) {
            md5.update(buf, tailStart, tailLength);
            if (Arrays.equals(md5.digest(), (byte[]) strongSums.get(strongSums.size() - 1))) {
                literal(buf, literal, tailStart - literal);
                copy(tailOffset, tailLength);
                literal = len;
            }
        }
        literal(buf, literal, len - literal);
        endCopy();
        out.writeByte('E');
        out.writeLong(newLength);
    }

    /** The index of an old block equal to the window at pos, or -1; the block next to the last copy first. */
    private int findBlock(int weak, byte[] buf, int pos, MessageDigest md5) {
        ArrayList list = (ArrayList) blocksByWeak.get(Integer.valueOf(weak));
        if (list == null) return -1;
        md5.update(buf, pos, blockSize);
        byte[] strong = md5.digest();
        int found = -1;
        for (int i = 0; i < list.size(); i++) {
            int index = ((Integer) list.get(i)).intValue();
            if (Arrays.equals(strong, (byte[]) strongSums.get(index))) {
                if ((long) index * blockSize == copyOffset + copyLength) return index;
                if (found < 0) found = index;
            }
        }
        return found;
    }

    private void copy(long offset, int length) throws IOException {
        if (copyLength > 0 && copyOffset + copyLength == offset && copyLength <= Integer.MAX_VALUE - length) {
            copyLength += length;
        } else {
            endCopy();
            copyOffset = offset;
            copyLength = length;
        }
    }

    private void endCopy() throws IOException {
        if (copyLength > 0) {
            out.writeByte('C');
            out.writeLong(copyOffset);
            out.writeInt(copyLength);
            copyLength = 0;
        }
    }

    private void literal(byte[] buf, int off, int length) throws IOException {
        if (length <= 0) return;
        endCopy();
        out.writeByte('D');
        out.writeInt(length);
        out.write(buf, off, length);
    }
}

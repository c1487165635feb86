package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Applies a plain delta to the base version of a file to give the new version. The delta is a
 * series of records: 'C' long offset, int length (copy from the base), 'D' int length, bytes
 * (literal bytes), and 'E' long newFileLength (end).
 */
public class DeltaMerger {
    private static final int BUFFER_SIZE = 65536;

    private final File base;
    private final File delta;
    private final DeltaContext context;

    public DeltaMerger(File base, File delta, DeltaContext context) {
        this.base = base;
        this.delta = delta;
        this.context = context;
    }

    /**
     * Writes the new version to out. A record that reaches past the base, an unknown record, a
     * delta with no end record or a result of the wrong length throws DeltaCorruptException.
     */
    public void mergeTo(File out) throws IOException, UserInterruptedException {
        String corrupt = AppContext.getResources().getMessage("DELTA_CORRUPT");
        RandomAccessFile baseFile = new RandomAccessFile(base, "r");
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(delta), BUFFER_SIZE));
            try {
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out), BUFFER_SIZE);
                try {
                    byte[] buf = new byte[BUFFER_SIZE];
                    long written = 0;
                    while (true) {
                        if (context != null && context.isCancelled()) {
                            throw new UserInterruptedException(AppContext.getResources().getMessage("USER_INTERRUPTED"));
                        }
                        int op = in.readUnsignedByte();
                        if (op == 'E') {
                            if (in.readLong() != written) {
                                throw new DeltaCorruptException(corrupt);
                            }
                            break;
                        }
                        // a copy record takes its bytes from the base, a literal one from the delta
                        DataInput from = in;
                        int length;
                        if (op == 'C') {
                            long offset = in.readLong();
                            length = in.readInt();
                            if (offset < 0 || length < 0 || offset + length > baseFile.length()) {
                                throw new DeltaCorruptException(corrupt);
                            }
                            baseFile.seek(offset);
                            from = baseFile;
                        } else if (op == 'D') {
                            length = in.readInt();
                            if (length < 0) {
                                throw new DeltaCorruptException(corrupt);
                            }
                        } else {
                            throw new DeltaCorruptException(corrupt);
                        }
                        for (int n; length > 0; length -= n, written += n) {
                            n = Math.min(length, buf.length);
                            from.readFully(buf, 0, n);
                            os.write(buf, 0, n);
                        }
                    }
                } catch (EOFException e) {
                    throw new DeltaCorruptException(corrupt);
                } finally {
                    os.close();
                }
            } finally {
                in.close();
            }
        } finally {
            baseFile.close();
        }
    }
}

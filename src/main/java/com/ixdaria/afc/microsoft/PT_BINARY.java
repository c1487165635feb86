package com.ixdaria.afc.microsoft;

/**
 * A MAPI binary property (an entry id) given as hex text, as it is kept with a backed-up message:
 * "0A1B" is the two bytes 0x0A 0x1B.
 */
public class PT_BINARY {
    private final byte[] lpb;

    public PT_BINARY(String hex) {
        lpb = new byte[hex.length() / 2];
        for (int i = 0; i < lpb.length; i++) {
            lpb[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
    }

    /** The count of bytes. */
    public int getCB() {
        return lpb.length;
    }

    /** The bytes. */
    public byte[] getLPB() {
        return lpb;
    }
}

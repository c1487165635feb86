package com.ixdaria.afc.microsoft;

import java.util.HexFormat;

/**
 * A MAPI binary property (an entry id) given as hex text, as it is kept with a backed-up message:
 * "0A1B" is the two bytes 0x0A 0x1B.
 */
public class PT_BINARY {
    private final byte[] lpb;

    public PT_BINARY(String hex) {
        lpb = HexFormat.of().parseHex(hex);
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

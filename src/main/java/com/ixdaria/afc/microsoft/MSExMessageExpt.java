package com.ixdaria.afc.microsoft;

/**
 * A failure of the Exchange mail library. It is unchecked: the native methods throw it without
 * declaring it, and the callers catch it around them to refresh the MAPI session and retry.
 */
public class MSExMessageExpt extends RuntimeException {

    public MSExMessageExpt(String message) {
        super(message);
    }

    /** Exchange (its MAPI library) is not on this machine. */
    public static class ExchangeNotInstalled extends MSExMessageExpt {
        public ExchangeNotInstalled(String message) {
            super(message);
        }
    }

    /** The native mail library could not be loaded. */
    public static class UnableToLoadLibrary extends MSExMessageExpt {
        public UnableToLoadLibrary(String message) {
            super(message);
        }
    }

    /** The mailbox user of a path does not exist. */
    public static class UserNotFoundExpt extends MSExMessageExpt {
        public UserNotFoundExpt() {
            super("User not found");
        }
    }
}

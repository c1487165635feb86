package com.ixdaria.afc.crypto.lite.javax.crypto;

import java.security.GeneralSecurityException;

/**
 * The padding scheme a cipher was asked for is not available.
 */
public class NoSuchPaddingException extends GeneralSecurityException {
}

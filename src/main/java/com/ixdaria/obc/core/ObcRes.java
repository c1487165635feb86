package com.ixdaria.obc.core;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's messages, read from the "messages" bundle in the language LocaleManager set. A
 * key the bundle lacks is shown as the key itself.
 */
public class ObcRes {
    /** The message of key, with {0}, {1} ... filled from args. */
    public String getMessage(String key, Object... args) {
        String text;
        try {
            text = ResourceBundle.getBundle("messages").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}

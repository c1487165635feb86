package unnamed;

import java.util.Locale;

/** Makes a language code such as "en" or "zh_TW" the locale of the messages and dialogs. */
public class LocaleManager {

    public static void setLocale(String code) {
        if (code == null || code.length() == 0) return;
        String[] parts = code.split("_");
        Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
    }
}

/*
 * Splits one comma-separated setting into a set, once, in the constructor; every query after that
 * is a single membership test against a fixed name. The is...Hidden methods return true when their
 * name is in the set. The is...Available methods return true when their language code is not in
 * the set. A name that no method asks about has no effect, and listing a name twice is the same as
 * listing it once.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;

/**
 * What the brand of this profile leaves out: menu items, tabs and languages, named in the
 * profile's "hidden" setting, such as "about,unzip,ar". A language named there is not available, and
 * is offered only when it is the configured one (AppLanguages).
 */
public class FeatureRestrictions {
    /**
     * Names are stored exactly as they are after splitting, and lookups are case-sensitive, so
     * "About" in the setting does not hide the about item.
     */
    private final HashSet hidden;

    /**
     * The regex also consumes spaces around each comma, so "about , unzip" gives "about" and
     * "unzip". Spaces at the very start or end of the whole string stay attached to the first or
     * last name. A null argument throws NullPointerException from split.
     */
    public FeatureRestrictions(String names) {
        hidden = new HashSet(Arrays.asList(names.split("\\s*,\\s*")));
    }

    /**
     * Each check matches one whole, fixed name. Some names are mixed case, such as
     * "backupSourceSelect", and the setting must spell them the same way to match.
     */
    public boolean isAboutHidden() { return hidden.contains("about"); }
    public boolean isBackupSourceSelectHidden() { return hidden.contains("backupSourceSelect"); }
    public boolean isBackupStartStopHidden() { return hidden.contains("backupStartStop"); }
    public boolean isDecryptHidden() { return hidden.contains("decrypt"); }
    public boolean isDeleteBackupSetHidden() { return hidden.contains("deleteBackupSet"); }
    public boolean isHelpTopicsHidden() { return hidden.contains("helpTopics"); }
    public boolean isLogHidden() { return hidden.contains("log"); }
    public boolean isNewExchangeBackupSetHidden() { return hidden.contains("newExchangeBackupSet"); }
    public boolean isNewExchangeMailBackupSetHidden() { return hidden.contains("newExchangeMailBackupSet"); }
    public boolean isNewFileBackupSetHidden() { return hidden.contains("newFileBackupSet"); }
    public boolean isNewLotusBackupSetHidden() { return hidden.contains("newLotusBackupSet"); }
    public boolean isNewMsSqlBackupSetHidden() { return hidden.contains("newMsSqlBackupSet"); }
    public boolean isNewMySqlBackupSetHidden() { return hidden.contains("newMySqlBackupSet"); }
    public boolean isNewOracleBackupSetHidden() { return hidden.contains("newOracleBackupSet"); }
    public boolean isNewSystemStateBackupSetHidden() { return hidden.contains("newSystemStateBackupSet"); }
    public boolean isRestoreFilesHidden() { return hidden.contains("restoreFiles"); }
    /**
     * "restore" and "restoreFiles" are separate names because matching is by whole name. Listing
     * either one leaves the other item shown.
     */
    public boolean isRestoreHidden() { return hidden.contains("restore"); }
    public boolean isUnzipHidden() { return hidden.contains("unzip"); }

    /**
     * These checks invert membership: a language code listed in the setting makes its method
     * return false, and any code not listed stays available.
     */
    public boolean isEnglishAvailable() { return !hidden.contains("en"); }
    public boolean isArabicAvailable() { return !hidden.contains("ar"); }
    public boolean isCzechAvailable() { return !hidden.contains("cs"); }
    public boolean isDanishAvailable() { return !hidden.contains("da"); }
    public boolean isGermanAvailable() { return !hidden.contains("de"); }
    public boolean isGreekAvailable() { return !hidden.contains("el"); }
    public boolean isSpanishAvailable() { return !hidden.contains("es"); }
    public boolean isFinnishAvailable() { return !hidden.contains("fi"); }
    public boolean isFrenchAvailable() { return !hidden.contains("fr"); }
    public boolean isHebrewAvailable() { return !hidden.contains("he"); }
    public boolean isHindiAvailable() { return !hidden.contains("hi"); }
    public boolean isIndonesianAvailable() { return !hidden.contains("id"); }
    public boolean isIcelandicAvailable() { return !hidden.contains("is"); }
    public boolean isItalianAvailable() { return !hidden.contains("it"); }
    public boolean isJapaneseAvailable() { return !hidden.contains("ja"); }
    public boolean isKoreanAvailable() { return !hidden.contains("ko"); }
    public boolean isMalayAvailable() { return !hidden.contains("ms"); }
    public boolean isDutchAvailable() { return !hidden.contains("nl"); }
    public boolean isNorwegianAvailable() { return !hidden.contains("no"); }
    public boolean isRomanianAvailable() { return !hidden.contains("ro"); }
    public boolean isRussianAvailable() { return !hidden.contains("ru"); }
    public boolean isSlovenianAvailable() { return !hidden.contains("sl"); }
    public boolean isSwedishAvailable() { return !hidden.contains("sv"); }
    public boolean isThaiAvailable() { return !hidden.contains("th"); }
    /**
     * "th" and "th_TH" are separate entries, so hiding "th" still leaves isThaiThailandAvailable
     * true. The same whole-name rule applies to "zh_TW" and "zh_CN", and no plain "zh" code is
     * checked.
     */
    public boolean isThaiThailandAvailable() { return !hidden.contains("th_TH"); }
    public boolean isTurkishAvailable() { return !hidden.contains("tr"); }
    public boolean isUkrainianAvailable() { return !hidden.contains("uk"); }
    public boolean isVietnameseAvailable() { return !hidden.contains("vi"); }
    public boolean isTraditionalChineseAvailable() { return !hidden.contains("zh_TW"); }
    public boolean isSimplifiedChineseAvailable() { return !hidden.contains("zh_CN"); }
}

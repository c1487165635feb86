/*
 * Builds and caches the list of language choices, applies localized button and label text to Swing
 * option panes and file choosers, and records a chosen language code in the Windows registry.
 * getLanguages reads the feature restrictions and the configured language code from the brand
 * context once, then keeps returning the same list. The other two methods do not use that list or
 * each other.
 */
package unnamed;

import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obm.ui.UIRes;

import java.util.ArrayList;

import javax.swing.UIManager;

public class AppLanguages
{
	/**
	 * Shared cache of LabeledValue items, each a code and a display name. It is null until the
	 * first getLanguages call, and nothing shown here clears it, so later restriction or config
	 * changes are not picked up.
	 */
	protected static ArrayList languages = null;
	
	/**
	 * Gets the list of supported languages by the app.
	 * @return The list of supported languages.
	 */
	public static final ArrayList getLanguages()
	{
		if (languages != null) return languages;
		
		// The field is assigned before the context is read, so every later call returns this same
		// list instance, even if it ends up empty.
		languages = new ArrayList();
		FeatureRestrictions ls = BrandResources.getContext().getRestrictions();
		// Compared below with exact, case-sensitive equals, so a configured "th_TH" adds only the
		// th_TH entry and not "th", and "EN" would not match "en".
		String sysVal = BrandResources.getContext().getConfig().getLanguageCode();
		
		// With no restrictions object the list stays empty, and that empty list is what gets
		// cached.
		if (ls != null)
		{		
			// A language is offered when its availability flag is true or when its code exactly
			// equals the configured code, so the configured language is always listed. The list
			// keeps the order of these lines.
			if (ls.isEnglishAvailable() || "en".equals(sysVal)) languages.add(new LabeledValue("en", "English"));
			if (ls.isArabicAvailable() || "ar".equals(sysVal)) languages.add(new LabeledValue("ar", "\u0627\u0644\u0639\u0631\u0628\u064A\u0629"));
			if (ls.isCzechAvailable() || "cs".equals(sysVal)) languages.add(new LabeledValue("cs", "\u010Cesky"));
			if (ls.isDanishAvailable() || "da".equals(sysVal)) languages.add(new LabeledValue("da", "Dansk"));
			if (ls.isGermanAvailable() || "de".equals(sysVal)) languages.add(new LabeledValue("de", "Deutsch"));
			if (ls.isGreekAvailable() || "el".equals(sysVal)) languages.add(new LabeledValue("el", "\u0395\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC"));
			if (ls.isSpanishAvailable() || "es".equals(sysVal)) languages.add(new LabeledValue("es", "Espa\u00F1ol"));
			if (ls.isFinnishAvailable() || "fi".equals(sysVal)) languages.add(new LabeledValue("fi", "Suomi"));
			if (ls.isFrenchAvailable() || "fr".equals(sysVal)) languages.add(new LabeledValue("fr", "Fran\u00E7ais"));
			if (ls.isHebrewAvailable() || "he".equals(sysVal)) languages.add(new LabeledValue("he", "\u05E2\u05D1\u05E8\u05D9\u05EA"));
			if (ls.isHindiAvailable() || "hi".equals(sysVal)) languages.add(new LabeledValue("hi", "\u0939\u093F\u0928\u094D\u0926\u0940"));
			if (ls.isIndonesianAvailable() || "id".equals(sysVal)) languages.add(new LabeledValue("id", "Indonesia"));
			if (ls.isIcelandicAvailable() || "is".equals(sysVal)) languages.add(new LabeledValue("is", "\u00EDslenska"));
			if (ls.isItalianAvailable() || "it".equals(sysVal)) languages.add(new LabeledValue("it", "Italiano"));
			if (ls.isJapaneseAvailable() || "ja".equals(sysVal)) languages.add(new LabeledValue("ja", "\u65E5\u672C\u8A9E"));
			if (ls.isKoreanAvailable() || "ko".equals(sysVal)) languages.add(new LabeledValue("ko", "\uD55C\uAD6D\uC5B4"));
			if (ls.isMalayAvailable() || "ms".equals(sysVal)) languages.add(new LabeledValue("ms", "Bahasa Melayu"));
			if (ls.isDutchAvailable() || "nl".equals(sysVal)) languages.add(new LabeledValue("nl", "Nederlands"));
			if (ls.isNorwegianAvailable() || "no".equals(sysVal)) languages.add(new LabeledValue("no", "Norsk"));
			if (ls.isRomanianAvailable() || "ro".equals(sysVal)) languages.add(new LabeledValue("ro", "Rom\u00E2n\u0103"));
			if (ls.isRussianAvailable() || "ru".equals(sysVal)) languages.add(new LabeledValue("ru", "\u043D\u0430 \u0440\u0443\u0441\u0441\u043A\u043E\u043C"));
			if (ls.isSlovenianAvailable() || "sl".equals(sysVal)) languages.add(new LabeledValue("sl", "Sloven\u0161\u010Dina"));
			if (ls.isSwedishAvailable() || "sv".equals(sysVal)) languages.add(new LabeledValue("sv", "Svenska"));
			if (ls.isThaiAvailable() || "th".equals(sysVal)) languages.add(new LabeledValue("th", "Thai"));
			// This is a separate entry from the plain "th" one above; both are listed when both
			// flags are true.
			if (ls.isThaiThailandAvailable() || "th_TH".equals(sysVal)) languages.add(new LabeledValue("th_TH", "\u0E20\u0E32\u0E29\u0E32\u0E44\u0E17\u0E22"));
			if (ls.isTurkishAvailable() || "tr".equals(sysVal)) languages.add(new LabeledValue("tr", "T\u00FCrk\u00E7e"));
			if (ls.isUkrainianAvailable() || "uk".equals(sysVal)) languages.add(new LabeledValue("uk", "\u0423\u043A\u0440\u0430\u0457\u043D\u0441\u044C\u043A\u0430 \u043C\u043E\u0432\u0430"));
			if (ls.isVietnameseAvailable() || "vi".equals(sysVal)) languages.add(new LabeledValue("vi", "Vi\u1EC7t"));
			if (ls.isTraditionalChineseAvailable() || "zh_TW".equals(sysVal)) languages.add(new LabeledValue("zh_TW", "\u7E41\u9AD4\u4E2D\u6587")); // Traditional Chinese
			if (ls.isSimplifiedChineseAvailable() || "zh_CN".equals(sysVal)) languages.add(new LabeledValue("zh_CN", "\u7B80\u4F53\u4E2D\u6587")); // Simplified Chinese
		}
		
		return languages;
	}
	
	/**
	 * Sets localized values to JOption panes and file chooser controls.
	 * @param langVal The locale value.
	 */
	public static final void applyLocalizedDefaults(String langVal)
	{
		LocaleManager.setLocale(langVal);
		// Alternating key, value pairs, the form UIDefaults.putDefaults expects; B_CANCEL supplies
		// the cancel text for both option panes and file choosers. The locale is set first so
		// these lookups run after the switch.
		Object[] oa = {"OptionPane.cancelButtonText", UIRes.messages.getMessage("B_CANCEL"), "OptionPane.noButtonText", UIRes.messages.getMessage("B_NO"),
			"OptionPane.okButtonText", UIRes.messages.getMessage("B_OK"), "OptionPane.yesButtonText", UIRes.messages.getMessage("B_YES"),
			"FileChooser.lookInLabelText", UIRes.messages.getMessage("FC_LABEL_LOOKIN"), "FileChooser.fileNameLabelText", UIRes.messages.getMessage("FC_LABEL_FILENAME"),
			"FileChooser.filesOfTypeLabelText", UIRes.messages.getMessage("FC_LABEL_FILESOFTYPE"), "FileChooser.cancelButtonText", UIRes.messages.getMessage("B_CANCEL")};
	
		// Components whose UI is installed after this call read these defaults; dialogs already
		// built keep their old text.
		UIManager.getDefaults().putDefaults(oa);
	}
	
	/**
	 * Saves the settings registry key with the given locale value.
	 * @param langVal The locale value to save to registry.
	 */
	public static final void saveLanguageToRegistry(String langVal)
	{
		// Does nothing on builds where BuildFlags.isWindows is false.
		if (!BuildFlags.isWindows) return;
		
		WindowsUtil wu = new WindowsUtil();
		// Writes the code as a string value under the local-machine key; any failure handling is
		// left to WindowsUtil.
		wu.setRegistryString("HKEY_LOCAL_MACHINE\\SOFTWARE\\Ixdaria\\language", langVal);
	}
}

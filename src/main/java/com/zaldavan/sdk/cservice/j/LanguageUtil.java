/*
 * Maps the device locale to one of the three languages that FAQ titles and answers come in; every
 * locale that is not Chinese falls back to English.
 */
package com.zaldavan.sdk.cservice.j;

import android.content.Context;

import java.util.Locale;

public class LanguageUtil {
	public enum Language {
		ZHSIMPLE, ZHTrandition, ENGLISH
	}

	/**
	 * Simplified Chinese for zh with CN, SG or the Hans script, Traditional Chinese for other zh, else English.
	 */
	public static Language getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (!"zh".equals(locale.getLanguage())) {
			return Language.ENGLISH;
		}
		String country = locale.getCountry();
		// A zh locale with no script and a country such as TW or HK counts as Traditional.
		if ("Hans".equals(locale.getScript()) || "CN".equals(country) || "SG".equals(country)) {
			return Language.ZHSIMPLE;
		}
		return Language.ZHTrandition;
	}
}

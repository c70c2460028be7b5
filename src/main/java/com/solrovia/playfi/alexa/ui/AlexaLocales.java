package com.solrovia.playfi.alexa.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The languages that Alexa speaks on the speakers, by name in the order the language spinner
 * shows them, with their locale codes.
 */
public final class AlexaLocales {

    /** Language name to locale code, in spinner order; also finds a name by its code. */
    public static final LocaleCodeMap localeCodes = new LocaleCodeMap();

    /** The language names, in spinner order. */
    public static final List<String> languageNames;

    static {
        localeCodes.put("English (United States)", "en-US");
        localeCodes.put("English (United Kingdom)", "en-GB");
        localeCodes.put("English (Canada)", "en-CA");
        localeCodes.put("English (Australia)", "en-AU");
        localeCodes.put("English (India)", "en-IN");
        localeCodes.put("Deutsch", "de-DE");
        localeCodes.put("Español (España)", "es-ES");
        localeCodes.put("Español (México)", "es-MX");
        localeCodes.put("Español (Estados Unidos)", "es-US");
        localeCodes.put("Français (France)", "fr-FR");
        localeCodes.put("Français (Canada)", "fr-CA");
        localeCodes.put("Italiano", "it-IT");
        localeCodes.put("Português (Brasil)", "pt-BR");
        localeCodes.put("हिन्दी", "hi-IN");
        localeCodes.put("日本語", "ja-JP");
        languageNames = Collections.unmodifiableList(new ArrayList<>(localeCodes.keySet()));
    }

    private AlexaLocales() {
    }

    /** A map of language names to locale codes that also answers the other way. */
    public static final class LocaleCodeMap extends LinkedHashMap<String, String> {

        /** @return locale code to language name */
        public Map<String, String> getNamesByCode() {
            Map<String, String> names = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : entrySet()) {
                names.put(entry.getValue(), entry.getKey());
            }
            return names;
        }
    }
}

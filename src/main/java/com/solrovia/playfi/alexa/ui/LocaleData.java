package com.solrovia.playfi.alexa.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Alexa languages of {@link AlexaLocales} as the settings screen's locale spinner uses them.
 */
final class LocaleData {

    /** The language names, in spinner order. */
    static final List<CharSequence> localeNames = Collections.unmodifiableList(new ArrayList<CharSequence>(AlexaLocales.languageNames));

    /** Language name to locale code. */
    static final AlexaLocales.LocaleCodeMap localeCodeMap = AlexaLocales.localeCodes;

    private LocaleData() {
    }
}

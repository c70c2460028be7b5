package com.solrovia.playfi.speaker.validation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The characters that a speaker name may not hold: the printable symbols that the speakers refuse
 * in a name (letters, digits, space and - . , + ( ) ? ' # ! " : @ are taken).
 */
public final class DeviceNameValidator {

    public static final Set<Character> INVALID_CHARACTERS;

    static {
        Set<Character> invalid = new HashSet<>();
        for (char ch : "$%&*/;<=>[\\]^_`{|}~".toCharArray()) {
            invalid.add(ch);
        }
        INVALID_CHARACTERS = Collections.unmodifiableSet(invalid);
    }

    private DeviceNameValidator() {
    }
}

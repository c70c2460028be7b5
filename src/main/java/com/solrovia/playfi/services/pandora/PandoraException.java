/*
 * Carries the PandoraResult of a failed call so callers can branch on getResult, as the login and
 * refresh code does.
 */
package com.solrovia.playfi.services.pandora;

/**
 * A failed Pandora call, with its result.
 */
public class PandoraException extends Exception {

    private final PandoraResult result;

    public PandoraException(PandoraResult result, String message) {
        super(message);
        this.result = result;
    }

    public PandoraResult getResult() {
        return result;
    }
}

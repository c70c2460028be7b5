/*
 * Declares a single no-argument hook, onDialogAction, for dialog actions.
 */
package com.solrovia.playfi.amazon.ui;

interface DialogCallback {

    void onDialogAction();
}

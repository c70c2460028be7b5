/*
 * Marks the Settings row at the end of the Amazon browse root; a click on it opens the settings.
 */
package com.solrovia.playfi.amazon.ui.settings;

public class SettingsItem {
}

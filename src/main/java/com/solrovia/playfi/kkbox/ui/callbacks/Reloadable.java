/*
 * Lets a screen be told to refetch its content; each implementer decides whether reload acts.
 */
package com.solrovia.playfi.kkbox.ui.callbacks;

public interface Reloadable {
    void reload();
}

/*
 * A single callback for acting on a confirmed request to clear favorites.
 */
package com.dorlatia.theblaze.dialog;

public interface DialogReaderInterface {
    void confirmedClearFavorites();
}

/*
 * Callback that receives the sequence id of a touch.
 */
package com.vivo.connbase.nfc;

public interface TouchListener {
    void onTouched(long id);
}

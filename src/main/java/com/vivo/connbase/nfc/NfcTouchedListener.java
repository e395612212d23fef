/*
 * Callback that receives an NfcTouchedInfo once one is available.
 */
package com.vivo.connbase.nfc;

public interface NfcTouchedListener {
    void onTouchedInfo(NfcTouchedInfo nfcTouchedInfo);
}

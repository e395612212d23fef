/*
 * Declares checks and switches for NFC, its reader mode and hidden reading, plus registering
 * listeners for NFC state changes and a release call.
 */
package com.vivo.handoff.setting.core.nfc;

public interface INfcControl {

    /**
     * Has no elements and no retention, so it defaults to class retention and does not restrict
     * which int values reach onNfcStateChanged.
     */
    @interface NfcState {
    }

    interface NfcStateChangeListener {
        void onNfcStateChanged(@NfcState int nfcState);
    }

    boolean isSupportNfc();

    boolean isNfcEnable();

    boolean isSupportNfcReadMode();

    boolean isSupportNfcTag();

    boolean isSupportHiddenNfcRead();

    boolean isNfcReaderModeEnabled();

    boolean disableNfc();

    boolean enableNfc();

    boolean disableNfcReaderMode();

    boolean enableNfcReaderMode();

    void addNfcStateChangeListener(NfcStateChangeListener listener);

    void removeNfcStateChangeListener(NfcStateChangeListener listener);

    void release();
}

package com.vivo.handoff.core.event;

/**
 * EventBus event asking the dialog of one type (IDialogDelegate.DialogType) to close.
 */
public class DialogDismissEvent {
    private final int dialogType;

    public DialogDismissEvent(int dialogType) {
        this.dialogType = dialogType;
    }

    public int getDialogType() {
        return dialogType;
    }
}

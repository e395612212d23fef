/*
 * Declares the transfer service entry point, which adds nothing to the parent's creation.
 */
package com.vivo.handoff.setting.easytransfer;

import com.vivo.easytransfer.service.EasyTransferService;

public class HandOffEasyTransferService extends EasyTransferService {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

package com.vivo.easytransfer.binder;

import android.content.Context;

import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

/**
 * Stand-in for the EasyTransfer SDK's service binder, the outer class of its encrypted backup and
 * restore runnables (EasyTransferBinder$4, $6): the context, the app's adapter and the transfer
 * app's progress callback that they use.
 */
public class EasyTransferBinder {
    Context context;
    DataBackupRestore dataBackupRestore;
    ProgressCallBack callback;
}

/*
 * Stand-in for the MSA device-identifier SDK's callback (see JLibrary).
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void a(boolean supported, IdSupplier supplier);
}

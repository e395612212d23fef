/*
 * Stand-in for the MSA device-identifier SDK's identifier source (see core.JLibrary).
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}

/*
 * Holder class for the TransferData proto file; registerAllExtensions adds nothing to the
 * registry.
 */
package com.vivo.connbase.proto;

import com.google.protobuf.ExtensionRegistryLite;

public final class TransferDataProto {
    private TransferDataProto() {}

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
}

package com.vivo.vcodeimpl.identifier;

/**
 * Device identifiers supplied by the app itself (TrackerConfig.init with an identifier). When one
 * is given, IdentifierManager reads the ids from it instead of the system's id services.
 */
public interface IIdentifier {
    String getAaid();

    String getAsid();

    String getDid();

    String getEmmcid();

    String getGaid();

    String getGuid();

    String getOaid();

    String getSN();

    String getVaid();
}

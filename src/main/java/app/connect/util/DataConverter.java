/*
 * Every conversion goes through one shared Gson instance, so outbound options and each kind of
 * reply follow the same field rules. toJson writes any outbound value, and each fromJson method
 * parses one reply kind into its model class. Malformed JSON makes Gson throw rather than return a
 * value, and a null json string yields null.
 */
package app.connect.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.connect.transfer.FilePathAdapter;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadTransferUpdate;

import app.connect.CheckSessionResult;
import app.connect.ConnectionInfo;
import app.connect.EndpointInfo;
import app.connect.TransferInfo;
import app.device.model.ScanInfo;

import java.io.File;

/**
 * Turns the client's options and payloads into the JSON the connect service reads, and the
 * service's JSON replies into the client's models (their SerializedName keys).
 */
public final class DataConverter {

    /**
     * A file payload's java.io.File travels as its path.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(File.class, new FilePathAdapter()).create();

    private DataConverter() {
    }

    /**
     * Gson uses the value's runtime class, so fields of a subclass are written too, not only those
     * of the declared type.
     */
    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Parses into ScanInfo; the EndpointInfo model is the one fromJsonConnectResult returns.
     */
    public static ScanInfo fromJsonEndpointInfo(String json) {
        return GSON.fromJson(json, ScanInfo.class);
    }

    public static ConnectionInfo fromJsonConnectionInfo(String json) {
        return GSON.fromJson(json, ConnectionInfo.class);
    }

    public static EndpointInfo fromJsonConnectResult(String json) {
        return GSON.fromJson(json, EndpointInfo.class);
    }

    public static TransferInfo fromJsonTransferInfo(String json) {
        return GSON.fromJson(json, TransferInfo.class);
    }

    public static CheckSessionResult fromJsonCheckSessionResult(String json) {
        return GSON.fromJson(json, CheckSessionResult.class);
    }

    /**
     * The same GSON instance is used here, so a File field in the payload goes through the
     * registered adapter.
     */
    public static Payload fromJsonPayload(String json) {
        return GSON.fromJson(json, Payload.class);
    }

    public static PayloadTransferUpdate fromJsonTransferUpdate(String json) {
        return GSON.fromJson(json, PayloadTransferUpdate.class);
    }
}

/*
 * Stand-in for the certificate server that CipherNode asks to certify this device's security node (the
 * maker's server, not reachable here). It serves CipherNode's request path on this machine (point
 * Settings.Global cipher_cert_url at url()) and does the server's work with the JDK: it reads the CSR
 * that SecureNode builds, checks that its account-info hash matches the account info it carries and
 * that the node key signed it, and answers code 0 with a certificate (node id and key, signed with
 * this server's own EC key). A CSR that fails a check is refused with code 1 and no certificate.
 */
package com.vivo.seckeysdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vivo.seckeysdk.node.command.NativeCommander;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class CertServer {
    public static final String PATH = "/v1/connectionBase/ota";

    private final HttpServer server;
    private final KeyPair issuer;

    public CertServer() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        issuer = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject csr = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String publicKey = csr.getString("publicKey");
            String hash = csr.getString("accountInfoHash");
            PublicKey key = KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update((csr.getString("accountID") + hash + publicKey).getBytes(StandardCharsets.UTF_8));
            boolean signed = verifier.verify(Base64.getDecoder().decode(csr.getString("signature")));
            if (!signed || !hash.equals(NativeCommander.hashJsonValues(csr.getJSONObject("accountInfo").toString()))) {
                throw new GeneralSecurityException("the CSR does not check out");
            }
            String subject = csr.getString("nodeID") + publicKey;
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(issuer.getPrivate());
            signer.update(subject.getBytes(StandardCharsets.UTF_8));
            reply.put("code", 0);
            reply.put("nodeID", csr.getString("nodeID"));
            reply.put("publicKey", publicKey);
            reply.put("cert", Base64.getEncoder().encodeToString(signer.sign()));
        } catch (Exception e) {
            try {
                reply = new JSONObject().put("code", 1).put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
                // a string value always fits
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

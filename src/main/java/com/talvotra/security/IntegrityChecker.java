/*
 * Checks at run time that the installed APK is unaltered, and decrypts hex configuration payloads.
 * verifyInstallation checks the package name and a single signing certificate, then opens the APK
 * file and hands it with that certificate to verifySealedContents. That method pins the
 * certificate by SHA-256, verifies the RSA-signed seal with the certificate's key, and matches
 * each zip entry's SHA-256 against the signed manifest. decryptConfig uses an AES key derived from
 * the same pinned hash.
 */
package com.talvotra.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class IntegrityChecker {
    private static final String SEAL = "assets/rb.seal";
    private static final String PIN = "3c7a46490db601a68aefc2c73dcdbf526f0eb1c168b08325c50d9a2feb502cd8";

    public static void verifyInstallation(Context c) {
        try {
            PackageInfo p = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            // Zero or several signers are rejected, so signatures[0] is the only certificate ever
            // checked.
            if (!"com.talvotra.series.apiteste".equals(c.getPackageName()) || p.signatures == null || p.signatures.length != 1) throw new SecurityException();
            ZipFile z = new ZipFile(c.getApplicationInfo().sourceDir);
            // The finally block closes the zip even when a check throws.
            try { verifySealedContents(z, p.signatures[0].toByteArray()); } finally { z.close(); }
        } catch (Exception e) {
            // Every failure, including I/O errors and the specific SecurityExceptions below,
            // collapses into this one message, so callers cannot tell which check failed.
            throw new SecurityException("Talvotra: aplicativo alterado ou corrompido. Instale a versão oficial.");
        }
    }

    // The seal holds a length-prefixed manifest ("<sha256> <entry name>" per line) followed by a
    // length-prefixed RSA signature over it, made with the pinned signing certificate's key.
    static void verifySealedContents(ZipFile apk, byte[] certDer) throws Exception {
        // The pin is checked first, so the public key used at the signature step always comes from
        // the pinned certificate.
        if (!PIN.equals(sha256Hex(certDer))) throw new SecurityException("certificate");
        // The whole seal is read into memory through readLimited, capped at 1,048,576 bytes.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readLimited(apk.getInputStream(apk.getEntry(SEAL)), 1_048_576)));
        int len = in.readInt();
        // Zero or negative lengths are refused before any array is allocated.
        if (len < 1 || len > 900_000) throw new SecurityException("size");
        byte[] manifest = new byte[len];
        in.readFully(manifest);
        int sigLen = in.readInt();
        if (sigLen < 128 || sigLen > 8192) throw new SecurityException("signature size");
        byte[] signature = new byte[sigLen];
        in.readFully(signature);
        // The seal must end exactly after the signature; any extra byte fails.
        if (in.read() != -1) throw new SecurityException("trailing data");
        PublicKey key = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certDer)).getPublicKey();
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(manifest);
        // The manifest is parsed only after its signature verifies.
        if (!verifier.verify(signature)) throw new SecurityException("seal");

        Map<String, String> expected = new HashMap<String, String>();
        for (String line : new String(manifest, "UTF-8").split("\n")) {
            // A line needs 64 hash characters, a space at index 64 and a name of at least one
            // character; for example, 64 hex characters plus " classes.dex" maps "classes.dex" to
            // that hash. A non-null return from put means a repeated name, which is rejected.
            if (line.length() < 66 || line.charAt(64) != ' ' || expected.put(line.substring(65), line.substring(0, 64)) != null) throw new SecurityException("manifest");
        }

        Set<String> seen = new HashSet<String>();
        Enumeration<? extends ZipEntry> entries = apk.entries();
        byte[] buffer = new byte[32768];
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            if (!seen.add(name)) throw new SecurityException("duplicate");
            // Directories, APK signature files and the seal itself are not covered by the manifest
            if (entry.isDirectory() || name.matches("(?i)META-INF/(MANIFEST\\.MF|[^/]+\\.(SF|RSA|DSA|EC))") || name.equals(SEAL)) continue;
            // Removing the name consumes each manifest line once, so anything left over is
            // reported at the end as missing.
            String expectedHash = expected.remove(name);
            if (expectedHash == null) throw new SecurityException("extra entry");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            InputStream stream = apk.getInputStream(entry);
            try {
                int read;
                while ((read = stream.read(buffer)) != -1) digest.update(buffer, 0, read);
            } finally { stream.close(); }
            // Hashes are compared as lowercase hex, so a manifest hash in uppercase fails here.
            if (!expectedHash.equals(toHex(digest.digest()))) throw new SecurityException("modified entry");
        }
        if (!expected.isEmpty()) throw new SecurityException("missing entry");
    }

    private static byte[] readLimited(InputStream stream, int limit) throws IOException {
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                // The size is tested before writing, so a stream of exactly limit bytes passes and
                // one byte more throws.
                if (result.size() + read > limit) throw new IOException();
                result.write(buffer, 0, read);
            }
            return result.toByteArray();
        } finally { stream.close(); }
    }

    private static String sha256Hex(byte[] data) throws Exception {
        return toHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private static String toHex(byte[] data) {
        final char[] alphabet = "0123456789abcdef".toCharArray();
        char[] text = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff keeps negative bytes from sign-extending; byte 0xA5 becomes "a"
            // then "5".
            text[i * 2] = alphabet[(data[i] & 0xff) >>> 4];
            text[i * 2 + 1] = alphabet[data[i] & 0x0f];
        }
        return new String(text);
    }

    // Payload is hex: a 16-byte IV followed by the AES/CBC ciphertext.
    public static String decryptConfig(String payload) {
        try {
            // An odd-length payload silently drops its last character; non-hex pairs throw and are
            // reported below.
            byte[] raw = new byte[payload.length() / 2];
            for (int i = 0; i < raw.length; i++) raw[i] = (byte) Integer.parseInt(payload.substring(i * 2, i * 2 + 2), 16);
            // The AES-128 key is the first 16 bytes of this SHA-256 digest.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(("rb/url/v1:" + PIN).getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(Arrays.copyOf(raw, 16)));
            // Payloads shorter than 16 bytes give a negative length, which throws and is reported
            // as invalid configuration.
            return new String(cipher.doFinal(raw, 16, raw.length - 16), "UTF-8");
        } catch (Exception e) { throw new SecurityException("Talvotra: configuração inválida."); }
    }
}

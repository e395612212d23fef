/*
 * Derives the passphrase for SQLCipher databases and opens them through a caller's
 * SQLiteOpenHelper. init loads the native library once and then builds the key, and getReadableDb
 * and getWritableDb return null until that has worked. On API 23 and up, a 256-bit AES key is
 * imported into AndroidKeyStore, and its own bytes, encrypted with AES-GCM, are kept with the IV
 * in AppPrefs. Below API 23 the Base64 key is kept in AppPrefs as is. When the stored state does
 * not match, the event databases and module files are deleted before a new key is made.
 */
package com.vivo.vcodeimpl.sqlcipher;

import static android.security.keystore.KeyProperties.BLOCK_MODE_GCM;
import static android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE;
import static android.security.keystore.KeyProperties.KEY_ALGORITHM_AES;
import static android.security.keystore.KeyProperties.PURPOSE_DECRYPT;
import static android.security.keystore.KeyProperties.PURPOSE_ENCRYPT;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyProtection;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.params.ModuleFileManager;
import com.vivo.vcodeimpl.store.AppPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SqlCipherUtils {

    private static final String TAG = TagUtil.getTag(SqlCipherUtils.class);
    /**
     * Set by the first init call and cleared again only if the native library fails to load, so a
     * later init can retry.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Base64 passphrase with line breaks stripped; it stays null until initKey completes, so
     * getKey retries initKey on each call while it is null.
     */
    private static volatile String cachedKey = null;

    private SqlCipherUtils() {
    }

    public static synchronized void init(Context context) {
        // getAndSet lets only the first call, or the first call after a load failure, do the work;
        // because the method is synchronized, overlapping calls wait.
        if (!initialized.getAndSet(true)) {
            // 加载so库
            if (!loadLibs(context)) {
                initialized.set(false);
                return;
            }
            // 创建key、iv
            initKey(context);
            LogUtil.logDebug(TAG, "SqlCipherUtils init");
        }
    }

    /**
     * Returns null when init has not succeeded, when no key could be made, or when opening throws,
     * so callers must check for null instead of catching.
     */
    public static SQLiteDatabase getReadableDb(Context context, SQLiteOpenHelper helper) {
        if (!initialized.get()) {
            return null;
        }
        String key = getKey(context);
        if (key == null) {
            return null;
        }
        try {
            return helper.getReadableDatabase(key);
        } catch (IllegalStateException e) {
            LogUtil.logErrorWithThrowable(TAG, "getReadableDatabase error  ", e);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "getReadableDatabase Unexpected error  ", e);
        }
        return null;
    }

    public static SQLiteDatabase getWritableDb(Context context, SQLiteOpenHelper helper) {
        if (!initialized.get()) {
            return null;
        }

        String key = getKey(context);
        if (key == null) {
            return null;
        }
        try {
            return helper.getWritableDatabase(key);
        } catch (IllegalStateException e) {
            LogUtil.logErrorWithThrowable(TAG, "getWritableDatabase error  ", e);
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "getWritableDatabase Unexpected error  ", e);
        }
        return null;
    }

    /**
     * Builds the key lazily if an earlier initKey failed, and can still return null if it fails
     * again.
     */
    private static String getKey(Context context) {
        if (cachedKey == null) {
            initKey(context);
        }
        return cachedKey;
    }

    private static boolean loadLibs(Context context) {
        LogUtil.logInfoChunked(TAG, "load sqlCipher so ");
        try {
            SQLiteDatabase.loadLibs(context);
            return true;
        } catch (UnsatisfiedLinkError e) {
            // so已经被其他ClassLoader加载过
            if (!TextUtils.isEmpty(e.getMessage())
                    && e.getMessage().contains("already opened by ClassLoader")) {
                LogUtil.logInfoChunkedWithThrowable(TAG, "load sqlCipher so already loaded", e);
                return true;
            }
            LogUtil.logErrorWithThrowable(TAG, "load sqlCipher so error", e);
        }
        return false;
    }

    private static synchronized void initKey(Context context) {
        // The alias is per package: com.example.app gives sqlCipher-COM.EXAMPLE.APP, and
        // Locale.ROOT keeps the upper-casing independent of the device locale.
        String keyStoreKey = "sqlCipher-" + context.getPackageName().toUpperCase(Locale.ROOT);
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            String keyStr = null;
            // 6.0以上的才可以使用keyStore
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SecretKey secretKey = (SecretKey) keyStore.getKey(keyStoreKey, null);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                String key = AppPrefs.SqlCipherPrefs.getSqlCipherKey();
                String iv = AppPrefs.SqlCipherPrefs.getSqlCipherIv();
                boolean alreadyExist = (secretKey != null);
                // The XOR is true when exactly one side exists: a keystore entry without both key
                // and IV in prefs, or key and IV without a keystore entry. Either way the pair is
                // unusable, so the data is wiped and a new key is made.
                if (alreadyExist ^ !(TextUtils.isEmpty(key) || TextUtils.isEmpty(iv))) {
                    // 方式不匹配，走清除数据库和文件的流程
                    resetOnKeyMismatch(context);
                    alreadyExist = false;
                }

                if (alreadyExist) {
                    // Reuses the IV saved when the key blob was created; the 128-bit tag length
                    // matches the one used at encryption.
                    byte[] content = Base64.decode(iv, Base64.DEFAULT);
                    GCMParameterSpec spec = new GCMParameterSpec(128, content);
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
                } else {
                    LogUtil.logDebug(TAG, "create key");
                    // 没有就创建一个
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM_AES);
                    keyGenerator.init(256);
                    secretKey = keyGenerator.generateKey();
                    // The key is generated in software and then imported, limited to GCM with no
                    // padding, so its raw bytes are still available from getEncoded below.
                    keyStore.setEntry(keyStoreKey, new KeyStore.SecretKeyEntry(secretKey),
                            new KeyProtection.Builder(PURPOSE_ENCRYPT | PURPOSE_DECRYPT)
                                    .setBlockModes(BLOCK_MODE_GCM)
                                    .setEncryptionPaddings(ENCRYPTION_PADDING_NONE)
                                    .build());
                    // No IV is passed, so the cipher picks one; it is read back below and stored
                    // so the blob can be decrypted on later runs.
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    AlgorithmParameters parameters = resolveGcmParameters(cipher, "AES/GCM/NoPadding");
                    if (parameters == null) {
                        return;
                    }
                    GCMParameterSpec spec = parameters.getParameterSpec(GCMParameterSpec.class);
                    iv = Base64.encodeToString(spec.getIV(), Base64.DEFAULT);
                    // Stores the key's own bytes encrypted under itself: 32 key bytes give 48
                    // bytes of GCM output, the 32 bytes plus a 16-byte tag.
                    key = Base64.encodeToString(cipher.doFinal(secretKey.getEncoded()), Base64.DEFAULT);
                    AppPrefs.SqlCipherPrefs.setSqlCipherKey(key);
                    AppPrefs.SqlCipherPrefs.setSqlCipherIv(iv);
                    // Both branches must reach the shared decrypt below with the cipher in decrypt
                    // mode and key holding the ciphertext.
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, cipher.getParameters());
                }
                byte[] decode = Base64.decode(key, Base64.DEFAULT);
                byte[] result = cipher.doFinal(decode);
                // The passphrase is the Base64 of the decrypted raw key: 32 bytes give 44
                // characters plus the trailing newline that Base64.DEFAULT adds.
                keyStr = new String(Base64.encode(result, Base64.DEFAULT), StandardCharsets.UTF_8);

            } else {
                String key = AppPrefs.SqlCipherPrefs.getSqlCipherKey();
                // An empty pref means there is no key yet, so old data is wiped and a fresh Base64
                // key is stored without keystore protection.
                if (TextUtils.isEmpty(key)) {
                    resetOnKeyMismatch(context);
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM_AES);
                    keyGenerator.init(256);
                    SecretKey secretKey = keyGenerator.generateKey();
                    byte[] result = Base64.encode(secretKey.getEncoded(), Base64.DEFAULT);
                    keyStr = new String(result, StandardCharsets.UTF_8);
                    AppPrefs.SqlCipherPrefs.setSqlCipherKey(keyStr);
                } else {
                    keyStr = key;
                }
            }
            // Strips newlines; an exception above skips this line, so cachedKey keeps its old
            // value, null after a first failure.
            cachedKey = keyStr.replaceAll("\n", "").trim();
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "initKey error ", e);
        }
    }

    /**
     * Returns the cipher's parameters. On API 23 or lower, when a GCM transformation reports a
     * non-GCM algorithm, it builds a GCM spec from the cipher's IV instead.
     */
    private static AlgorithmParameters resolveGcmParameters(Cipher cipher, String transformation) throws NoSuchAlgorithmException, InvalidParameterSpecException {
        if (cipher == null) {
            return null;
        }

        AlgorithmParameters parameters = cipher.getParameters();
        // 低版本系统返回的参数算法可能不是GCM，需要手动构造
        boolean isGcm = "AES/GCM/NoPadding".equalsIgnoreCase(transformation)
                && !"GCM".equalsIgnoreCase(parameters.getAlgorithm());
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && isGcm) {
            parameters = AlgorithmParameters.getInstance("GCM");
            parameters.init(new GCMParameterSpec(128, cipher.getIV()));
        }
        return parameters;
    }

    private static void resetOnKeyMismatch(Context context) {
        deleteDatabases(context);
        deleteAllFiles();
    }

    private static void deleteDatabases(Context context) {
        LogUtil.logInfoChunked(TAG, "sqlCipher key not match delete db");
        File singleEventDb = context.getDatabasePath("VCodeSingleEvent.db");
        File traceEventDb = context.getDatabasePath("VCodeTraceEvent.db");
        File fileEventDb = context.getDatabasePath("VCodeFileEvent.db");
        try {
            // File.delete returns false rather than throwing for a missing file, so absent
            // databases are skipped silently.
            singleEventDb.delete();
            traceEventDb.delete();
            fileEventDb.delete();
        } catch (Exception e) {
            LogUtil.logInfoChunked(TAG, "delete db error" + e);
        }
    }


    private static void deleteAllFiles() {
        File dir = new File(ModuleFileManager.getModuleFileDir());
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Deletes only direct children; File.delete does not recurse, so a non-empty subdirectory
        // stays.
        for (File f : files) {
            f.delete();
        }
    }
}

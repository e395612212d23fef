/*
 * Checks once per process whether SQLCipher can be used, by loading its SQLiteOpenHelper class and
 * looking for libsqlcipher.so in the app's native library directory. The answer is cached for
 * subclasses.
 */
package com.vivo.vcodeimpl.dbbase;

import android.content.Context;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SqlCipherSupport {

  private static final String TAG = TagUtil.getTag(SqlCipherSupport.class);
  private static AtomicBoolean initialized = new AtomicBoolean(false);
  private static AtomicBoolean available = new AtomicBoolean(false);

  protected static synchronized boolean isSqlCipherAvailable() {
    // getAndSet marks the check as done before it runs, so a failed lookup is never retried and
    // later calls return the cached flag. synchronized makes concurrent first callers wait until
    // available is set.
    if (!initialized.getAndSet(true)) {
      try {
        boolean clsFound = false;
        Class<?> sqliteOpenHelper = Class.forName("net.sqlcipher.database.SQLiteOpenHelper");
        if(sqliteOpenHelper != null){
          clsFound = true;
        }
        Context context = TrackerConfigImpl.getInstance().getContext();
        String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        boolean soExist = new File(nativeLibraryDir + "/libsqlcipher.so").exists();
        available.set(clsFound && soExist);
      } catch (Exception e) {
        LogUtil.logError(TAG, "sqlcipher class not found");
      }
    }
    return available.get();
  }
}

/*
 * Runs the system ping command against an address and logs its output, mainly for diagnostics.
 * ping starts the process and hands both its output and error streams to drainStream. drainStream
 * reads each stream on a background AsyncTask thread. ping does not wait for the process to finish
 * and reports no result to the caller.
 */
package com.vivo.connbase.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingUtils {
  private static final String TAG = "PingUtilsTAG";

  public static void ping(String ip) {
    ConnLog.info(TAG, "ping ip:" + ip);
    if (TextUtils.isEmpty(ip)) {
      ConnLog.warn(TAG, "ip is null, do nothing.");
      return;
    }
    // This string is only logged; the process is started from the argument array below, so the
    // address is passed as one argument and not parsed by a shell.
    String pingCmd = "ping -c 4 -w 5 " + ip;
    ConnLog.info(TAG, "cmd:" + pingCmd);
    Process process = null;
    try {
      // -c 4 sends four packets and -w 5 caps the run at five seconds.
      process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "4", "-w", "5", ip});
    } catch (IOException e) {
      ConnLog.error(TAG, "exec error:" + e.toString());
    }
    if (process != null) {
      // Both pipes are read so the child process does not stall when one of them fills up.
      drainStream(process.getInputStream());
      drainStream(process.getErrorStream());
    }
  }

  private static void drainStream(InputStream inputStream) {
    AsyncTask.execute(
        () -> {
          BufferedReader reader = null;
          try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String s;
            // readLine returns null once the process closes the stream, which ends the loop.
            while ((s = reader.readLine()) != null) {
              ConnLog.info(TAG, "ping cmd output:" + s);
            }
          } catch (Exception e) {
            ConnLog.error(TAG, "readyCmdData falied :" + e.toString());
          } finally {
            if (reader != null) {
              try {
                reader.close();
              } catch (IOException e) {
                ConnLog.error(TAG, "reader close error:" + e.toString());
              }
            }
          }
        });
  }
}

/*
 * Downloads an update file over HTTP on a background thread into a resumable temp file, renames it
 * to the target file, and in patch mode applies the downloaded patch to the source APK. run calls
 * checkPreconditions, then startDownload, which strips the query from the download address, and
 * innerDownload, which connects, follows redirects and hands the body to transferData. Each
 * outcome becomes a DownloadResult code passed to handleResult. Progress and lifecycle callbacks
 * are posted to the main thread as small Runnable tasks. The Builder fills the target file, temp
 * file, total size and URL from the update info before run.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.ic.channelreader.ChannelReaderUtil;
import com.vivo.ic.channelunit.item.ChannalInfo;
import com.vivo.patcher.v2.PatcherV2;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.net.HttpClient;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.FileBridge;
import com.vivo.upgradelibrary.common.modulebridge.FrequencyManager;
import com.vivo.upgradelibrary.common.modulebridge.PathBridge;
import com.vivo.upgradelibrary.common.upgrademode.install.PackageInstaller;
import com.vivo.upgradelibrary.common.utils.IntentUtils;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BaseDownload extends BaseRequest implements Runnable, HeaderProvider {

  private static final String TAG = "BaseDownload";

  PackageInstaller installer;
  /**
   * Partial download; its current length is the resume offset, and it is renamed to targetFile
   * when the stream ends.
   */
  File tempFile;

  DownloadListener listener;
  DownloadCallback callback;
  File targetFile;
  String downloadUrl;
  ProgressListener progressListener;
  AppUpdateInfo updateInfo;

  /**
   * Written by cancel from another thread and polled between reads in transferData, hence
   * volatile.
   */
  private volatile boolean cancelled;
  /**
   * When set, the global FrequencyManager.cancelRequested flag also stops this task in
   * checkPreconditions.
   */
  private boolean forceStop;
  /**
   * Reset to 0 in startDownload; at 0 innerDownload uses HttpClient.connect, and after that it
   * opens the redirected URL directly.
   */
  private int redirectCount;
  /**
   * Expected byte count from updateInfo.getRealSize(), or 0 when that is not positive; it is the
   * progress divisor and must match the final file length exactly.
   */
  private long totalSize;
  /**
   * Checked between reads; a pause ends the transfer loop without a result and leaves the temp
   * file in place for a later resume.
   */
  volatile boolean paused;

  private URL url;
  private String userAgent;

  private Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Returns the patcher's code: 0 on success, -2 when the patched output fails verification, or -1
   * if an exception occurs before the patcher returns. A channel read from the source APK is
   * passed to the patcher only when it is present and isRight(). The patch file is deleted after
   * the attempt, whether or not it succeeded.
   */
  private static int patchWithChannel(String patchFileName, AppUpdateInfo mAppUpdateInfo) {
    Logger.debug(TAG, "start patchWithChannel ");
    int resultCode = -1;
    try {
      String old = PathBridge.getInstance().getSourceApkPath();
      String newFile = FileBridge.getInstance().getPatchOutputPath();
      ChannalInfo channelInfo = ChannelReaderUtil
          .readChannel(new File(old), "");
      if (channelInfo != null && channelInfo.isRight()) {
        resultCode = PatcherV2.patch(old, patchFileName, newFile, channelInfo);
      } else {
        resultCode = PatcherV2.patch(old, patchFileName, newFile);
      }
      if (resultCode == 0) {
        // An empty string from verifyPatchedFile means the patched file is rejected, so a 0 patch
        // result becomes -2.
        if (TextUtils.isEmpty(FileBridge.verifyPatchedFile(mAppUpdateInfo, newFile))) {
          resultCode = -2;
        }
      }
    } catch (Exception e) {
      Logger.warn(TAG, "patchWithChannel error", e);
    }
    Logger.debug(TAG, "patchWithChannel : resultcode " + resultCode);
    FileBridge.getInstance().deleteFile(patchFileName);
    return resultCode;
  }

  /**
   * Progress is computed on the download thread, but ProgressTask delivers it to progressListener
   * on the main looper.
   */
  private void postProgress(final float percent) {
    mainHandler.post(new ProgressTask(this, percent));
  }


  /**
   * Appends to tempFile when hasRange (a 206 resume) and truncates it otherwise. It then copies 8
   * KB reads until end of stream, cancel or pause. Only end of stream and cancel produce a result.
   */
  private void transferData(HttpURLConnection connection, boolean hasRange) throws IOException {
    Logger.debug(TAG, "start transferData " + hasRange);
    InputStream in = null;
    OutputStream out = null;
    try {
      in = connection.getInputStream();
      out = new FileOutputStream(this.tempFile, hasRange);
      // Read after the stream is opened, so it is 0 for a fresh write, because append is false,
      // and it is the resume offset for a range response.
      long nread = tempFile.length();
      postProgress(nread / (float) totalSize);
      int updateBufferSize = 8192;
      byte[] buf = new byte[updateBufferSize];
      int n;
      int increasedBytes = 0;
      // Posts progress about every 1/800 of the file, but with a step of at least 2048 bytes. For
      // example, 8,000,000 bytes gives a step of 10,000, while 1,000,000 bytes gives 1250, which
      // is raised to 2048.
      int increasedUnit = (int) (totalSize / 800);
      if (increasedUnit < 2048) {
        increasedUnit = 2048;
      }
      Logger.debug(TAG, "pid: " + android.os.Process.myTid() + " writefile start");
      while (true) {
        //check cancel
        if (cancelled) {
          // Cancel is reported as code 5 and stops the copy loop; the partial temp file is not
          // deleted here.
          DownloadResult result = new DownloadResult(5, "cancel download");
          handleResult(result);
          break;
        }
        if (paused) {
          Logger.debug(TAG, "pid: " + android.os.Process.myTid() + " download paused");
          break;
        }

        n = in.read(buf);
        // At end of stream the temp file is renamed to the target, and any leftover temp file is
        // deleted. The target then has to exist (else code 4) and match totalSize exactly (else
        // code 23) before it counts as success.
        if (n == -1) {
          Logger.debug(TAG, "pid: " + android.os.Process.myTid() + " writefile end");
          FileBridge.renameFile(tempFile, targetFile);
          tempFile.delete();
          DownloadResult result;
          if (targetFile.exists()) {
            if (targetFile.length() == totalSize) {
              // When the update info has a patch, the downloaded file is a patch. A nonzero patch
              // code gives result 21, with the code appended to the message, and the code is
              // reported in either case.
              if (updateInfo != null && !TextUtils.isEmpty(updateInfo.patch)) {
                Logger.debug(TAG, "patch mode");
                int code = patchWithChannel(targetFile.getAbsolutePath(), updateInfo);
                if (code == 0) {
                  result = new DownloadResult(0, "success");
                  handleResult(result);
                } else {
                  result = new DownloadResult(21, "patch error" + code);
                  handleResult(result);
                }
                Map<String, String> map = new HashMap<>();
                map.put("d_param1", String.valueOf(code));
                BridgeRegistry.getInstance().getReporter().report(
                    "00033|165", String.valueOf(updateInfo.vercode),
                    String.valueOf(updateInfo.level),
                    "2", String.valueOf(updateInfo.originalLevel), map);
              } else {
                Logger.debug(TAG, "apk mode");
                result = new DownloadResult(0, "success");
                handleResult(result);
              }
            } else {
              result = new DownloadResult(23, "file size is error");
              handleResult(result);
            }
          } else {
            result = new DownloadResult(4, "target file not exist");
            handleResult(result);
          }
          break;
        }
        out.write(buf, 0, n);
        increasedBytes += n;
        nread += n;
        // report progress once enough bytes arrived or the file is complete
        if ((increasedBytes >= increasedUnit || nread >= totalSize) && !cancelled && totalSize != 0) {
          postProgress(nread / (float) totalSize);
          increasedBytes = 0;
        }
      }

    } finally {
      IntentUtils.closeQuietly(in);
      IntentUtils.closeQuietly(out);
    }
  }

  /**
   * Builds a map of parameter name to first value from the query of the given URL using
   * android.net.Uri, skipping empty names. For example, "h?x=1&y=2" gives {x=1, y=2}. Returns null
   * for empty input or on a parse exception.
   */
  private static Map<String, String> parseQueryParams(String queryString) {
    if (TextUtils.isEmpty(queryString)) {
      return null;
    }
    Map<String, String> params = new HashMap<>();
    try {
      Uri uri = Uri.parse(queryString);
      for (String query : uri.getQueryParameterNames()) {
        if (!TextUtils.isEmpty(query)) {
          params.put(query, uri.getQueryParameter(query));
        }
      }
    } catch (Exception e) {
      Logger.warn(TAG, "uri parse error", e);
      params = null;
    }
    return params;
  }

  private static String getBaseUrl(String url) {
    String baseUrl = "";
    try {
      int index = url.indexOf("?", url.indexOf(":"));
      if (index > 0) {
        baseUrl = url.substring(0, index);
      }
    } catch (Exception e) {
      Logger.warn(TAG, "get no params url parse error", e);
    }
    return baseUrl;
  }

  /**
   * Reports the result code, the message and the download URL as an event. It does nothing unless
   * both a reporter and updateInfo exist. notifyFailed and notifyCancel call it.
   */
  private void reportResult(DownloadResult result) {
    if (BridgeRegistry.getInstance().getReporter() != null && updateInfo != null) {
      Map<String, String> map = new HashMap<>();
      if (result != null) {
        map.put("d_param1", String.valueOf(result.getCode()));
        map.put("d_param2", result.getMessage());
      }
      map.put("d_param3", updateInfo.durl);
      BridgeRegistry.getInstance().getReporter().report("00012|165",
          String.valueOf(updateInfo.vercode),
          String.valueOf(updateInfo.level),
          IntentUtils.getReportType(updateInfo), String.valueOf(updateInfo.originalLevel), map);
    }
  }

  /**
   * Adds device locale, country, boot-relative elapsed time, network type and country code to the
   * base headers, plus the patch description in patch mode.
   */
  @Override
  public final Map<String, String> getHeaders() {
    Map<String, String> headers = super.getHeaders();
    headers.put("origin", Integer.toString(2));
    headers.put("locale", Locale.getDefault().getLanguage());
    headers.put("country", Locale.getDefault().getCountry());
    headers.put("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
    headers.put("nt", NetworkUtils.getNetworkType(BridgeRegistry.getInstance().getContext()));
    headers.put("countrycode", IntentUtils.getCountryCode());
    if (updateInfo != null && !TextUtils.isEmpty(updateInfo.patch)) {
      headers.put("patchFullInfo", updateInfo.patch);
    }
    return headers;
  }

  /**
   * Runs on DownloadManager's single executor thread. onTaskFinished runs whether or not the
   * download started.
   */
  @Override
  public void run() {
    if (checkPreconditions()) {
      startDownload();
    }
    onTaskFinished();
  }

  final void notifyPrepare() {
    mainHandler.post(new DownloadPrepareTask(this));
  }

  protected void notifySuccess(String pkgName) {
    mainHandler.post(new DownloadSuccessTask(this, pkgName));
  }

  /**
   * A patch failure (code 21) on update levels 9, 8, 7 or 2 is marked retryable when the network
   * is connected. updateInfo must be non-null for this check.
   */
  final void notifyFailed(DownloadResult result) {
    if (result != null && result.getCode() == 21) {
      int updateType = updateInfo.level;
      if (updateType == 9 || updateType == 8
          || updateType == 7 || updateType == 2) {
        if (NetworkUtils.isNetworkConnected(BridgeRegistry.getInstance().getContext())) {
          result.markRetryable();
        }
      }
    }
    reportResult(result);
    mainHandler.post(new DownloadFailTask(this, result));
  }

  final void notifyCancel(DownloadResult result) {
    reportResult(result);
    mainHandler.post(new DownloadCancelTask(this));
  }

  /**
   * Removing the task from DownloadManager lets a new task be submitted at once, while the flag
   * stops this one at its next check.
   */
  public void cancel() {
    Logger.info(TAG, "cancel download");
    cancelled = true;
    DownloadManager.getInstance().removeTask(this);
  }

  /**
   * Returns true only when bytes still need fetching. Otherwise it passes a result to
   * handleResult: 5 for a local cancel, or for a global cancel with forceStop; 4 for a zero size
   * or missing file objects; 0 when the target already exists with the expected size.
   */
  public boolean checkPreconditions() {
    DownloadResult result;
    if (cancelled) {
      result = new DownloadResult(5, "cancel download");
    } else if (forceStop && FrequencyManager.cancelRequested.get()) {
      Logger.debug(TAG, "someone called CancleDownload ,so stop");
      result = new DownloadResult(5, "cancel download,stop");
    } else {
      // 10 is Android's background thread priority.
      android.os.Process.setThreadPriority(10);
      if (totalSize == 0) {
        result = new DownloadResult(4, "total download is 0");
      } else if (tempFile == null || targetFile == null) {
        result = new DownloadResult(4, "unknown error");
      } else {
        if (targetFile.exists() && targetFile.length() == totalSize) {
          result = new DownloadResult(0, "success");
        } else {
          return true;
        }
      }
    }
    handleResult(result);
    return false;
  }

  /**
   * Reports the start event, prepares the temp file and sets status 50. The query parameters go
   * through buildParams into userAgent for the first connection, while the URL object is built
   * without the query. A MalformedURLException ends the task with code 4.
   */
  public void startDownload() {
    IntentUtils.reportEvent("00011|165", updateInfo, null);
    FileBridge.getInstance().prepareFile(tempFile);
    FrequencyManager.updateStatus(50);
    try {
      userAgent = buildParams(parseQueryParams(downloadUrl));
      this.url = new URL(getBaseUrl(downloadUrl));
    } catch (MalformedURLException e) {
      Logger.error(TAG, "Exception:" + e);
      handleResult(new DownloadResult(4, "Exception:" + e));
      return;
    }
    this.redirectCount = 0;
    innerDownload();
  }

  /**
   * Status 200 rewrites the temp file and 206 appends to it. 301/302/303/307 resolve Location and
   * loop. 416 deletes the temp file and gives code 1, and any other status also gives code 1.
   * Exceptions map to code 3 for a missing file or no disk space, 2 for socket and other I/O
   * errors, and 4 for anything else.
   */
  final void innerDownload() {
    HttpURLConnection conn = null;
    Logger.debug(TAG, "innerDownload durl : " + url);
    try {
      // A directory at the temp path would block file creation, so it is removed first.
      if (tempFile.isDirectory()) {
        FileBridge.getInstance().deleteDirectory(tempFile.getAbsolutePath());
      }

      long nread = 0;
      int maxRedirectCount = 4;

      if (tempFile.exists()) {
        nread = tempFile.length();
      } else {
        FileBridge.createFile(tempFile);
      }
      postProgress(nread / (float)totalSize);

      // redirectCount is shared across iterations, so connections happen only at counts 0 through
      // 3.
      while (redirectCount < maxRedirectCount) {
        if (redirectCount == 0) {
          conn = HttpClient.connect(url, userAgent, 45000, 45000);
        } else {
          conn = (HttpURLConnection) url.openConnection();
          conn.setConnectTimeout(45000);
          conn.setReadTimeout(45000);
          // The Range header is added here only on redirected attempts, using the temp file length
          // measured before the loop.
          if (nread > 0) {
            conn.addRequestProperty("Range", "bytes=" + nread + "-");
            Logger.debug(TAG, "continue download " + tempFile + " current bytes is " + nread);
          }
        }
        // Redirects are followed by hand so that each hop is counted and can carry the Range
        // header.
        conn.setInstanceFollowRedirects(false);
        int responseCode = conn.getResponseCode();
        Logger.debug(TAG, "get ResponseCode " + responseCode
            + " content Length" + conn.getContentLength()
            + " mRedirectionCount " + redirectCount);
        switch (responseCode) {
          case HttpURLConnection.HTTP_OK:
            transferData(conn, false);
            return;
          case HttpURLConnection.HTTP_MOVED_PERM:
          case HttpURLConnection.HTTP_MOVED_TEMP:
          case HttpURLConnection.HTTP_SEE_OTHER:
          case 307:
            String location = conn.getHeaderField("Location");
            // A relative Location is resolved against the current URL.
            url = new URL(url, location);
            redirectCount++;
            break;
          case 416:
            Logger.debug(TAG, conn.getResponseMessage() + ", delete temp file.");
            tempFile.delete();
            handleResult(new DownloadResult(1, "http range error"));
            return;
          case HttpURLConnection.HTTP_PARTIAL:
            transferData(conn, true);
            return;
          default:
            handleResult(new DownloadResult(1, "default http response code " + responseCode));
            return;
        }
      }
    } catch (FileNotFoundException fnf) {
      Logger.error(TAG, "Exception:" + fnf);
      handleResult(new DownloadResult(3, "Exception:" + fnf));
    } catch (SocketException se) {
      Logger.error(TAG, "Exception:" + se);
      handleResult(new DownloadResult(2, "Exception:" + se));
    } catch (IOException ioe) {
      Logger.error(TAG, "Exception:" + ioe);

      // An I/O message containing ENOSPC (no space on device) is classed as a file error, code 3,
      // instead of a network error.
      if (!TextUtils.isEmpty(ioe.getMessage()) && ioe.getMessage().contains("ENOSPC")) {
        handleResult(new DownloadResult(3, "Exception:" + ioe));
      } else {
        handleResult(new DownloadResult(2, "Exception:" + ioe));
      }
    } catch (Exception e) {
      Logger.error(TAG, "Exception:" + e);
      handleResult(new DownloadResult(4, "Exception:" + e));
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * Chooses the concrete subclass: DownloadSupportWaitTask for exactly that class, and
   * LinkObserverManager for any other class.
   */
  public static final class Builder {

    BaseDownload target;

    public Builder(Class clazz) {
      if (clazz.equals(DownloadSupportWaitTask.class)) {
        target = new DownloadSupportWaitTask();
      } else {
        target = new LinkObserverManager();
      }
    }

    public final Builder setProgressListener(ProgressListener listener) {
      target.progressListener = listener;
      return this;
    }

    public final Builder setListener(DownloadListener listener) {
      target.listener = listener;
      return this;
    }

    public final Builder setCallback(DownloadCallback callback) {
      target.callback = callback;
      return this;
    }

    public final Builder setUpdateInfo(AppUpdateInfo info) {
      target.updateInfo = info;
      return this;
    }

    public final Builder setForceStop(boolean isForceStop) {
      target.forceStop = isForceStop;
      return this;
    }

    /**
     * Without update info, nothing is derived, so checkPreconditions later fails with "total
     * download is 0". The temp file is looked up by the download URL joined with the file name.
     */
    public final BaseDownload build() {
      if (target.updateInfo != null) {
        target.targetFile = FileBridge.getInstance().getTargetFile(target.updateInfo.filename);
        target.tempFile = FileBridge.getInstance()
            .getTempFile(target.updateInfo.durl + target.updateInfo.filename);
        target.totalSize =
            target.updateInfo.getRealSize() > 0 ? target.updateInfo.getRealSize() : 0;
        target.downloadUrl = target.updateInfo.durl;
        target.installer = BridgeRegistry.getInstance().getInstaller();
      }
      return target;
    }
  }

  /**
   * Receives nread / totalSize on the main thread.
   */
  public interface ProgressListener {

    void onProgressUpdate(float percent);
  }
}

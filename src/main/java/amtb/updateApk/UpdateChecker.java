/*
 * checkUrl must be set before checkForUpdates. A background thread fetches JSON with versionName,
 * url and versionCode, trying POST then GET. It compares versionCode with the installed one and
 * posts the outcome to the handler, which shows either the download dialog or the up-to-date
 * toast. Any failure is only logged, so the user sees nothing.
 */
package amtb.updateApk;

import amtb.utils.HttpUtils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 檢查更新：讀取伺服器上的最新版本，比已安裝的版本新時詢問是否下載，否則提示已是最新版本。
 */
public class UpdateChecker {
    private Context context;
    private String checkUrl;
    /**
     * Created with the object, so it binds to the constructing thread's Looper. Build this class
     * on the main thread so the dialog and toast appear there.
     */
    private Handler handler = new Handler();

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void setCheckUrl(String url) {
        checkUrl = url;
    }

    public void checkForUpdates() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String data = HttpUtils.post(context, checkUrl, null);
                    if (data == null) {
                        data = HttpUtils.get(context, checkUrl, null);
                    }
                    // A failed fetch leaves data null, and parsing throws, which ends in the log.
                    JSONObject json = new JSONObject(data);
                    final String versionName = json.getString("versionName");
                    final String apkUrl = json.getString("url");
                    // The comparison is strictly greater: server 12 against installed 11 opens the
                    // dialog, while an equal or lower code shows the toast.
                    final boolean newer = json.getInt("versionCode")
                            > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Dialogs and toasts need the handler's thread, not this background thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (newer) {
                                showUpdateDialog(versionName, apkUrl);
                            } else {
                                Toast.makeText(context, "目前已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("log_tag", e.toString());
                }
            }
        }.start();
    }

    private void showUpdateDialog(String versionName, final String apkUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("檢查更新");
        builder.setMessage("發現新版本 " + versionName + "，是否下載更新？");
        builder.setPositiveButton("下載", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(apkUrl);
                // The file is named after the URL's last path segment and saved under the app's
                // external Downloads folder. DownloadManager fetches it in the background; nothing
                // here installs it.
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle("下載新版本 " + uri.getLastPathSegment());
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            }
        });
        // A null listener simply dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}

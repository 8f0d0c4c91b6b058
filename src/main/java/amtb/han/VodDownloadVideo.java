/*
 * Shows one button per episode of VodPlay.title in rows of four, lets the user pick episodes, and
 * queues each picked one with the system DownloadManager. Selection lives in isSelect (1 picked, 0
 * not) and count, and every toggle ends in setDownloadBtn, which labels and enables the download
 * button from count. On download, each picked episode first gets a saved download record, then a
 * source URL: either VodDownload.front_url plus a zero-padded number, or a path found through two
 * JSON requests when VodClassify.introduction is nonzero. After queuing, setButtonStatus rebuilds
 * isDownloaded from the saved records and setButtonView lays the grid out again, so saved episodes
 * show as downloaded and disabled. onCreateView must run first, since it sizes the button arrays,
 * picks the media server and builds the grid.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class VodDownloadVideo extends Fragment {

    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    View vod_download_vedio;

    Button btn_download;

    /**
     * Pick flag per episode, indexed by episode number minus one; sized from VodClassify.episode
     * when the fragment object is created.
     */
    int[] isSelect = new int[VodClassify.episode];
    /**
     * Number of picked episodes; setDownloadBtn reads it to set the download button's label and
     * enabled state.
     */
    int count = 0;

    /**
     * Source address of the episode being queued; static, so it is shared by every instance of
     * this class, and initData reads it when building the request.
     */
    private static String url;
    private int length;

    DisplayMetrics mdisplay;
    int mEpisode;

    LinearLayout linearLayout;
    Button btn_select;
    int rowCount;
    Button[] episodeButtons;

    private DownloadManager.Request request;
    private DownloadManager manager;

    /**
     * ID of the latest enqueued download; each enqueue overwrites it, and the receiver queries
     * only this ID.
     */
    private long downloadId;
    private BroadcastReceiver receiver;

    private String Account;
    String episode;

    /**
     * True where a saved record exists for the episode; onCreateView replaces it with an array
     * rounded up to a multiple of four.
     */
    private boolean[] isDownloaded = new boolean[VodClassify.episode];

    /**
     * Parallel arrays filled by setButtonStatus: index i of each refers to the same saved record.
     */
    private int[] status_episode;
    private int[] status_format;
    private String[] status_title;

    /**
     * Record for the episode being queued, kept so a failed path lookup can delete it by ID.
     */
    download downloadRecord;

    Context context;

    /**
     * Media host, with a port for some choices, picked from the "VP" preference in onCreateView.
     */
    String vod_server;
    /**
     * The button text is the 1-based episode number, so button "7" toggles isSelect[6]. Downloaded
     * buttons are disabled by setButtonView and so never reach this listener.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isSelect[Integer.parseInt((String) ((Button) v).getText()) - 1] == 0) {
                isSelect[Integer.parseInt((String) ((Button) v).getText()) - 1] = 1;
                v.setBackground(getResources().getDrawable(R.drawable.select));
                count++;
            } else if (isSelect[Integer.parseInt((String) ((Button) v).getText()) - 1] == 1) {
                isSelect[Integer.parseInt((String) ((Button) v).getText()) - 1] = 0;
                v.setBackground(getResources().getDrawable(R.drawable.white));
                count--;
            }
            setDownloadBtn();
        }
    };

    /**
     * The label text chooses the mode. Only episodes not yet downloaded change, so with 10
     * episodes and 3 downloaded, select-all leaves count at 7.
     */
    private View.OnClickListener mSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            count = 0;
            if (((String) (btn_select.getText())).equals("全選")) {
                for (int i = 0; i < VodClassify.episode; i++) {
                    if (isDownloaded[i] == false) {
                        count++;
                        isSelect[i] = 1;
                        episodeButtons[i].setBackground(getResources().getDrawable(R.drawable.select));
                    }
                }
                // Only provisional: setDownloadBtn at the end sets the enabled state again from
                // count, so with every episode downloaded the button ends up disabled.
                btn_download.setEnabled(true);
                btn_select.setText("取消全選");
            } else if (((String) (btn_select.getText())).equals("取消全選")) {
                for (int i = 0; i < VodClassify.episode; i++) {
                    if (isDownloaded[i] == false) {
                        isSelect[i] = 0;
                        episodeButtons[i].setBackground(getResources().getDrawable(R.drawable.white));
                    }
                }
                count = 0;
                btn_download.setEnabled(false);
                btn_select.setText("全選");
            }
            setDownloadBtn();
        }
    };

    private View.OnClickListener mDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The files go to the external storage, which must be there.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(context, "沒有外部儲存空間，無法下載", Toast.LENGTH_LONG).show();
                return;
            }
            VodPlay.settings = getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);
            Account = VodPlay.settings.getString("ACCOUNT", "");
            // Episodes are handled one at a time; a failed lookup skips only that episode and the
            // loop goes on.
            for (int i = 0; i < VodClassify.episode; i++) {
                if (isSelect[i] == 1) {
                    // Zero-pad the episode number to four digits
                    switch (Integer.toString(i + 1).length()) {
                        case 1:
                            episode = "000" + Integer.toString(i + 1);
                            mEpisode = i + 1;
                            break;
                        case 2:
                            episode = "00" + Integer.toString(i + 1);
                            mEpisode = i + 1;
                            break;
                        case 3:
                            episode = "0" + Integer.toString(i + 1);
                            mEpisode = i + 1;
                            break;
                        case 4:
                            episode = Integer.toString(i + 1);
                            mEpisode = i + 1;
                            break;
                    }
                    // The record is saved before the URL is known; format 4 is what
                    // setButtonStatus looks for when marking an episode downloaded.
                    downloadRecord = new download();
                    downloadRecord.setTitle(VodPlay.title);
                    downloadRecord.setEpisode(mEpisode);
                    downloadRecord.setTitle_episode(VodPlay.title + "第" + mEpisode + "集" + ".mp4");
                    downloadRecord.setPath("file://" + getSDPath() + "/vodapp/download/" + VodPlay.title + "第" + mEpisode + "集" + ".mp4");
                    downloadRecord.setFormat(4);
                    downloadRecord.save();

                    // A nonzero introduction means the media path must be looked up on the server;
                    // otherwise the URL comes straight from front_url.
                    if (VodClassify.introduction != 0) {
                        String pid_cid = "";
                        try {
                            String URL = "http://edu.vodsite.example/android_category/" + VodClassify.introduction;
                            // A null POST response is retried once as GET; a null from both makes
                            // the JSON parse throw, which is caught and logged.
                            String response = HttpUtils.post(context, URL, null);
                            if (response == null) {
                                response = HttpUtils.get(context, URL, null);
                            }
                            JSONArray jsonArray = new JSONArray(response);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonData = jsonArray.getJSONObject(j);
                                // The title is expected to look like "name(menuid)". For "X(12)",
                                // the part before the last "(" is matched against "title" and the
                                // part inside those parentheses against "menuid". The loop does not
                                // stop early, so the last matching entry wins.
                                if (VodPlay.title.substring(0, VodPlay.title.lastIndexOf("(")).equals(jsonData.getString("title")) &&
                                        VodPlay.title.substring(VodPlay.title.lastIndexOf("(") + 1, VodPlay.title.length() - 1).equals(jsonData.getString("menuid"))) {
                                    // pid and cid form the path segment of the next request; with
                                    // no matching entry pid_cid stays empty.
                                    pid_cid = jsonData.getString("pid") + "/" + jsonData.getString("cid");
                                }
                            }
                        } catch (Exception e) {
                            Log.e("log_tag", e.toString());
                        }
                        String media_path = "";
                        try {
                            // Pages hold 50 episodes and start at 1: episode 73 is on page 2.
                            String URL = "http://edu.vodsite.example/android_number/" + pid_cid + "/mp4/" + ((mEpisode - 1) / 50 + 1) + "/asc";
                            String response = HttpUtils.post(context, URL, null);
                            if (response == null) {
                                response = HttpUtils.get(context, URL, null);
                            }
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("media");
                            // This is the position within that page: episode 73 gives (73 - 1) % 50
                            // = 22. If this or any other step throws, the error is logged and
                            // media_path stays empty, and the episode is not queued.
                            JSONObject jsonData = jsonArray.getJSONObject((mEpisode - 1) % 50);
                            media_path = jsonData.getString("mediapath");
                        } catch (Exception e) {
                            Log.e("log_tag", e.toString());
                        }
                        // Built before the empty check, but only used when media_path was found.
                        url = "http://" + vod_server + "/media/mp4/" + media_path;
                        if (media_path.equals("")) {
                            // Nothing to fetch: the record goes and the episode stays selectable.
                            DataSupport.delete(download.class, downloadRecord.getId());
                            Toast.makeText(context, "第" + mEpisode + "集下載失敗", Toast.LENGTH_SHORT).show();
                            isSelect[i] = 0;
                            continue;
                        }
                    } else {
                        // The zero-padded number names the file: episode 7 gives front_url +
                        // "0007.mp4".
                        url = VodDownload.front_url + episode + ".mp4";
                    }
                    // Must follow the url assignment, since initData builds the request from url.
                    initData();
                    // Relative to the public external storage directory, so the file lands where
                    // the record's path points.
                    request.setDestinationInExternalPublicDir("/vodapp/download/", VodPlay.title + "第" + mEpisode + "集" + ".mp4");
                    downloadId = manager.enqueue(request);
                    // Clearing the flag keeps the episode from being picked again by a later
                    // press.
                    isSelect[i] = 0;
                }
            }
            // Refresh: setButtonStatus picks up the records just saved, setButtonView redraws
            // queued episodes as downloaded, and count goes back to zero.
            btn_download.setEnabled(false);
            setButtonStatus();
            setButtonView();
            count = 0;
            setDownloadBtn();

        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container.
        vod_download_vedio = inflater.inflate(R.layout.vod_download_video, container, false);
        context = getActivity().getApplicationContext();

        // Buttons and isDownloaded are rounded up to a multiple of 4 so that setButtonView can fill
        // every row of four. For 10 episodes that gives 12, and the last two are hidden.
        if (VodClassify.episode % 4 == 0) {
            episodeButtons = new Button[VodClassify.episode];
            isDownloaded = new boolean[VodClassify.episode];
            for (int i = 0; i < VodClassify.episode; i++) {
                episodeButtons[i] = new Button(context);
            }
        } else {
            episodeButtons = new Button[(VodClassify.episode / 4 + 1) * 4];
            isDownloaded = new boolean[(VodClassify.episode / 4 + 1) * 4];
            for (int i = 0; i < (VodClassify.episode / 4 + 1) * 4; i++) {
                episodeButtons[i] = new Button(context);
            }
        }

        SettingVod.settings = getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // Empty or missing "VP" uses the first host; values 0 to 6 pick a host, and any other
        // number leaves vod_server unset.
        if (SettingVod.settings.getString("VP", "").equals("")) {
            vod_server = "tw2.vodsite.example";
        } else {
            switch (Integer.parseInt(SettingVod.settings.getString("VP", ""))) {
                case 0:
                    vod_server = "tw2.vodsite.example";
                    break;
                case 1:
                    vod_server = "tw3.vodsite.example";
                    break;
                case 2:
                    vod_server = "bj2.vodmirror.example:81";
                    break;
                case 3:
                    vod_server = "bj3.vodmirror.example:81";
                    break;
                case 4:
                    vod_server = "de1.vodsite.example";
                    break;
                case 5:
                    vod_server = "hk1.vodsite.example";
                    break;
                case 6:
                    vod_server = "vodbucket.s3.storage.example";
                    break;
            }
        }

        getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        linearLayout = (LinearLayout) vod_download_vedio.findViewById(R.id.mLinearlayout);
        btn_select = (Button) vod_download_vedio.findViewById(R.id.btn_select);
        btn_download = (Button) vod_download_vedio.findViewById(R.id.btn_download);

        // Disabled until at least one episode is picked.
        btn_download.setEnabled(false);
        btn_select.setOnClickListener(mSelectListener);
        btn_download.setOnClickListener(mDownloadListener);
        btn_select.setText("全選");

        // Physical screen size in inches, pixels over dots per inch: 1080 px at 400 dpi gives 2.7.
        float h = metrics.heightPixels / metrics.ydpi;
        float w = metrics.widthPixels / metrics.xdpi;
        ScreenSize s = new ScreenSize();
        s.setHeight(h);
        s.setWidth(w);
        btn_download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        btn_select.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        // Each takes half the screen width so the two buttons share one row.
        btn_select.setWidth(metrics.widthPixels / 2);
        btn_download.setWidth(metrics.widthPixels / 2);
        // Runs before setButtonView so the grid is drawn with the downloaded state already known.
        setButtonStatus();

        // Rows of four, rounded up: 10 episodes give 3 rows.
        if (VodClassify.episode % 4 == 0)
            rowCount = VodClassify.episode / 4;
        else
            rowCount = VodClassify.episode / 4 + 1;
        setButtonView();
        return vod_download_vedio;
    }

    /**
     * Builds one horizontal row per four buttons; the button at row f, column c is
     * episodeButtons[f * 4 + c].
     */
    private void setButtonView() {
        for (int f = 0; f < rowCount; f++) {
            LinearLayout linearLayout1 = new LinearLayout(context);
            for (int c = 0; c < 4; c++) {
                // A view can have only one parent, and adding one that is still attached throws,
                // so each button leaves its old row first.
                if (episodeButtons[f * 4 + c].getParent() != null)
                    ((ViewGroup) episodeButtons[f * 4 + c].getParent()).removeView(episodeButtons[f * 4 + c]);
                // Downloaded episodes get a grey style and are disabled so they cannot be picked.
                if (isDownloaded[f * 4 + c] == true) {
                    episodeButtons[f * 4 + c].setBackground(getResources().getDrawable(R.drawable.is_downloaded));
                    episodeButtons[f * 4 + c].setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
                    episodeButtons[f * 4 + c].setEnabled(false);
                } else {
                    episodeButtons[f * 4 + c].setBackground(getResources().getDrawable(R.drawable.white));
                    episodeButtons[f * 4 + c].setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                }
                // This 1-based label is what mButtonClickListener parses back into an index.
                episodeButtons[f * 4 + c].setText(Integer.toString((f * 4 + c) + 1));
                episodeButtons[f * 4 + c].setGravity(Gravity.CENTER);
                episodeButtons[f * 4 + c].setOnClickListener(mButtonClickListener);

                mdisplay = getActivity().getResources().getDisplayMetrics();
                float h = mdisplay.heightPixels / mdisplay.ydpi;
                float w = mdisplay.widthPixels / mdisplay.xdpi;
                ScreenSize s = new ScreenSize();
                s.setHeight(h);
                s.setWidth(w);
                episodeButtons[f * 4 + c].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, (int) (0.1666666666666666666666 * mdisplay.widthPixels), 1.0f);
                params.setMargins(15, 15, 15, 15);
                episodeButtons[f * 4 + c].setLayoutParams(params);
                // Padding buttons are INVISIBLE, not GONE, so they still take space and the last
                // row keeps the same column widths.
                if (f * 4 + c >= VodClassify.episode)
                    episodeButtons[f * 4 + c].setVisibility(View.INVISIBLE);
                linearLayout1.addView(episodeButtons[f * 4 + c]);
            }
            linearLayout.addView(linearLayout1);
        }

        // Marks the episode now playing, whose number is 1-based: disabled with its own background
        // if downloaded, otherwise given a blue border.
        if (VodPlayChooseVideo.isVideoPlaying && isDownloaded[VodPlayChooseVideo.mEpisode - 1]) {
            episodeButtons[VodPlayChooseVideo.mEpisode - 1].setBackground(getResources().getDrawable(R.drawable.playing_is_download));
            episodeButtons[VodPlayChooseVideo.mEpisode - 1].setEnabled(false);
        } else if (VodPlayChooseVideo.isVideoPlaying) {
            episodeButtons[VodPlayChooseVideo.mEpisode - 1].setBackground(getResources().getDrawable(R.drawable.blue_border));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver last registered by initData so it does not outlive the fragment.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
    }

    /**
     * Registers a completion receiver for the next enqueue and builds the request from the current
     * url.
     */
    private void initData() {
        // One receiver at a time: the last request's goes before the next is registered.
        if (receiver != null) getActivity().unregisterReceiver(receiver);

        manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // On each completion broadcast, queries the status of downloadId; an empty cursor means no
        // download has that ID.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = manager.query(query);
                    if (c.moveToNext()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        }
                    }
                }
            }
        };
        getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Uses url as it is at this call, which is why the download loop sets url before calling
        // here.
        request = new DownloadManager.Request(Uri.parse(url));
    }

    /**
     * Returns the external storage root as a string; the download listener checks for mounted
     * storage before it calls this.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);// 判斷sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 獲取根目錄
        }
        return sdDir.toString();
    }

    /**
     * Rebuilds isDownloaded from the saved records. An episode counts as downloaded only when the
     * title matches the current one and the format is 4. Stored episode numbers must lie within
     * the isDownloaded array.
     */
    private void setButtonStatus() {
        // Arrays are sized by the record count, then filled from the full list in the same order.
        length = DataSupport.count(download.class);
        status_episode = new int[length];
        status_format = new int[length];
        status_title = new String[length];
        List<download> newList = DataSupport.findAll(download.class);
        for (int i = 0; i < length; i++) {
            // Each field is read through a fresh lookup by the record's ID.
            status_title[i] = DataSupport.find(download.class, newList.get(i).getId()).getTitle();
            status_episode[i] = DataSupport.find(download.class, newList.get(i).getId()).getEpisode();
            status_format[i] = DataSupport.find(download.class, newList.get(i).getId()).getFormat();
        }
        // Only the first VodClassify.episode entries are cleared; padding entries are never set
        // and stay false.
        for (int i = 0; i < VodClassify.episode; i++) {
            isDownloaded[i] = false;
        }
        for (int i = 0; i < length; i++) {
            if (VodPlay.title.equals(status_title[i]) && status_format[i] == 4) {
                isDownloaded[status_episode[i] - 1] = true;
            }
        }
    }

    /**
     * With count 3 the button reads "確定下載(3)" and is enabled; with zero it reads "下載" and is
     * disabled.
     */
    private void setDownloadBtn() {
        if (count > 0) {
            btn_download.setEnabled(true);
            btn_download.setBackground(getResources().getDrawable(R.drawable.custom_button_selected));
            btn_download.setText("確定下載(" + count + ")");
            btn_download.setTextColor(Color.WHITE);
        } else if (count == 0) {
            btn_download.setEnabled(false);
            btn_download.setBackground(getResources().getDrawable(R.drawable.custom_button));
            btn_download.setText("下載");
            btn_download.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
        }
    }
}

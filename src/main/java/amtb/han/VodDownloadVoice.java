/*
 * Shows a grid of episode buttons for the current title, four per row, and downloads the selected
 * episodes' audio through the system DownloadManager. Before each request is queued, a LitePal
 * download record with format 3 is saved. setButtonStatus rebuilds isDownloaded from those
 * records, and setButtonView then draws each button from it, so the two must run in that order.
 * The listeners share isSelect and count, and setDownloadBtn reads count to enable and label the
 * download button. For each selected episode the URL comes either from two server lookups or from
 * VodDownload.front_url, and initData turns it into a request.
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
import android.view.Display;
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

/**
 * Relies on static state held elsewhere: VodClassify.episode for the episode total, VodPlay.title
 * for the title, and the playing episode number from VodPlayChooseVideo.
 */
public class VodDownloadVoice extends Fragment
{
    View vod_download_voice;
    String vod_server;
    /**
     * Padded up to a multiple of four so that every row holds four buttons; the extra slots are
     * hidden in setButtonView.
     */
    Button[] episodeButtons;
    /**
     * Number of four-button rows, equal to the padded button count divided by four.
     */
    int rowCount;
    /**
     * Sized from VodClassify.episode when the fragment is constructed; each slot is 1 when that
     * episode is selected and 0 otherwise, indexed by episode number minus one.
     */
    int[] isSelect = new int[VodClassify.episode];
    Button btn_select;
    Button btn_download;
    /**
     * Number of currently selected episodes; setDownloadBtn reads it to enable and label the
     * download button.
     */
    int count = 0;

    /**
     * Four-digit zero-padded episode number used to build the front_url file name.
     */
    String episode;

    DisplayMetrics mdisplay;

    /**
     * One-based number of the episode currently being processed in the download loop.
     */
    int mEpisode;

    download downloadRecord;

    /**
     * Written by the download loop for each episode and read by initData when it builds the
     * request.
     */
    private static String url;//音訊網路路徑

    Context context;//取代getApplicationContext();

    private boolean[] isDownloaded;//記錄同一個影片是否已經下載過，true:已下載，false:沒有下載
    /**
     * Parallel arrays filled by setButtonStatus, one entry per stored download record.
     */
    private int[] statusEpisode;
    private int[] statusFormat;
    private String[] statusTitle;

    LinearLayout linearLayout;//介面

    private DownloadManager manager;
    private DownloadManager.Request request;
    /**
     * Holds the id of the most recently enqueued request; the completion receiver queries by this
     * id.
     */
    private long downloadId;

    private BroadcastReceiver receiver;

    private String Account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        vod_download_voice = inflater.inflate(R.layout.vod_download_voice, container, false);
        // The application context is used to create the buttons and layouts and to show toasts.
        context = getActivity().getApplicationContext();

        //依據總集數評斷按鈕要開及boolean要開多大
        if (VodClassify.episode%4 == 0)
        {
            // With a multiple of four, the arrays match the episode count exactly.
            episodeButtons = new Button[VodClassify.episode];
            isDownloaded = new boolean[VodClassify.episode];
            for (int i = 0; i < VodClassify.episode; i++)
                episodeButtons[i] = new Button(context);
        }
        else
        {
            // Otherwise the size rounds up to the next multiple of four: for 10 episodes,
            // (10/4+1)*4 = 12 slots, and the last two are hidden later.
            episodeButtons = new Button[(VodClassify.episode/4+1)*4];
            isDownloaded = new boolean[(VodClassify.episode/4+1)*4];
            for (int i = 0; i < (VodClassify.episode/4+1)*4; i++)
                episodeButtons[i] = new Button(context);
        }

        SettingVod.settings = getActivity().getSharedPreferences("DATA",
                getActivity().MODE_PRIVATE);
        // A missing or empty "VP" preference falls back to the default host.
        if(SettingVod.settings.getString("VP", "").equals(""))
            vod_server = "media.vod.example";
        else
        {
            // A value that is not numeric makes parseInt throw, and a number outside 0 to 6
            // matches no case, so vod_server keeps its previous value.
            switch (Integer.parseInt(SettingVod.settings.getString("VP", "")))
            {
                case 0:
                    vod_server = "media.vod.example";
                    break;
                case 1:
                    vod_server = "media.vod.example";
                    break;
                case 2:
                    vod_server = "bj2.vod.example:81";
                    break;
                case 3:
                    vod_server = "bj3.vod.example:81";
                    break;
                case 4:
                    vod_server = "de1.vod.example";
                    break;
                case 5:
                    vod_server = "hk1.vod.example";
                    break;
                case 6:
                    vod_server = "media.vod.example";
                    break;
            }
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        linearLayout = (LinearLayout) vod_download_voice.findViewById(R.id.mLinearlayout);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        btn_select = (Button) vod_download_voice.findViewById(R.id.btn_select);
        btn_download = (Button) vod_download_voice.findViewById(R.id.btn_download);

        btn_select.setText("全選");

        // Pixel counts divided by dots per inch give the screen size in inches.
        float screenHeight = metrics.heightPixels / metrics.ydpi;
        float screenWidth = metrics.widthPixels / metrics.xdpi;

        ScreenSize screenSize = new ScreenSize();
        screenSize.setHeight(screenHeight);
        screenSize.setWidth(screenWidth);

        btn_download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        btn_select.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

        // Download stays disabled until at least one episode is selected.
        btn_download.setEnabled(false);
        btn_select.setOnClickListener(mSelectListener);
        btn_download.setOnClickListener(mDownloadListener);

        // The two action buttons each take half of the screen width in pixels.
        btn_select.setWidth(metrics.widthPixels/2);
        btn_download.setWidth(metrics.widthPixels/2);

        // Must run before setButtonView, which reads isDownloaded to style and disable buttons.
        setButtonStatus();//設定按鈕狀態

        // Same rounding as the array size: 10 episodes give 3 rows.
        if (VodClassify.episode%4 == 0)
            rowCount = VodClassify.episode/4;
        else
            rowCount = VodClassify.episode/4 + 1;

        setButtonView();//設定按鈕字

        return vod_download_voice;
    }

    /**
     * Builds one horizontal LinearLayout per row, places four buttons in it, and appends the row
     * to the container.
     */
    private void setButtonView()
    {
        for (int i = 0; i < rowCount; i++)
        {
            LinearLayout linearLayout1 = new LinearLayout(context);
            for (int j = 0; j < 4; j++)
            {
                // Buttons are reused across calls, so each is detached from its old row first;
                // Android refuses to add a view that already has a parent.
                if (episodeButtons[j+i*4].getParent() != null)
                    ((ViewGroup)episodeButtons[j+i*4].getParent()).removeView(episodeButtons[j+i*4]);
                //isDownloaded設定判斷及顯示
                if (isDownloaded[j+i*4])
                {
                    // An episode already downloaded gets the downloaded background and is disabled
                    // so it cannot be selected again.
                    episodeButtons[j+i*4].setBackground(getResources().
                            getDrawable(R.drawable.is_downloaded));
                    episodeButtons[j+i*4].setEnabled(false);
                    episodeButtons[j+i*4].setTextColor(getResources().getColor(R.color.
                            unClickedButtonTextColor));
                }
                else
                {
                    episodeButtons[j+i*4].setBackground(getResources().
                            getDrawable(R.drawable.white));
                    episodeButtons[j+i*4].setTextColor(getResources().getColor(R.color.
                            titleAndSubtitleTextColor));
                }
                // The label is the one-based episode number; the click listener parses it back to
                // find the isSelect index.
                episodeButtons[j+i*4].setText(Integer.toString(j+i*4+1));
                episodeButtons[j+i*4].setGravity(Gravity.CENTER);
                episodeButtons[j+i*4].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                episodeButtons[j+i*4].setOnClickListener(mButtonClickListener);
                mdisplay = getActivity().getResources().getDisplayMetrics();
                float screenHeight = mdisplay.heightPixels / mdisplay.ydpi;
                float screenWidth = mdisplay.widthPixels / mdisplay.xdpi;
                ScreenSize screenSize = new ScreenSize();
                screenSize.setHeight(screenHeight);
                screenSize.setWidth(screenWidth);
                // Height is one sixth of the screen width in pixels, and weight 1 makes the four
                // buttons share the row width evenly.
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams
                        (
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                (int) ((0.1666666666666667)*mdisplay.widthPixels),
                                1.0f);
                para.setMargins(15, 15, 15, 15);
                episodeButtons[j+i*4].setLayoutParams(para);
                // Padding slots past the real episode count are hidden but still take up space,
                // which keeps the last row aligned.
                if (j+i*4 >= VodClassify.episode)
                    episodeButtons[j+i*4].setVisibility(View.INVISIBLE);
                linearLayout1.addView(episodeButtons[j+i*4]);
            }
            linearLayout.addView(linearLayout1);
        }

        // When audio is playing, the playing episode is highlighted; the stored number is
        // one-based, so one is subtracted for the index.
        if (VodPlayChooseVoice.isVoicePlaying &&
                isDownloaded[VodPlayChooseVideo.mEpisode-1])

        {
            episodeButtons[VodPlayChooseVideo.mEpisode-1].setBackground(getResources().
                    getDrawable(R.drawable.playing_is_download));
            episodeButtons[VodPlayChooseVideo.mEpisode-1].setEnabled(false);
        }
        else if (VodPlayChooseVoice.isVoicePlaying)
        {
            episodeButtons[VodPlayChooseVideo.mEpisode-1].setBackground(getResources().
                    getDrawable(R.drawable.blue_border));
        }
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Toggles the clicked episode: a button labelled "5" maps to isSelect[4], flipping 0
            // to 1 raises count, and 1 to 0 lowers it.
            if (isSelect[Integer.parseInt((String) (((Button)v).getText()))-1] == 0)
            {
                isSelect[Integer.parseInt((String) (((Button)v).getText()))-1] = 1;//選中的設為1
                v.setBackground(getResources().getDrawable(R.drawable.select));
                count++;
            }
            else if ((isSelect[Integer.parseInt((String) (((Button)v).getText()))-1] == 1))
            {
                isSelect[Integer.parseInt((String) (((Button)v).getText()))-1] = 0;//取消選取設為0
                v.setBackground(getResources().getDrawable(R.drawable.white));
                count--;
            }

            // Refreshes the download button after count changes.
            setDownloadBtn();//設定下載按鈕的狀態
        }
    };

    private View.OnClickListener mSelectListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // count is rebuilt from scratch so that it matches only the episodes selected by this
            // action.
            count = 0;
            if (((String) btn_select.getText()).equals("全選"))
            {
                // Only episodes not yet downloaded are selected: with 10 episodes of which 3 are
                // downloaded, count ends at 7.
                for (int i = 0; i < VodClassify.episode; i++)
                {
                    if (!isDownloaded[i])
                    {
                        count++;
                        isSelect[i] = 1;//全選
                        episodeButtons[i].setBackground(getResources().
                                getDrawable(R.drawable.select));
                    }
                }

                // The button label doubles as the toggle state, switching between select-all and
                // cancel.
                btn_download.setEnabled(true);
                btn_select.setText("取消全選");
            }
            else if (((String) btn_select.getText()).equals("取消全選"))
            {
                for (int i = 0; i < VodClassify.episode; i++)
                {
                    if (!isDownloaded[i])
                    {
                        isSelect[i] = 0;//不選
                        episodeButtons[i].setBackground(getResources().
                                getDrawable(R.drawable.white));
                    }
                }

                // Clears the selection for every episode that is not downloaded and returns count
                // to zero.
                count = 0;
                btn_download.setEnabled(false);
                btn_select.setText("全選");
            }

            setDownloadBtn();//設定下載按鈕的狀態
        }
    };

    private View.OnClickListener mDownloadListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The files go to the external storage, which must be there.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                Toast.makeText(context, "沒有外部儲存空間，無法下載", Toast.LENGTH_LONG).show();
                return;
            }
            //設定sharedPref
            VodPlay.settings = getActivity().getSharedPreferences("DATA",
                    getActivity().MODE_PRIVATE);
            Account = VodPlay.settings.getString("ACCOUNT", "");

            for (int i = 0; i < VodClassify.episode; i++)
            {
                if (isSelect[i] == 1)
                {
                    // Pads the one-based number to four digits: episode 7 becomes "0007" and
                    // episode 42 becomes "0042".
                    switch (Integer.toString(i+1).length())
                    {
                        case 1:
                            episode = "000" + Integer.toString(i+1);
                            mEpisode = i+1;
                            break;
                        case 2:
                            episode = "00" + Integer.toString(i+1);
                            mEpisode = i+1;
                            break;
                        case 3:
                            episode = "0" + Integer.toString(i+1);
                            mEpisode = i+1;
                            break;
                        case 4:
                            episode = Integer.toString(i+1);
                            mEpisode = i+1;
                            break;
                    }

                    // The record is saved before the request is queued, so the next
                    // setButtonStatus marks this episode as downloaded.
                    downloadRecord = new download();
                    downloadRecord.setTitle(VodPlay.title);
                    downloadRecord.setEpisode(mEpisode);
                    // This name matches the file name given to setDestinationInExternalPublicDir
                    // below.
                    downloadRecord.setTitle_episode(VodPlay.title+"第"+mEpisode+"集"+".mp3");
                    downloadRecord.setPath("file://" + getSDPath() + "/vodapp/download/" + VodPlay.title +
                            "第" + mEpisode + "集" + ".mp3");
                    // Format 3 is the value setButtonStatus matches on when marking episodes as
                    // downloaded.
                    downloadRecord.setFormat(3);//format 3-->audio
                    downloadRecord.save();

                    //有介紹分類時由伺服器查詢媒體路徑
                    if (VodClassify.introduction != 0)
                    {
                        // Both values start empty, so a failed lookup in either try block leaves
                        // media_path empty and triggers the failure branch below.
                        String pid_cid = "", media_path = "";
                        try
                        {
                            String URL = "http://edu.vod.example/android_category/" +
                                    VodClassify.introduction;
                            // A POST is tried first; a null response falls back to a GET on the
                            // same URL.
                            String respStr = HttpUtils.post(context , URL, null);
                            if (respStr == null)
                                respStr = HttpUtils.get(context , URL, null);
                            JSONArray jsonArray = new JSONArray(respStr);
                            for (int j = 0; j < jsonArray.length(); j++)
                            {
                                JSONObject jsonData = jsonArray.getJSONObject(j);
                                // The title is expected as "name(menuid)": for "X(12)" the part
                                // before the last "(" must equal title and "12" must equal
                                // menuid. A title without "(" makes substring throw, the catch
                                // logs it, and pid_cid stays empty.
                                if (VodPlay.title.substring(0, VodPlay.title.lastIndexOf("(")).equals
                                        (jsonData.getString("title")) &&
                                        VodPlay.title.substring(VodPlay.title.lastIndexOf("(")+1, VodPlay.title.length()-1).
                                                equals(jsonData.getString("menuid")))
                                    pid_cid = jsonData.getString("pid") + "/" + jsonData.
                                            getString("cid");
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("log_tag", e.toString());
                        }
                        try
                        {
                            // Pages hold 50 episodes and start at 1: episode 73 asks for "2/".
                            String URL = "http://edu.vod.example/android_number/" + pid_cid +
                                    "/mp3/" + ((mEpisode - 1) / 50 + 1) +
                                    "/" + "asc";
                            String respStr = HttpUtils.post(context, URL, null);
                            if (respStr == null)
                                respStr = HttpUtils.get(context, URL, null);

                            JSONObject jsonData = new JSONObject(respStr);
                            JSONArray jsonArray = jsonData.getJSONArray("media");
                            // Within the page the item index is (mEpisode - 1) % 50; for episode
                            // 73 that is 22.
                            jsonData = jsonArray.getJSONObject((mEpisode - 1) % 50);
                            // The mediapath of that item is appended to the chosen server's mp3
                            // path.
                            media_path = jsonData.getString("mediapath");
                        }
                        catch (Exception e)
                        {
                            Log.e("log_tag", e.toString());
                        }
                        // The URL is built before the emptiness check and is used only if
                        // media_path is set.
                        url = "http://" + vod_server + "/media/mp3/" +
                                media_path;
                        if (media_path.equals(""))
                        {
                            // Nothing to fetch: the record goes and the episode stays selectable.
                            DataSupport.delete(download.class, downloadRecord.getId());
                            Toast.makeText(context, "第" + mEpisode + "集下載失敗", Toast.LENGTH_SHORT).show();
                            // Deselecting here keeps this episode from being retried on the next
                            // click without the user choosing it again.
                            isSelect[i] = 0;
                            continue;
                        }
                    }
                    else
                        url = VodDownload.front_url + episode + ".mp3";

                    // Must follow the url assignment, because initData builds the Request from
                    // url.
                    initData();
                    request.setDestinationInExternalPublicDir("/vodapp/download/",
                            VodPlay.title+"第"+mEpisode+"集"+".mp3");

                    // The returned id replaces any earlier one, and the receiver queries by it.
                    downloadId = manager.enqueue(request);
                    // Cleared once the request is queued, so the same episode is not queued again.
                    isSelect[i] = 0;
                }
            }

            // After the loop the saved records are read again, the grid is redrawn, and the
            // selection count returns to zero.
            btn_download.setEnabled(false);
            setButtonStatus();
            setButtonView();
            count = 0;
            setDownloadBtn();
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the receiver still registered by the last initData call, if any.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
    }

    //初始化DownloadManager
    private void initData()
    {
        // One receiver at a time: the last request's goes before the next is registered.
        if (receiver != null) getActivity().unregisterReceiver(receiver);

        //獲取系統的下載管理器
        manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        //註冊廣播器接收下載完成的廣播
        receiver = new BroadcastReceiver()
        {
            // Runs on every download-complete broadcast, whichever download finished.
            @Override
            public void onReceive(Context context, Intent intent)
            {
                //獲取action
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
                {
                    //查詢下載狀態
                    DownloadManager.Query query = new DownloadManager.Query().
                            setFilterById(downloadId);
                    // Filters by the downloadId current when the broadcast arrives, which is the
                    // most recently enqueued id.
                    Cursor c = manager.query(query);
                    if (c.moveToFirst())
                    {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // Reads the local URI only when the stored status is STATUS_SUCCESSFUL.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex))
                            c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    }
                }
            }
        };

        // Limits the receiver to download-complete broadcasts.
        getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //建立download request
        request = new DownloadManager.Request(Uri.parse(url));
    }

    /**
     * Returns the root of external storage as a string; sdDir is set only when storage is mounted,
     * and the download listener checks this before calling.
     */
    public String getSDPath() //取得SD卡路徑
    {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED);   //判斷sd卡是否存在
        if (sdCardExist)
            sdDir = Environment.getExternalStorageDirectory();   //獲取根目錄
        return sdDir.toString();
    }

    //長度
    private int length;//資料表長度

    //設定按鈕狀態
    private void setButtonStatus()
    {
        //取得資料表長度
        length = DataSupport.count(download.class);

        //把格式、集數、名字存進新建的陣列
        statusEpisode = new int[length];
        // All three arrays have the same length as the record table, so index i refers to the same
        // record in each.
        statusFormat = new int[length];
        statusTitle = new String[length];

        //以findAll查詢所有資料放到List裡面
        List<download> newList = DataSupport.findAll(download.class);
        // Each record is fetched again by the id from findAll to read its title, episode and
        // format.
        for (int i = 0; i < length; i++)
        {
            //取得一筆資料
            statusTitle[i] = DataSupport.find(download.class, newList.get(i).getId()).getTitle();
            statusEpisode[i] = DataSupport.find(download.class, newList.get(i).getId()).getEpisode();
            statusFormat[i] = DataSupport.find(download.class, newList.get(i).getId()).getFormat();
        }

        // Resets every flag first, so a deleted record no longer marks its episode.
        for (int k = 0; k < VodClassify.episode; k++)
        {
            isDownloaded[k] = false;
        }
        //設定按鈕
        for (int i = 0; i < length; i++)
        {
            // A record counts only if its title matches and its format is 3; a record for episode
            // 5 sets isDownloaded[4].
            if (VodPlay.title.equals(statusTitle[i]) && statusFormat[i] == 3)
                isDownloaded[statusEpisode[i]-1] = true;
        }
    }

    //設定下載按鈕狀態
    private void setDownloadBtn()
    {
        // With any selection the button is enabled and shows the count, such as "確定下載(3)" for
        // three episodes.
        if (count > 0)
        {
            btn_download.setEnabled(true);
            btn_download.setBackground(getResources().
                    getDrawable(R.drawable.custom_button_selected));
            btn_download.setText("確定下載(" + count + ")");//顯示選取的數量
            btn_download.setTextColor(Color.WHITE);
        }
        else if (count == 0)
        {
            // With nothing selected it returns to the disabled, plain "下載" state.
            btn_download.setEnabled(false);
            btn_download.setBackground(getResources().
                    getDrawable(R.drawable.custom_button));
            btn_download.setText("下載");
            btn_download.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
        }
    }
}

/*
 * Runs the playback screen: it picks the media URL and title from whichever source flag is raised
 * when the screen opens, plays that URL in a UniversalVideoView, and shows two tabs (episode
 * choice and synopsis) as fragments under a sliding cursor bar. It reads and resets static flags
 * and arrays held by other classes, so the flags raised before launch decide the branch onCreate
 * takes, and they are lowered once it has used them. On creation it updates a shared per-title
 * play count and sets the like star from web-service replies. On pause it writes the watch
 * position to the account's play record and, for a liked title, to the liked item. The video area
 * is sized once after layout and swapped with a full-screen layout through the onScaleChange
 * callback.
 */
package amtb.han;

import amtb.button_animation.LikeButtonView;
import amtb.mediaplayer.UniversalMediaController;
import amtb.mediaplayer.UniversalVideoView;
import amtb.utils.HttpUtils;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *Activity class to handle VideoView control
 */

public class VodPlay extends AppCompatActivity implements UniversalVideoView.VideoViewCallback {
    /**
     * URL being played, chosen in onCreate. setVideoAreaSize passes it to the player, share sends
     * it as an extra, and the record requests include it. It is static so the static
     * setVideoAreaSize can read it.
     */
    public static String VIDEO_URL;
    /**
     * Watch position parsed from the chosen entry of the play-record arrays when the screen opens
     * from a record.
     */
    public static int record_position = 0;
    public static int like_position = 0;
    /**
     * Static so the static setVideoAreaSize can set its path. It is bound in initView, so it is
     * null until an onCreate has run.
     */
    public static UniversalVideoView mVideoView;
    /**
     * Preferences file named by data. It is reopened before each use so the account read is
     * current.
     */
    public static SharedPreferences settings;
    /**
     * Height of the video area in the normal layout. setVideoAreaSize computes it and
     * onScaleChange reuses it to restore that height after full screen.
     */
    public static int cachedHeight;

    public static String media;
    /**
     * Title used to match server rows in RecordPlay, setLikeButton, setRecord and onPause. The
     * liked, home, topic and search paths in onCreate keep whatever value is already held here.
     */
    public static String title;
    private static final String TAG = "test";
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    /**
     * Last playback position taken in onPause and kept across recreation under SEEK_POSITION_KEY.
     * It is sent as position, and divided by 1000 as time, so 95500 gives a time of 95.
     */
    public static int mSeekPosition;

    /**
     * Static for setVideoAreaSize. Its height switches between cachedHeight and match-parent in
     * onScaleChange.
     */
    static View mVideoLayout;
    View mBottomLayout;
    UniversalMediaController mMediaController;
    private ImageButton ibDownload;
    private ImageButton ibShare;
    private int mPosition;
    TextView barText;
    TextView tv_choose;
    TextView tv_synopsis;
    DisplayMetrics  display;
    VodPlayChoose vodPlayChoose;
    VodPlaySynopsis vodPlaySynopsis;
    Toolbar toolbar;
    LikeButtonView likeButtonView;

    Context context;
    private FragmentManager fragmentManager;

    /**
     * Raised in onPause and never lowered in this class.
     */
    public static boolean hide = false;
    public static final String data = "DATA";
    private String Account;

    /**
     * Server id of this account's liked-title row. setLikeButton sets it and onPause refreshes it,
     * and if no row matches it keeps its previous value.
     */
    private int like_parent_id;
    /**
     * Whether the last play-record query found the current title. RecordPlay and setRecord both
     * write it, and a reply with no rows leaves the earlier value.
     */
    private boolean haveData;
    /**
     * Play count of the matching title, incremented before the update request is sent.
     */
    private int haveDataCount;
    /**
     * Whether this account has a liked-title row whose title equals title.
     */
    private boolean haveLike;

    /**
     * Last state reported by onScaleChange, read by onBackPressed.
     */
    private boolean isFullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vod_play);
        context = this;
        // The order matters here. initView binds mVideoView, tv_choose, tv_synopsis and
        // fragmentManager, and InitTextBar binds barText. setTabSelection(0) uses all of them, so
        // calling it earlier would hit null references.
        initView();
        InitTextBar();
        setTabSelection(0);

        // Sources are checked in order: play record, liked list, classify/home/topic/search, then
        // anything not downloaded. Only the first raised flag picks the values, and a downloaded
        // launch sets neither URL nor title here.
        if (IndividualRecord.Record) {
            Intent intent = getIntent();
            // The position extra indexes parallel arrays of strings. Numeric entries go through
            // parseInt, so a non-numeric entry throws NumberFormatException.
            mPosition = intent.getExtras().getInt("position");
            VIDEO_URL = IndividualRecord.record_url[mPosition];
            VodClassify.episode = Integer.parseInt(IndividualRecord.record_totalepisode[mPosition]);
            record_position = Integer.parseInt(IndividualRecord.record_position[mPosition]);
            VodClassify.value = IndividualRecord.record_title[mPosition];
            setTitle(IndividualRecord.record_title[mPosition]);
            title = IndividualRecord.record_title[mPosition];
            VodPlayChooseVideo.mEpisode = Integer.parseInt(IndividualRecord.record_episode[mPosition]);
            // Tests whether the last character is "4". Both branches run the same switch, so the
            // suffix does not change the result.
            if (VIDEO_URL.substring((VIDEO_URL.length() - 1),
                    (VIDEO_URL.length())).equals("4")) {
                // Characters 7 to 9 of the URL select the case. Every listed code sets media to
                // the text starting 11 characters after the start of "/media/", that marker's 7
                // characters plus 4 more. For example, if "/media/" begins at index 20, media runs
                // from index 31 to the end. An unlisted code leaves media unchanged, and a URL
                // shorter than 10 characters throws StringIndexOutOfBoundsException.
                switch (VIDEO_URL.substring(7, 10)) {
                    case "de1":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "bj2":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "bj3":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "hwa":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "tw2":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "tw3":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "hk1":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                }
            } else {
                // Same extraction as the branch above.
                switch (VIDEO_URL.substring(7, 10)) {
                    case "de1":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "bj2":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "bj3":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "hwa":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "tw2":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "tw3":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                    case "hk1":
                        VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                VIDEO_URL.length());
                        break;
                }
            }
        } else if (IndividualLike.isLiked) {
            // Liked path: the URL and title are whatever the static fields already hold, so only
            // the window title is set.
            setTitle(title);
        } else if (VodClassify.isClassify || IndexHome.isFive || SpecialTopic.isSpecial || SearchResult.isSearch) {
            if (VodClassify.isClassify) {
                // With episode 0 the classify path sets nothing, leaving URL and title as they
                // were.
                if (VodClassify.episode != 0) {
                    // A new classify selection always starts at episode 1 with
                    // VodClassify.mMediaPath.
                    VodPlayChooseVideo.mEpisode = 1;
                    VIDEO_URL = VodClassify.mMediaPath;
                    // Same character-7-to-9 extraction of media as in the record branch.
                    if (VIDEO_URL.substring((VIDEO_URL.length() - 1),
                            (VIDEO_URL.length())).equals("4")) {
                        switch (VIDEO_URL.substring(7, 10)) {
                            case "de1":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "bj2":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "bj3":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "hwa":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "tw2":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "tw3":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "hk1":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                        }
                    } else {
                        switch (VIDEO_URL.substring(7, 10)) {
                            case "de1":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "bj2":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "bj3":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "hwa":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "tw2":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "tw3":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                            case "hk1":
                                VodClassify.media = VIDEO_URL.substring(VIDEO_URL.indexOf("/media/") + 11,
                                        VIDEO_URL.length());
                                break;
                        }
                    }
                    setTitle(VodClassify.value);
                    // The classify path takes its title from VodClassify.value.
                    title = VodClassify.value;
                }
            } else if (IndexHome.isFive || SpecialTopic.isSpecial || SearchResult.isSearch) {
                // Home, topic and search use the title already held. isFive and isSpecial are
                // lowered here, while isSearch is lowered only in onDestroy.
                setTitle(title);
                IndexHome.isFive = false;
                SpecialTopic.isSpecial = false;
            }
        } else if (!IndividualDownload.isDownloaded) {
                // Fallback for a launch that is not downloaded: episode 1 and VodHome.mtitle, with
                // VIDEO_URL left as held.
                VodPlayChooseVideo.mEpisode = 1;
                VodClassify.value = VodHome.mtitle;
                setTitle(VodHome.mtitle);
                title = VodHome.mtitle;
        }

        // Completion only logs and does not advance to another episode.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onCompletion ");
            }
        });

        // An empty URL skips both the play count and the cover image.
        if (!VIDEO_URL.equals("")) {
            // The shared play count is bumped only for classify launches that did not come through
            // the filter.
            if (VodClassify.isClassify && !VodFilter.isFilter) {
                RecordPlay();
            }
            // Set the simple audio cover image.
            if (VIDEO_URL.substring((VIDEO_URL.length() - 1),
                    (VIDEO_URL.length())).equals("3")) {
                // Set for URLs ending in "3". onPause later replaces this background with black.
                mVideoView.setBackground(getResources().getDrawable(R.drawable.logo2));
            }
        }

        // The flags are lowered after the branch and RecordPlay have read them, so the next launch
        // does not reuse this source.
        VodFilter.isFilter = false;
        VodClassify.isClassify = false;
        IndividualRecord.Record = false;
        IndividualLike.isLiked = false;
        // Runs after title is set, because the like lookup matches on it.
        setLikeButton();
        // The video path itself is set later, in the runnable that setVideoAreaSize posts for
        // after layout.
        mVideoView.start();
    }

    /**
     * Keeps a shared per-title play count. It fetches all rows by POST, retrying with GET when
     * POST returns null, and looks for a row whose title equals title. If one is found, its count
     * is incremented and sent as an update, so "7" becomes 8. Otherwise a new row is added with
     * count 1, the URL, total episodes, teacher, title and introduction. Errors are only logged.
     */
    private void RecordPlay() {
        try {
            String URL = "http://app.vodplayer.example/webservice/query_play_record.php";
            String data = HttpUtils.post(context, URL, null);
            if (data == null) {
                data = HttpUtils.get(context, URL, null);
            }
            // A reply of the text null means no rows. haveData drops to false and the JSONArray
            // parse that follows fails and is caught.
            if ("null".equals(data)) {
                haveData = false;
            }
            JSONArray jArray = new JSONArray(data);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // Breaking on the first match stops later rows from resetting haveData to false.
                if (title.equals(json_data.getString("title"))) {
                    haveDataCount = Integer.parseInt(json_data.getString("count"));
                    haveData = true;
                    break;
                } else {
                    haveData = false;
                }
            }
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
        }
        if (haveData) {
            try {
                haveDataCount++;
                String URL = "http://app.vodplayer.example/webservice/update_play_record.php?title="
                        + URLEncoder.encode(title, "UTF-8") + "&count=" + haveDataCount;
                HttpUtils.get(context, URL, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String URL = "http://app.vodplayer.example/webservice/add_play_record.php?url="
                        + URLEncoder.encode(VIDEO_URL, "UTF-8")
                        + "&total_episode=" + VodClassify.episode
                        + "&count=1&teacher=" + URLEncoder.encode(VodClassify.teaher, "UTF-8")
                        + "&title=" + URLEncoder.encode(title, "UTF-8") + "&introduction="
                        + VodClassify.introduction;
                HttpUtils.get(context, URL, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views, adds press feedback and the toolbar back action, then sizes the two rows
     * and three buttons from the screen width.
     */
    private void initView() {
        LinearLayout line1 = (LinearLayout) findViewById(R.id.line1);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        likeButtonView = (LikeButtonView) findViewById(R.id.ibLike);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mVideoLayout = findViewById(R.id.video_layout);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        ibDownload = (ImageButton)findViewById(R.id.ibDownload);
        ibShare = (ImageButton)findViewById(R.id.ibShare);

        // Swaps the background on press and restores it on release or cancel. Returning false lets
        // the event continue to the button's normal click handling.
        ibDownload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ibDownload.setBackground(getResources().getDrawable(R.drawable.ib_clicked));
                        break;
                    case MotionEvent.ACTION_UP:
                        ibDownload.setBackground(getResources().getDrawable(R.drawable.ib_custom));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ibDownload.setBackground(getResources().getDrawable(R.drawable.ib_custom));
                        break;
                }
                return false;
            }
        });

        ibShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ibShare.setBackground(getResources().getDrawable(R.drawable.ib_clicked));
                        break;
                    case MotionEvent.ACTION_UP:
                        ibShare.setBackground(getResources().getDrawable(R.drawable.ib_custom));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ibShare.setBackground(getResources().getDrawable(R.drawable.ib_custom));
                        break;
                }
                return false;
            }
        });

        fragmentManager = getFragmentManager();
        tv_choose = (TextView) findViewById(R.id.tv_choose);
        tv_synopsis = (TextView) findViewById(R.id.tv_synopsis);

        // setVideoAreaSize posts its work, so it runs only after this layout has been measured.
        mVideoView.setMediaController(mMediaController);
        setVideoAreaSize();
        mVideoView.setVideoViewCallback(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Navigation goes through onBackPressed so the full-screen exit rule applies here too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //設定UI尺寸大小
        display = this.getResources().getDisplayMetrics();

        ViewGroup.LayoutParams lp1 = line1.getLayoutParams();
        lp1.width = display.widthPixels;
        // Height is the width times 0.1388888888888889, so a 1080 px wide screen gives 150 px. The
        // same value makes the three buttons square.
        lp1.height = (int) (display.widthPixels * 0.1388888888888889);
        line1.setLayoutParams(lp1);

        ViewGroup.LayoutParams like_lp = likeButtonView.getLayoutParams();
        like_lp.width = (int) (display.widthPixels * 0.1388888888888889);
        like_lp.height = (int) (display.widthPixels * 0.1388888888888889);
        likeButtonView.setLayoutParams(like_lp);

        ViewGroup.LayoutParams share_lp = ibShare.getLayoutParams();
        share_lp.width = (int) (display.widthPixels * 0.1388888888888889);
        share_lp.height = (int) (display.widthPixels * 0.1388888888888889);
        ibShare.setLayoutParams(share_lp);

        ViewGroup.LayoutParams download_lp = ibDownload.getLayoutParams();
        download_lp.width = (int) (display.widthPixels * 0.1388888888888889);
        download_lp.height = (int) (display.widthPixels * 0.1388888888888889);
        ibDownload.setLayoutParams(download_lp);

        ViewGroup.LayoutParams lp2 = linearLayout2.getLayoutParams();
        lp2.width = display.widthPixels;
        lp2.height = (int) (display.widthPixels * 0.1388888888888889);
        linearLayout2.setLayoutParams(lp2);

        //計算螢幕的實際尺寸（英吋）
        float height = display.heightPixels / display.ydpi;
        // Physical inches are pixels divided by dots per inch. For example, 1080 px at 440 dpi
        // gives about 2.45 in., stored in a new ScreenSize.
        float width = display.widthPixels / display.xdpi;
        ScreenSize screenSize = new ScreenSize();
        screenSize.setHeight(height);
        screenSize.setWidth(width);
        //textsize的單位變成sp
        tv_synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        // Sizes in sp follow the user's font-scale setting.
        tv_choose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
    }

    /**
     * 帶有背景的文字、圖片實現切換的碎片
     *
     * @param select 選到哪個字或圖片
     */
    private void setTabSelection(int select) {
        // 重置按鈕
        clearSelection();
        // 開啟一個Fragment碎片
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隱藏掉所有的Fragment，以防出現重疊的情況
        hideFragments(transaction);

        // The cursor's left margin picks the half it sits under: 0 for the choice tab, or the
        // cursor's own width (half the screen, from InitTextBar) for the synopsis tab. Each
        // fragment is created on its first selection and only shown or hidden afterwards, so it
        // keeps its state.
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) barText.getLayoutParams();
        switch (select) {
            case 0:
                // 當點擊了選集時，移動游標並改變文字顏色
                ll.leftMargin = 0;
                barText.setLayoutParams(ll);
                tv_choose.setTextColor(getResources().getColor(R.color.blue));
                if (vodPlayChoose == null) {
                    // 如果 Fragment為空，則建立一個並新增到介面上
                    vodPlayChoose = new VodPlayChoose();
                    transaction.add(R.id.content, vodPlayChoose);
                } else {
                    // 如果 Fragment不為空，則直接將它顯示出來
                    transaction.show(vodPlayChoose);
                }
                break;
            case 1:
                // 當點擊了簡介時，移動游標並改變文字顏色
                ll.leftMargin = barText.getWidth();
                barText.setLayoutParams(ll);
                tv_synopsis.setTextColor(getResources().getColor(R.color.blue));
                if (vodPlaySynopsis == null) {
                    vodPlaySynopsis = new VodPlaySynopsis();
                    transaction.add(R.id.content, vodPlaySynopsis);
                } else {
                    transaction.show(vodPlaySynopsis);
                }
                break;
            default:
                break;
        }
        // The commit is queued, and the fragment changes apply after this method returns.
        transaction.commit();
    }

    /**
     * 清除掉所有的選中狀態。
     */
    private void clearSelection() {
        tv_choose.setTextColor(getResources().getColor(R.color.black));
        tv_synopsis.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 將所有的Fragment都隱藏。
     *
     * @param transaction 用於對Fragment執行操作的事務
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (vodPlayChoose != null) {
            transaction.hide(vodPlayChoose);
        }
        if (vodPlaySynopsis != null) {
            transaction.hide(vodPlaySynopsis);
        }
    }

    /**
     * 當選集被點擊時呼叫。
     */
    public void choose(View view) {
        setTabSelection(0);
        // After switching tabs, this shows the video list if isVedio is set, otherwise the voice
        // list if isVoice is set. With neither flag set, both lists keep their visibility. The
        // lists are static views held by other classes and must already exist.
        if (VodPlayChoose.isVedio) {
            VodPlayChooseVideo.vod_play_choose_vedio.setVisibility(View.VISIBLE);
            VodPlayChooseVoice.vod_play_choose_voice.setVisibility(View.GONE);
        } else {
            if (VodPlayChoose.isVoice) {
                VodPlayChooseVoice.vod_play_choose_voice.setVisibility(View.VISIBLE);
                VodPlayChooseVideo.vod_play_choose_vedio.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 當簡介被點擊時呼叫。
     */
    public void synopsis(View view) {
        setTabSelection(1);
        // Both choice lists are hidden while the synopsis tab is active.
        VodPlayChooseVideo.vod_play_choose_vedio.setVisibility(View.GONE);
        VodPlayChooseVoice.vod_play_choose_voice.setVisibility(View.GONE);
    }

    //download button
    public void download(View view) {
        settings = getSharedPreferences(data, MODE_PRIVATE);
        Account = settings.getString("ACCOUNT", "");
        // The anonymous account gets a sign-in prompt, and any other account opens the download
        // screen.
        if (Account.equals("anonymousLoginUser")) {
            showDialog();
        } else {
            Intent intent = new Intent();
            intent.setClass(VodPlay.this, VodDownload.class);
            startActivity(intent);
        }
    }

    //share button
    public void share(View view) {
        Intent intent = new Intent();
        intent.setClass(VodPlay.this, VodShare.class);
        Bundle bundle = new Bundle();
        // The current URL travels as the "url" extra.
        bundle.putString("url", VIDEO_URL);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The account is read first because both record writes below skip the anonymous account.
        settings = getSharedPreferences(data, MODE_PRIVATE);
        Account = settings.getString("ACCOUNT", "");
        mVideoView.setBackgroundColor(Color.BLACK);
        Log.d(TAG, "onPause ");
        hide = true;
        // At position 0 nothing is saved and the video is not paused.
        if ((mVideoView != null) && (mVideoView.getCurrentPosition() != 0)) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);

            //紀錄觀看進度，播放下載檔案或匿名登入時不記錄。
            if(!IndividualDownload.isDownloaded && !Account.equals("anonymousLoginUser")) {
                setRecord();
            }

            // Lowered only when a non-zero position was reached.
            IndividualDownload.isDownloaded=false;

            //紀錄目前觀看最後一集
            if (LikeButtonView.isChecked && !Account.equals("anonymousLoginUser")) {
                settings = getSharedPreferences(data, MODE_PRIVATE);
                Account = settings.getString("ACCOUNT", "");
                try {
                    String URL = "http://app.vodplayer.example/webservice/query_like_title.php";
                    String data = HttpUtils.post(context, URL, null);
                    if (data == null) {
                        data = HttpUtils.get(context, URL, null);
                    }
                    JSONArray jArray = new JSONArray(data);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        if (title.equals(json_data.getString("title"))) {
                            if (json_data.getString("account").equals(Account)) {
                                like_parent_id = Integer.parseInt(json_data.getString("id"));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("log_tag", e.toString());
                }
                try {
                    String URL = "http://app.vodplayer.example/webservice/update_like_item.php?parent_id="
                            + like_parent_id + "&position=" + mSeekPosition +"&time=" + mSeekPosition/1000
                            + "&episode=" + VodPlayChooseVideo.mEpisode + "&account=" + URLEncoder.encode(Account, "UTF-8");
                    HttpUtils.get(context, URL, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Pausing happens only in this branch.
            mVideoView.pause();
        }
    }

    /**
     * 調整螢幕的元件
     */
    public static void setVideoAreaSize() {
        // Posting defers the work until after layout, so getWidth returns the measured width.
        // Height is width times 405/720, so 1080 gives 607 (607.5 truncated). The path is set here
        // too, so it uses VIDEO_URL as it stands when the runnable runs.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.setVideoPath(VIDEO_URL);
                mVideoView.requestFocus();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onRestoreInstanceState under SEEK_POSITION_KEY.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
        Log.d(TAG, "onSaveInstanceState Position=" + mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // getInt gives 0 when the key is absent.
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Stored for onBackPressed.
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.GONE);

            // In full screen the outer layout loses its top margin.
            RelativeLayout ll = (RelativeLayout) findViewById(R.id.relativelayout);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(0, 0, 0, 0);
            ll.setLayoutParams(layoutParams2);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.VISIBLE);

            RelativeLayout toolbar_relativelayout = (RelativeLayout) findViewById(R.id.toolbar_relativelayout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar_relativelayout.getLayoutParams();

            RelativeLayout ll = (RelativeLayout) findViewById(R.id.relativelayout);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            //計算螢幕的實際尺寸（英吋）
            display = this.getResources().getDisplayMetrics();
            float height = display.heightPixels / display.ydpi;
            float width = display.widthPixels / display.xdpi;
            ScreenSize screenSize = new ScreenSize();
            screenSize.setHeight(height);
            screenSize.setWidth(width);

            // The top margin equals the toolbar container's height, so the content sits below the
            // toolbar again.
            layoutParams2.setMargins(0, lp.height, 0, 0);
            ll.setLayoutParams(layoutParams2);
        }
        // The title bar is shown only outside full screen.
        switchTitleBar(!isFullscreen);
    }

    private void switchTitleBar(boolean show) {
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar can be null when no action bar is set.
        if (supportActionBar != null) {
            if (show) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) { // Video pause
        Log.d(TAG, "onPause UniversalVideoView callback");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) { // Video start/resume to play
        Log.d(TAG, "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {// stream start loading
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {// stream end loading
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }

    @Override
    public void onBackPressed() {
        // In full screen, a downloaded file leaves the screen directly, while any other source
        // first drops back to the normal layout. Outside full screen, back behaves normally.
        if (isFullscreen && IndividualDownload.isDownloaded) {
            super.onBackPressed();
        } else if (isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Converts the player's end-time text to seconds as a string. "12:34" gives 12*60+34 = 754,
     * and "1:02:03" gives 3600+120+3 = 3723. Any other length returns null, which string
     * concatenation turns into the text null. Non-digits throw NumberFormatException.
     */
    public String CalcEndTime(String endtime) {
        int temp = 0;
        String convert_time = null;
        if (endtime.length() == 5) {
            temp = Integer.parseInt(endtime.substring(0, 2)) * 60 + Integer.parseInt(endtime.substring(3, 5));
            convert_time = Integer.toString(temp);
        } else if (endtime.length() == 7) {
            temp = (Integer.parseInt(endtime.substring(0, 1)) * 60 * 60) + Integer.parseInt(endtime.substring(2, 4)) * 60 + Integer.parseInt(endtime.substring(5, 7));
            convert_time = Integer.toString(temp);
        }
        return convert_time;
    }

    /**
     * Sets the like star in two steps. It first finds a liked-title row matching both title and
     * the account, then asks for that row's item for the current episode. Any failure before the
     * star is set is only logged, and the star is left as it was.
     */
    private void setLikeButton() {
        settings = getSharedPreferences(data, MODE_PRIVATE);
        Account = settings.getString("ACCOUNT", "");
        try {
            String URL = "http://app.vodplayer.example/webservice/query_like_title.php";
            String data = HttpUtils.post(context, URL, null);
            if (data == null) {
                data = HttpUtils.get(context, URL, null);
            }
            if ("null".equals(data)) {
                haveLike = false;
            }
            JSONArray jArray = new JSONArray(data);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // Breaking on the first row that matches both title and account keeps haveLike
                // true. Every row before it sets haveLike to false.
                if (title.equals(json_data.getString("title"))) {
                    if (json_data.getString("account").equals(Account)) {
                        haveLike = true;
                        like_parent_id = Integer.parseInt(json_data.getString("id"));
                        break;
                    } else {
                        haveLike = false;
                    }
                } else {
                    haveLike = false;
                }
            }
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
        }

        if(haveLike) {
            try {
                String URL = "http://app.vodplayer.example/webservice/query_like_item.php?parent_id="
                        + like_parent_id + "&episode=" + VodPlayChooseVideo.mEpisode + "&account=" + URLEncoder.encode(Account, "UTF-8");
                // POST first, with GET as the fallback when POST returns null.
                String data = HttpUtils.post(context, URL, null);
                if (data == null) {
                    data = HttpUtils.get(context, URL, null);
                }
                // A reply of the text null means this episode has no liked item, so the star is
                // switched off.
                if ("null".equals(data)) {
                    LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off)); // 初始化無我的最愛
                    LikeButtonView.isChecked = false;
                } else {
                    JSONArray jArray = new JSONArray(data);
                    // Only the first returned item is checked.
                    JSONObject json_data = jArray.getJSONObject(0);
                    String url = json_data.getString("url");
                    // During video playback the star is on only if the stored URL ends in "4", and
                    // during voice playback only if it ends in "3". If neither playing flag is
                    // set, the star is left unchanged.
                    if (VodPlayChooseVideo.isVideoPlaying) {
                        if (url.substring((url.length() - 1),
                                (url.length())).equals("4")) {
                            LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_on)); // 初始化有我的最愛
                            LikeButtonView.isChecked = true;
                        } else {
                            LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off)); // 初始化無我的最愛
                            LikeButtonView.isChecked = false;
                        }
                    } else if (VodPlayChooseVoice.isVoicePlaying) {
                        if (url.substring((url.length() - 1),
                                (url.length())).equals("3")) {
                            LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_on)); // 初始化有我的最愛
                            LikeButtonView.isChecked = true;
                        } else {
                            LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off)); // 初始化無我的最愛
                            LikeButtonView.isChecked = false;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("log_tag", e.toString());
            }
        } else {
            // No liked title for this account means the star is off.
            LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off)); // 初始化無我的最愛
            LikeButtonView.isChecked = false;
        }
    }

    /**
     * Writes this account's play record for title. It queries the account's rows and checks for
     * the title. If found, it sends a delete and then an add; otherwise it sends only the add.
     * Both adds carry the episode, total episodes, URL, title, position, seconds, end time, date,
     * introduction and account.
     */
    private void setRecord(){
        settings = getSharedPreferences(data, MODE_PRIVATE);
        Account = settings.getString("ACCOUNT", "");
        try {
            String URL = "http://app.vodplayer.example/webservice/query_my_play_record.php?acount=" + Account;
            String data = HttpUtils.post(context, URL, null);
            if (data == null) {
                data = HttpUtils.get(context, URL, null);
            }
            if ("null".equals(data)) {
                haveData = false;
            }
            JSONArray jArray = new JSONArray(data);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // Rows are matched on title only, since the query already names the account.
                if (title.equals(json_data.getString("title"))) {
                    haveData = true;
                    break;
                } else {
                    haveData = false;
                }
            }
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
        }
        if (haveData) {
            try {
                String URL = "http://app.vodplayer.example/webservice/delete_my_play_record.php?title="
                        + URLEncoder.encode(title, "UTF-8") + "&account=" + URLEncoder.encode(Account, "UTF-8");
                HttpUtils.get(context, URL, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar months start at 0, so adding 1 gives a month from 1 to 12.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            String date = year + "年" + month + "月" + day + "日";
            try {
                // endtime comes from the controller's end-time label converted by CalcEndTime.
                // That label must hold a String, or the cast throws and the exception is only
                // printed.
                String URL = "http://app.vodplayer.example/webservice/add_my_play_record.php?episode="
                        + VodPlayChooseVideo.mEpisode
                        + "&total_episode=" + VodClassify.episode
                        + "&url=" + URLEncoder.encode(VIDEO_URL, "UTF-8")
                        + "&title=" + URLEncoder.encode(title, "UTF-8")
                        + "&position=" + mSeekPosition
                        + "&time=" + mSeekPosition/1000
                        + "&endtime=" + CalcEndTime((String) UniversalMediaController.mEndTime.getText())
                        + "&date=" + date
                        + "&introduction=" + VodClassify.introduction
                        + "&account=" + URLEncoder.encode(Account, "UTF-8");
                HttpUtils.get(context, URL, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            String date = year + "年" + month + "月" + day + "日";
            try {
                // Same add request as in the branch above.
                String URL = "http://app.vodplayer.example/webservice/add_my_play_record.php?episode="
                        + VodPlayChooseVideo.mEpisode
                        + "&total_episode=" + VodClassify.episode
                        + "&url=" + URLEncoder.encode(VIDEO_URL, "UTF-8")
                        + "&title=" + URLEncoder.encode(title, "UTF-8")
                        + "&position=" + mSeekPosition
                        + "&time=" + mSeekPosition/1000
                        + "&endtime=" + CalcEndTime((String) UniversalMediaController.mEndTime.getText())
                        + "&date=" + date
                        + "&introduction=" + VodClassify.introduction
                        + "&account=" + URLEncoder.encode(Account, "UTF-8");
                HttpUtils.get(context, URL, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void InitTextBar() {
        // 控制游標的移動
        barText = (TextView) super.findViewById(R.id.cursor);
        Display mDisplay = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;
        int linelength = width / 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) barText.getLayoutParams();// 控制長度
        lp.width = linelength;// 控制長度
        barText.setLayoutParams(lp);// 控制長度
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VodPlay.this);
        builder.setMessage("需要註冊登入後才能使用此功能");
        builder.setTitle("提示");
        // The single button only closes the prompt.
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isSearch is lowered here rather than in onCreate, so it stays raised for as long as this
        // screen exists.
        SearchResult.isSearch = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

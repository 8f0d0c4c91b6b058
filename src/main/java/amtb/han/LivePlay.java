/*
 * Plays a live stream in a UniversalVideoView above two tabs, a schedule (LivePlayTime) and a talk
 * text (LivePlaySpeak), which setTabSelection swaps in the content area. onCreate reads the title
 * from the intent, sizes the bars and video area to the screen width, opens the schedule tab and
 * starts playback, while setVideoAreaSize sets the stream path from VIDEO_URL once the layout has
 * a width. The video view, its layout, the URL, the cached height and the seek position are static
 * so the static setVideoAreaSize can reach them. onPause blackens and pauses the video and
 * onResume restores and restarts it, and onScaleChange switches between full screen and the normal
 * layout.
 */
package amtb.han;

import amtb.livemediaplayer.UniversalMediaController;
import amtb.livemediaplayer.UniversalVideoView;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

public class LivePlay extends AppCompatActivity implements UniversalVideoView.VideoViewCallback{
    private static final String TAG = "test";
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    Toolbar toolbar;
    LivePlaySpeak livePlaySpeak;
    LivePlayTime livePlayTime;
    private FragmentManager fragmentManager;
    ImageButton ib;
    TextView barText,tv_speak,tv_time;

    public static View mVideoLayout;
    public static UniversalVideoView mVideoView;
    public static String title,VIDEO_URL;
    public static  boolean hide = false;
    /**
     * Playback position captured in onPause and written to the saved instance state; 0 until the
     * first pause.
     */
    public static int mSeekPosition = 0;
    DisplayMetrics display;
    /**
     * Video area height computed by setVideoAreaSize; onScaleChange reuses it when leaving full
     * screen.
     */
    public static int cachedHeight;

    // Player
    UniversalMediaController mMediaController;
    /**
     * Last value passed to onScaleChange; onBackPressed checks it.
     */
    private boolean isFullscreen;
    // What onPause covers with black (an audio stream's picture, null for video); onResume puts
    // it back.
    private Drawable cover;
    /**
     * True only between onPause and the next onResume, so the first onResume after onCreate does
     * not start the video a second time.
     */
    private boolean paused;

    // Bottom
    View mBottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_play);

        Intent intent = getIntent();
        // getExtras() must be non-null here and should carry an "introduce" string, or the title
        // is null.
        title =  intent.getExtras().getString("introduce");
        setTitle(title);

        // Order matters: initView sets fragmentManager, tv_time and tv_speak, and InitTextBar sets
        // barText, all of which setTabSelection(0) then uses to show the schedule tab.
        initView();
        InitTextBar();
        setTabSelection(0);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");
            }
        });

        mVideoView.start();

        // Swaps the button background while it is pressed; returning false leaves the event
        // unconsumed, so the button's normal click handling still runs.
        ib.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ib.setBackground(getResources().getDrawable(R.drawable.ib_clicked));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ib.setBackground(getResources().getDrawable(R.drawable.ib_custom));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }
    private void initView() {
        ib = (ImageButton) findViewById(R.id.ib);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_speak = (TextView) findViewById(R.id.tv_speak);
        tv_time = (TextView) findViewById(R.id.tv_time);
        mVideoLayout = findViewById(R.id.video_layout);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        display =getResources().getDisplayMetrics();

        // Both bars and the square button use the same factor of the screen width: a 720 px wide
        // screen gives about 100 px, with the int cast truncating any fraction.
        ViewGroup.LayoutParams lp1 = linearLayout.getLayoutParams();
        lp1.width = display.widthPixels;
        lp1.height = (int)(display.widthPixels * 0.138888888888888888888888888888889);
        linearLayout.setLayoutParams(lp1);

        ViewGroup.LayoutParams ib_lp = ib.getLayoutParams();
        ib_lp.width = (int)(display.widthPixels * 0.138888888888888888888888888888889);
        ib_lp.height = (int)(display.widthPixels * 0.138888888888888888888888888888889);
        ib.setLayoutParams(ib_lp);

        ViewGroup.LayoutParams lp2 = linearLayout2.getLayoutParams();
        lp2.width = display.widthPixels;
        lp2.height = (int)(display.widthPixels * 0.138888888888888888888888888888889);
        linearLayout2.setLayoutParams(lp2);

        fragmentManager = getFragmentManager();
        mVideoView.setMediaController(mMediaController);
        // Must come after mVideoLayout and mVideoView are looked up, since the posted runnable
        // reads both.
        setVideoAreaSize();
        mVideoView.setVideoViewCallback(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//設定返回箭頭
        getSupportActionBar().setHomeButtonEnabled(true);
        // The back arrow goes through onBackPressed, so in full screen it leaves full screen
        // instead of closing the activity.
        toolbar.setNavigationOnClickListener(
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }
        );
        float screenHeight = display.heightPixels / display.ydpi;
        float screenWidth = display.widthPixels / display.xdpi;
        ScreenSize screensize = new ScreenSize();
        screensize.setHeight(screenHeight);
        screensize.setWidth(screenWidth);
        tv_speak.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
    }
    /**
     * Resets both label colours, hides both fragments, then moves the cursor and shows or adds the
     * chosen fragment in one transaction. Index 0 is the schedule and 1 the talk; any other index,
     * such as 2 from synopsis, hides both and shows nothing.
     */
    private void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) barText.getLayoutParams();

        switch (index) {
            case 0:
                ll.leftMargin = 0;
                barText.setLayoutParams(ll);
                tv_time.setTextColor(getResources().getColor(R.color.TabSelected));
                // The schedule is added once and shown again; it refreshes itself.
                if (livePlayTime == null) {
                    livePlayTime = new LivePlayTime();
                    transaction.add(R.id.content, livePlayTime);
                } else {
                    transaction.show(livePlayTime);
                }
                break;
            case 1:
                // getWidth() is the laid-out cursor width, half the screen from InitTextBar, so on
                // a 1080 px screen the 540 px cursor shifts 540 px to the right.
                ll.leftMargin = barText.getWidth();
                barText.setLayoutParams(ll);
                tv_speak.setTextColor(getResources().getColor(R.color.TabSelected));
                // The talk is read anew on each visit, so the last one goes.
                if (livePlaySpeak != null) {
                    transaction.remove(livePlaySpeak);
                }
                livePlaySpeak = new LivePlaySpeak();
                transaction.add(R.id.content,livePlaySpeak);
                break;
            default:
                break;
        }
        transaction.commit();
    }
    private void clearSelection() {
        tv_time.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
        tv_speak.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
    }
    private void hideFragments(FragmentTransaction transaction) {
        if (livePlaySpeak != null) {
            transaction.hide(livePlaySpeak);
        }
        if (livePlayTime != null) {
            transaction.hide(livePlayTime);
        }
    }
    /**
     * Opens LiveShare with the current VIDEO_URL passed under the "url" key.
     */
    public  void share(View view){
        Intent intent = new Intent();
        intent.setClass(this,LiveShare.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",VIDEO_URL);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        hide = true;
        paused = true;
        // A ColorDrawable background, such as the black set on an earlier pause, is not kept;
        // cover becomes null and onResume then clears the background instead of restoring black.
        cover = mVideoView.getBackground() instanceof ColorDrawable ? null : mVideoView.getBackground();
        mVideoView.setBackgroundColor(0xFF000000);
        Log.d(TAG, "onPause ");
        if (mVideoView != null) {
            // Read before pause() so it is the position playback stopped at; onSaveInstanceState
            // writes this value.
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);
            mVideoView.pause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            // A null cover clears the background; a kept picture replaces the black.
            mVideoView.setBackground(cover);
            mVideoView.start();
        }
    }
    /**
     * Runs after the next layout pass via post(), when mVideoLayout has a width, and gives it a
     * 720:405 height: a 1080 px wide layout gets 1080*405/720 = 607.5, truncated to 607 px.
     * VIDEO_URL is read when the runnable runs, not when it is posted.
     */
    public static void setVideoAreaSize() {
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
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        // Stores the position captured in onPause, not the current position logged above.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // getInt yields 0 when the key is absent.
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }
    /**
     * Full screen makes the video layout fill its parent, hides the tabs area and drops the top
     * margin of relativelayout. Leaving it restores the cachedHeight from setVideoAreaSize, shows
     * the tabs again and pushes relativelayout down by the toolbar container's height. The action
     * bar is hidden in full screen and shown otherwise.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.GONE);
            RelativeLayout ll = (RelativeLayout) findViewById(R.id.relativelayout);
            RelativeLayout.LayoutParams layoutParams2 =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(0,0,0,0);
            ll.setLayoutParams(layoutParams2);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.VISIBLE);
            RelativeLayout toolbar_relativelayout = (RelativeLayout) findViewById(R.id.toolbar_relativelayout);
            RelativeLayout.LayoutParams toolbar_relativelayout_lp = (RelativeLayout.LayoutParams)toolbar_relativelayout.getLayoutParams();
            RelativeLayout ll = (RelativeLayout) findViewById(R.id.relativelayout);
            RelativeLayout.LayoutParams layoutParams2 =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            display = getResources().getDisplayMetrics();
            float screenHeight = display.heightPixels / display.ydpi;
            float screenWidth = display.widthPixels / display.xdpi;
            ScreenSize screensize = new ScreenSize();
            screensize.setHeight(screenHeight);
            screensize.setWidth(screenWidth);
            // The margin is the height field of the toolbar container's LayoutParams, not a
            // measured height.
            layoutParams2.setMargins(0,toolbar_relativelayout_lp.height,0,0);
            ll.setLayoutParams(layoutParams2);
        }
        switchTitleBar(!isFullscreen);
    }
    /**
     * Does nothing when no support action bar is set.
     */
    private void switchTitleBar(boolean show) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (show) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
        }
    }
    /**
     * The VideoViewCallback methods below only log and change no state.
     */
    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPause UniversalVideoView callback");
    }
    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onStart UniversalVideoView callback");
    }
    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }
    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }
    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen; otherwise the default back handling runs.
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    public void speak(View view){
        setTabSelection(1);
    }
    /**
     * Index 2 has no case in setTabSelection, so both labels reset, both fragments are hidden and
     * nothing is shown.
     */
    public void synopsis(View view){ setTabSelection(2); }
    public void time(View view){ setTabSelection(0); }

    /**
     * Must run before setTabSelection, which shifts the cursor by its own width; the width comes
     * from the default display, so a 1080 px screen gives a 540 px cursor.
     */
    public void InitTextBar(){
        barText = (TextView) super.findViewById(R.id.cursor);
        Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        currDisplay.getMetrics(dm);
        int screenW = dm.widthPixels;
        int tabLineLenght = screenW/2;  // cursor 寬度為螢幕寬度的二分之一
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) barText.getLayoutParams();
        lp.width = tabLineLenght;
        barText.setLayoutParams(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the run flag before interrupting. refreshThread must be non-null here, or
        // interrupt() throws.
        LivePlayTime.RUN_THREAD = false;
        LivePlayTime.refreshThread.interrupt();
        LivePlayTime.refreshThread = null;
    }
}

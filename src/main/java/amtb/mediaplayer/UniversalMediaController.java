/*
 * The controller acts on a player only after UniversalVideoView.setMediaController has called
 * setVideoView; until then, clicks and update would reach a null player. update reads position and
 * duration from the player and maps them onto a 0–1000 seek bar. While the player is playing,
 * update reposts itself each second. Dragging the bar maps back to milliseconds and seeks.
 * showLoading and showError switch the overlays and then refresh through update.
 */
package amtb.mediaplayer;

import amtb.han.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controls laid over the video: play/pause, seek bar, current and end time, fullscreen toggle,
 * and the loading, error and centre play views. The four static fields refer to the most recently
 * created controller, so other classes can switch them when a new source starts.
 */
public class UniversalMediaController extends FrameLayout {
    /**
     * Every construction overwrites these, including the live player's subclass, which runs this
     * same constructor.
     */
    public static View loadingLayout;
    public static View mCenterPlayButton;
    public static View errorLayout;
    public static TextView mEndTime;

    private UniversalVideoView mPlayer;
    private ImageButton mPlayButton;
    private ImageButton mFullscreenButton;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;

    // Refreshes time and seek bar once a second while playing.
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this frame lets the findViewById calls below find the children.
        inflate(context, R.layout.uvv_player_controller, this);
        loadingLayout = findViewById(R.id.loading_layout);
        errorLayout = findViewById(R.id.error_layout);
        mCenterPlayButton = findViewById(R.id.center_play_btn);
        mEndTime = (TextView) findViewById(R.id.end_time);
        mCurrentTime = (TextView) findViewById(R.id.current_time);
        mPlayButton = (ImageButton) findViewById(R.id.play_btn);
        mFullscreenButton = (ImageButton) findViewById(R.id.fullscreen_btn);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // The bar works in thousandths of the duration, whatever the duration is.
        mSeekBar.setMax(1000);

        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause and start in the video view call update, which swaps this icon.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            }
        });
        mCenterPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.start();
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.setFullscreen(!mPlayer.mFullscreen);
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // update's setProgress also fires this listener. The fromUser check keeps each
                // refresh from seeking.
                if (fromUser) {
                    // long arithmetic avoids overflow: 3,600,000 ms times 1000 exceeds int.
                    // Progress 250 on that duration gives 900,000 ms, shown as 15:00.
                    int position = (int) ((long) mPlayer.getDuration() * progress / 1000);
                    mPlayer.seekTo(position);
                    mCurrentTime.setText(formatTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Package-private, so only the video view links itself here.
     */
    void setVideoView(UniversalVideoView player) {
        mPlayer = player;
    }

    /**
     * Shows the state of the player: buttons, times and seek bar; the centre play button stands
     * while a prepared source is paused or finished.
     */
    void update() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        mPlayButton.setImageResource(mPlayer.isPlaying()
                ? R.drawable.uvv_player_pause_btn : R.drawable.uvv_player_player_btn);
        mFullscreenButton.setImageResource(mPlayer.mFullscreen
                ? R.drawable.uvv_player_shrink_btn : R.drawable.uvv_player_scale_btn);
        // The video view clears mWantPlay on pause and on completion, so this button appears in
        // both of those states, and only once the source is prepared.
        mCenterPlayButton.setVisibility(mPlayer.mPrepared && !mPlayer.mWantPlay ? VISIBLE : GONE);
        mCurrentTime.setText(formatTime(position));
        mEndTime.setText(formatTime(duration));
        // Before prepare the duration is 0, and the progress is set to 0 instead of dividing. For
        // example, 90,000 of 360,000 ms gives 250.
        mSeekBar.setProgress(duration > 0 ? (int) ((long) position * 1000 / duration) : 0);
        // Removing first keeps at most one tick pending, however often update runs.
        removeCallbacks(mTicker);
        if (mPlayer.isPlaying()) {
            postDelayed(mTicker, 1000);
        }
    }

    void showLoading(boolean show) {
        loadingLayout.setVisibility(show ? VISIBLE : GONE);
        // Showing or hiding loading always clears the error overlay.
        errorLayout.setVisibility(GONE);
        update();
    }

    void showError() {
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        update();
    }

    /**
     * "mm:ss" below an hour, "h:mm:ss" from an hour on.
     */
    static String formatTime(int msec) {
        // Seconds are truncated. 3,725,000 ms gives 3725 s, shown as 1:02:05, while 59,999 ms
        // gives 00:59. Locale.US keeps the digits ASCII.
        int seconds = msec / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

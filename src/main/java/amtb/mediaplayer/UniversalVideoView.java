package amtb.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import amtb.han.VodPlay;

/**
 * Plays one URL at a time through MediaPlayer on a SurfaceView. The source is prepared
 * asynchronously and starts as soon as it is prepared, unless pause() came in between; start()
 * may be called before the source is set. The surface is handed to the player whenever it
 * exists, so preparing never waits for it.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private UniversalMediaController mMediaController;
    private VideoViewCallback mCallback;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    boolean mPrepared;
    boolean mWantPlay;
    boolean mFullscreen;
    private int mSeekWhenPrepared;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Drops the current source and prepares this one, which plays once prepared, from the position
     * that a watch record or a like set for this play (VodPlay.record_position / like_position),
     * which is then cleared so that the next play starts at the beginning.
     */
    public void setVideoPath(String path) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mSeekWhenPrepared = VodPlay.record_position != 0 ? VodPlay.record_position : VodPlay.like_position;
        VodPlay.record_position = 0;
        VodPlay.like_position = 0;
        mPrepared = false;
        mWantPlay = true;
        mMediaController.showLoading(true);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        mWantPlay = true;
        if (mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            mCallback.onStart(mMediaPlayer);
        }
        mMediaController.update();
    }

    public void pause() {
        mWantPlay = false;
        if (isPlaying()) {
            mMediaPlayer.pause();
            mCallback.onPause(mMediaPlayer);
        }
        mMediaController.update();
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /**
     * Turns the activity to landscape for fullscreen and back to portrait, then tells the callback,
     * which resizes the layout.
     */
    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        ((Activity) getContext()).setRequestedOrientation(fullscreen
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mMediaController.update();
        mCallback.onScaleChange(fullscreen);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mMediaController.showLoading(false);
        if (mSeekWhenPrepared > 0) {
            mp.seekTo(mSeekWhenPrepared);
        }
        if (mWantPlay) {
            start();
        } else {
            mMediaController.update();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mMediaController.showLoading(true);
            mCallback.onBufferingStart(mp);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mMediaController.showLoading(false);
            mCallback.onBufferingEnd(mp);
        }
        return true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPrepared = false;
        mWantPlay = false;
        mMediaController.showError();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mWantPlay = false;
        mMediaController.update();
        mOnCompletionListener.onCompletion(mp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}

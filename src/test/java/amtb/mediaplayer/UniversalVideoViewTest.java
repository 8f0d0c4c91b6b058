/*
 * Checks under Robolectric that a UniversalVideoView given its path after start() plays once the
 * shadow player is prepared, that its controller hides the loading view and shows the duration,
 * and that pause and fullscreen reach the controller, the activity's orientation and the callback
 * in that order.
 */
package amtb.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UniversalVideoViewTest {
    /**
     * Each callback appends a token here, so the last assertion checks both which callbacks ran
     * and their order.
     */
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void playsOncePreparedThenPausesAndGoesFullscreen() {
        String url = "http://vod.example/media/mp4/a.mp4";
        // Duration 3723000 ms with zero preparation delay; 3723 s is 1 h 2 min 3 s, the source of
        // the expected end time "1:02:03".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3723000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        UniversalVideoView view = new UniversalVideoView(activity, null);
        view.setMediaController(new UniversalMediaController(activity, null));
        view.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            public void onScaleChange(boolean isFullscreen) { calls.append("scale ").append(isFullscreen).append(';'); }
            public void onPause(MediaPlayer mediaPlayer) { calls.append("pause;"); }
            public void onStart(MediaPlayer mediaPlayer) { calls.append("start;"); }
            public void onBufferingStart(MediaPlayer mediaPlayer) { }
            public void onBufferingEnd(MediaPlayer mediaPlayer) { }
        });
        // start() comes before setVideoPath, so playback must follow from the prepare completing
        // rather than from this call.
        view.start();
        view.setVideoPath(url);
        assertEquals(View.VISIBLE, UniversalMediaController.loadingLayout.getVisibility());
        // Running the main looper's queued tasks lets the prepare finish; until then the loading
        // layout stays visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, UniversalMediaController.loadingLayout.getVisibility());
        assertEquals("1:02:03", UniversalMediaController.mEndTime.getText());
        // 59999 ms gives "00:59": the fraction of a second is dropped, and this time under an hour
        // has no hour field.
        assertEquals("00:59", UniversalMediaController.formatTime(59999));

        view.pause();
        assertFalse(view.isPlaying());
        assertEquals(View.VISIBLE, UniversalMediaController.mCenterPlayButton.getVisibility());
        view.setFullscreen(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("start;pause;scale true;", calls.toString());
    }
}

/*
 * Robolectric tests of VodPlay, reached from the VOD tab's top list or from the home tab's intro
 * topic. They check the played URL, the end time, the video and audio episode grids, the synopsis
 * tab, the error layout and fullscreen. Much of what is checked lives in static fields of the app,
 * such as VodPlay.VIDEO_URL, VodPlay.mVideoView, the episode button arrays and mEpisode. For that
 * reason freshStart runs before each test. The static helpers and SUTRA are also used by
 * SearchTest.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amtb.mediaplayer.UniversalMediaController;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: VodPlay opened from the VOD top list plays, lists its episodes and shows its synopsis. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    static final String SUTRA = "心經講記(01-001)";
    private final Host host = new Host();

    /** The flags a fresh start of the app has, which the screens that open VodPlay set and never clear. */
    static void freshStart() {
        // These are eight flags in all; SearchTest's and VodTest's setUp methods clear the same
        // eight, so a screen that adds its own flag has to be cleared in all three places.
        IndividualRecord.Record = false;
        IndividualLike.isLiked = false;
        IndividualDownload.isDownloaded = false;
        SearchResult.isSearch = false;
        VodClassify.isClassify = false;
        VodFilter.isFilter = false;
        IndexHome.isFive = false;
        SpecialTopic.isSpecial = false;
    }

    /** Signs account in, opens the VOD top list from the main screen and taps the row of title. */
    static VodPlay play(Host host, String account, String title) {
        // commit stores the account before the next line starts MainActivity and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("ACCOUNT", account).commit();
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.tap("index_vod");
        // The row has to be found before it is tapped, so it is waited for rather than expected
        // right away.
        assertTrue(host.until(() -> host.find(title) != null));
        host.tap(title);
        // Waiting on both conditions ensures the returned VodPlay has started its video;
        // host.show() is the failure message.
        assertTrue(host.show(), host.until(() -> host.top() instanceof VodPlay && VodPlay.mVideoView.isPlaying()));
        return (VodPlay) host.top();
    }

    /** Opens the home tab's 入門系列 topic and plays its 修行問答(07-002), an intro course of 51 episodes. */
    static void playQuestions(Host host) {
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("ACCOUNT", "demo").commit();
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.tap("入門系列");
        host.tap("修行問答(07-002)");
        assertTrue(host.show(), host.until(() -> host.top() instanceof VodPlay && VodPlay.mVideoView.isPlaying()));
    }

    /**
     * Returns true when the button's background came from the given resource, for example
     * R.drawable.blue_border on the episode that is playing.
     */
    static boolean marked(Button button, int drawable) {
        return shadowOf(button.getBackground()).getCreatedFromResId() == drawable;
    }

    /** The episode grid lies below VodPlayChoose's 視頻/音頻 switch and its 更新至N集 line. */
    private void assertGridBelowTheSwitch() {
        View episodes = host.find("tv_episode");
        int[] grid = new int[2], line = new int[2];
        VodPlayChooseVideo.episodeButtons[0].getLocationOnScreen(grid);
        episodes.getLocationOnScreen(line);
        // The first button's screen y must be at or below the bottom of the line: if the line sits
        // at y 400 and is 40 high, the grid must start at 440 or lower.
        assertTrue(grid[1] + " " + line[1], grid[1] >= line[1] + episodes.getHeight());
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void playsATopListLectureWithItsEpisodesAndSynopsis() {
        // nanoTime gives the account a new name on each run.
        VodPlay play = play(host, "play" + System.nanoTime(), SUTRA);
        assertEquals(SUTRA, play.getTitle().toString());
        assertEquals("http://de1.vod.example/media/mp4/01/01-001/01-001-0001.mp4", VodPlay.VIDEO_URL);
        assertEquals("1:02:03", UniversalMediaController.mEndTime.getText().toString());
        assertNotNull(host.find("更新至3集"));
        // The lecture has three episodes: buttons 0 to 2 are visible, button 3 is invisible rather
        // than gone, and the first button carries the border.
        assertTrue(marked(VodPlayChooseVideo.episodeButtons[0], R.drawable.blue_border));
        assertEquals(View.VISIBLE, VodPlayChooseVideo.episodeButtons[2].getVisibility());
        assertEquals(View.INVISIBLE, VodPlayChooseVideo.episodeButtons[3].getVisibility());
        assertGridBelowTheSwitch();

        host.tap("簡介");
        assertEquals("  逐句講解心經的經義。", ((TextView) host.find("tv_introduce")).getText().toString());
        // Opening the synopsis hides the video episode layout; tapping 選集 afterwards must bring
        // the grid back below the switch.
        assertEquals(View.GONE, VodPlayChooseVideo.vod_play_choose_vedio.getVisibility());
        host.tap("選集");
        assertNull(host.find("tv_introduce"));
        assertNotNull(host.find("更新至3集"));
        assertGridBelowTheSwitch();
    }

    @Test
    public void anEpisodeOfTheVideoOrAudioGridPlaysItsUrl() {
        play(host, "play" + System.nanoTime(), SUTRA);
        // The text "2" is the second episode, so mEpisode becomes 2 while its button sits at index
        // 1 and the border leaves index 0.
        host.tap("2");
        assertEquals("http://tw2.vodsite.example/media/mp4/01/01-001/01-001-0002.mp4", VodPlay.VIDEO_URL);
        assertEquals(2, VodPlayChooseVideo.mEpisode);
        assertTrue(marked(VodPlayChooseVideo.episodeButtons[1], R.drawable.blue_border));
        assertFalse(marked(VodPlayChooseVideo.episodeButtons[0], R.drawable.blue_border));
        assertTrue(host.until(() -> VodPlay.mVideoView.isPlaying()));

        host.tap("音頻");
        assertEquals(View.VISIBLE, VodPlayChooseVoice.vod_play_choose_voice.getVisibility());
        host.click(host.find("3"));
        assertEquals(View.VISIBLE, UniversalMediaController.loadingLayout.getVisibility());
        assertEquals("http://media-tw.example/media/mp3/01/01-001/01-001-0003.mp3", VodPlay.VIDEO_URL);
        // The audio click also sets VodPlayChooseVideo.mEpisode and removes the video grid's
        // border from episode 2, so both grids share one current episode.
        assertEquals(3, VodPlayChooseVideo.mEpisode);
        assertTrue(marked(VodPlayChooseVoice.episodeButtons[2], R.drawable.blue_border));
        assertFalse(marked(VodPlayChooseVideo.episodeButtons[1], R.drawable.blue_border));
        assertTrue(host.until(() -> UniversalMediaController.loadingLayout.getVisibility() == View.GONE
                && VodPlay.mVideoView.isPlaying()));
    }

    @Test
    public void anIntroCourseEpisodeIsFoundOnItsPageOfFifty() {
        playQuestions(host);
        // Episodes 50 and 51 each play their own file, numbered 0050 and 0051.
        host.tap("50");
        assertEquals("http://tw2.vodsite.example/media/mp4/07/07-002/07-002-0050.mp4", VodPlay.VIDEO_URL);
        host.tap("51");
        assertEquals("http://tw2.vodsite.example/media/mp4/07/07-002/07-002-0051.mp4", VodPlay.VIDEO_URL);
        host.tap("音頻");
        // Audio buttons are indexed from zero: index 49 is episode 50 and index 50 is episode 51.
        host.click(VodPlayChooseVoice.episodeButtons[49]);
        assertEquals("http://media-tw.example/media/mp3/07/07-002/07-002-0050.mp3", VodPlay.VIDEO_URL);
        host.click(VodPlayChooseVoice.episodeButtons[50]);
        assertEquals("http://media-tw.example/media/mp3/07/07-002/07-002-0051.mp3", VodPlay.VIDEO_URL);
        assertTrue(host.until(() -> VodPlay.mVideoView.isPlaying()));
    }

    @Test
    public void mediaThatDoesNotAnswerShowsTheErrorLayout() {
        play(host, "play" + System.nanoTime(), SUTRA);
        // Episode 9 lies beyond the three episodes this lecture lists, so the wait expects the
        // error layout and no playback.
        VodPlay.mVideoView.setVideoPath("http://de1.vod.example/media/mp4/01/01-001/01-001-0009.mp4");
        assertTrue(host.until(() -> UniversalMediaController.errorLayout.getVisibility() == View.VISIBLE));
        assertFalse(VodPlay.mVideoView.isPlaying());
    }

    @Test
    public void fullscreenHidesTheBottomLayoutUntilBack() {
        VodPlay play = play(host, "play" + System.nanoTime(), SUTRA);
        View bottom = play.findViewById(R.id.bottom_layout);
        // Fullscreen hides the bottom layout, switches to sensor landscape and hides the action
        // bar. The first back undoes all three on the same VodPlay, and only the second back
        // leaves it.
        host.tap("fullscreen_btn");
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, play.getRequestedOrientation());
        assertFalse(play.getSupportActionBar().isShowing());

        host.back();
        assertTrue(host.top() == play);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        assertTrue(play.getSupportActionBar().isShowing());
        host.back();
        assertTrue(host.top() instanceof MainActivity);
    }
}

/*
 * Checks the live channel list and LivePlay against schedules set on the server through setTimes
 * before a channel is opened. The media info provider installed before each test records every
 * source a player is given. This lets expectStream wait until a url is actually played, not just
 * stored in LivePlay.VIDEO_URL. Schedule rows are judged by their cell colours rather than their
 * text. After each test LivePlay is closed and the four default start times restored, so every
 * test starts from the usual schedule.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 9 and 10: the live channels and LivePlay with its schedule, speak tab and share. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private static final String[] SUBJECTS = {"早課", "心經講記", "佛學入門", "晚課"};
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void signIn() {
        // Every data source handed to a MediaPlayer is added to played and reported as lasting
        // Host.MEDIA_DURATION.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(Host.MEDIA_DURATION, 0);
        });
        app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("ACCOUNT", "demo").commit();
    }

    @After
    public void closeLivePlayAndRestoreTheSchedule() throws Exception {
        // closing LivePlay stops its schedule's refresh thread
        while (host.top() instanceof LivePlay) host.back();
        setTimes("00:00,08:00,14:00,20:00");
    }

    /** Sets the stand-in server's start times of livetv's four programmes. */
    private void setTimes(String times) throws Exception {
        try (InputStream in = new URL("http://app.example/stub/schedule?channel_name=livetv&times=" + times).openStream()) {
            in.readAllBytes();
        }
    }

    private static String time(int minutes) {
        // Converts minutes of the day to hh:mm, so 605 gives "10:05".
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private void openChannel(String channel) {
        host.start(new Intent(app, MainActivity.class));
        host.tap("index_live");
        // The list has six rows, and the three channel names come first, in this order.
        assertEquals(6, ((ListView) host.find("lv_live")).getCount());
        String screen = host.show();
        assertTrue(screen, screen.contains("綜合頻道\n經典頻道\n講座頻道"));
        host.tap(channel);
        assertTrue(host.top() instanceof LivePlay);
        assertEquals(channel, host.top().getTitle().toString());
    }

    private void expectStream(String url) {
        assertEquals(url, LivePlay.VIDEO_URL);
        // Waits until the provider has seen that url, not just the static field.
        assertTrue(host.until(() -> played.contains(DataSource.toDataSource(url))));
    }

    /** Each schedule row's time and title cell: p past, c current, u upcoming, by their colours. */
    private String rows() {
        StringBuilder out = new StringBuilder();
        for (String subject : SUBJECTS) {
            // The subject text sits inside the title cell. The cell's parent is the row, whose
            // first child is the time cell. So "pp cc uu uu" means the first programme is past,
            // the second current and the last two upcoming.
            View title = (View) host.find(subject).getParent();
            out.append(state(((ViewGroup) title.getParent()).getChildAt(0), R.color.s3_1, R.color.homeButton, R.color.s1_1))
                    .append(state(title, R.color.s3_2, R.color.s2_2, R.color.s1_2)).append(' ');
        }
        return out.toString().trim();
    }

    private char state(View cell, int... colours) {
        // The background must be a ColorDrawable. A colour matching none of the three gives '?',
        // which fails any expected pattern.
        int colour = ((ColorDrawable) cell.getBackground()).getColor();
        for (int i = 0; i < colours.length; i++) {
            if (colour == app.getColor(colours[i])) return "pcu".charAt(i);
        }
        return '?';
    }

    private String speak() {
        host.tap("講演內容");
        return ((TextView) host.find("tv")).getText().toString();
    }

    @Test
    public void aChannelOpensLivePlayOnTheServerChosenInSettingLive() {
        host.start(new Intent(app, SettingLive.class));
        // The server picked in SettingLive before opening the channel decides the stream host.
        host.tap("日本");
        host.back();
        openChannel("講座頻道");
        expectStream("http://jp1.streamhost.example:1935/liveedge/wdmaster/playlist.m3u8");
        // the audio switch takes the relay server of the same choice
        host.tap("音頻");
        expectStream("http://edge08.live-relay.example:1935/liveedge/wdmasteraudio/playlist.m3u8");
    }

    @Test
    public void livePlayShowsTodaysScheduleSwitchesStreamsSpeaksAndShares() throws Exception {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Programmes start at midnight, now, now plus 2 and now plus 3 minutes, so the first is
        // past, the second current and the last two upcoming.
        setTimes("00:00," + time(minute) + "," + time(minute + 2) + "," + time(minute + 3));
        // no server chosen: the first one
        openChannel("綜合頻道");
        expectStream("http://tw2.streamhost.example:1935/liveedgelist/livetv/playlist.m3u8");
        String screen = host.show();
        assertTrue(screen, screen.contains((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日"));
        assertTrue(screen, screen.contains(time(minute)));
        assertEquals("pp cc uu uu", rows());

        host.tap("音頻");
        expectStream("http://edge01.live-relay.example:1935/liveedgelist/livetvaudio/playlist.m3u8");
        // While audio plays, the video view shows a bitmap background. Later the test checks it is
        // cleared once the stream plays uncovered.
        assertTrue(LivePlay.mVideoView.getBackground() instanceof android.graphics.drawable.BitmapDrawable); // the channel's picture
        host.tap("視頻");
        expectStream("http://edge01.live-relay.example:1935/liveedgelist/livetv/playlist.m3u8");

        // The speak tab shows the current programme's talk, and switching to the schedule tab and
        // back gives the same text.
        assertEquals("心經講記第1集", speak());
        host.tap("節目表");
        assertEquals("心經講記第1集", speak());
        // the schedule and one talk, however often the tabs are switched
        assertEquals(2, host.top().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LivePlayTime || f instanceof LivePlaySpeak).count());

        host.tap("ib");
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the stream url being played.
        assertEquals(LivePlay.VIDEO_URL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(host.top() instanceof LivePlay);
        // the share sheet covers LivePlay; back from it, the stream plays on uncovered
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertTrue(host.until(() -> LivePlay.mVideoView.isPlaying()));
        assertNull(LivePlay.mVideoView.getBackground());
    }

    @Test
    public void whenEveryProgrammeHasStartedTheLastIsCurrent() throws Exception {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Start times fall at a third, two thirds and all of the minutes since midnight: at 12:00
        // (720) they are 04:00, 08:00 and 12:00. All have started, so the last is current.
        setTimes("00:00," + time(minute / 3) + "," + time(minute * 2 / 3) + "," + time(minute));
        openChannel("綜合頻道");
        assertEquals("pp pp pp cc", rows());
        assertEquals("晚課念誦", speak());
    }

    @Test
    public void beforeTheFirstProgrammeNoneIsCurrent() throws Exception {
        Calendar now = Calendar.getInstance();
        // All four start a minute from now, capped at 23:59 to stay within the day. None has
        // started, so no row is current.
        String later = time(Math.min(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 1, 23 * 60 + 59));
        setTimes(String.join(",", later, later, later, later));
        openChannel("綜合頻道");
        assertEquals("uu uu uu uu", rows());
        assertEquals("無", speak());
    }
}

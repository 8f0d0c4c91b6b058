/*
 * Tests the star in VodPlay and the watch records by playing through PlayTest.play, leaving with
 * back, then checking both the screens and the server's row counts. rows() queries the webservice
 * directly, and star() polls it after each tap, so a test continues only once the server holds the
 * expected count. A record is written when VodPlay is left. The static VodPlay.mSeekPosition, read
 * after back, gives the position the lists should show. Accounts get a nanoTime suffix so their
 * counts start at zero.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import amtb.button_animation.LikeButtonView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 16 and 17: the star in VodPlay with IndividualLike, and the watch records with IndividualRecord. */
@RunWith(RobolectricTestRunner.class)
public class LikeAndRecordTest {
    private static final String SUTRA = PlayTest.SUTRA, INTRO = "佛學入門(07-001)";
    private final Host host = new Host();

    /** How many rows the stand-in server's webservice answers to query. */
    private static int rows(String query) {
        try (InputStream in = new URL("http://127.0.0.1/webservice/" + query).openStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The service answers the literal "null" when nothing matches, which is counted as
            // zero. Any failure to fetch or parse becomes an AssertionError, so the test fails at
            // once.
            return "null".equals(reply) ? 0 : new JSONArray(reply).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the star and waits until the account's like items on the server number items. */
    private void star(String account, int items) {
        host.tap("ibLike");
        // Polling until the count matches lets the tap's request reach the server before the next
        // step reads state.
        assertTrue(host.until(() -> rows("query_like_item.php?account=" + account) == items));
    }

    private void open(String row) {
        host.tap("index_individual");
        host.tap(row);
    }

    /** The progress text IndividualLike and IndividualRecord show for the position VodPlay left at. */
    private static String progress(int episode) {
        // Seconds come from the position in milliseconds and are split into minutes and seconds,
        // so 75000 ms gives "1分15秒". This form has no hours, so it matches the list text only
        // below one hour.
        int time = VodPlay.mSeekPosition / 1000;
        return "第" + episode + "集     觀看至" + time / 60 + "分" + time % 60 + "秒";
    }

    private List<RadioButton> radios(View v, List<RadioButton> found) {
        // The walk is depth-first over the view tree, so buttons come in layout order and index 0
        // belongs to the first row.
        if (v instanceof RadioButton) found.add((RadioButton) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) radios(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    @Before
    public void setUp() {
        PlayTest.freshStart();
    }

    @Test
    public void aStarredEpisodeIsListedUntilUnstarred() {
        String me = "like" + System.nanoTime();
        PlayTest.play(host, me, SUTRA);
        assertFalse(LikeButtonView.isChecked);
        star(me, 1);
        assertTrue(LikeButtonView.isChecked);
        // The pump lets playback advance, so leaving saves a position the resumed player must then
        // reach.
        host.pump(500);
        host.back();
        int position = VodPlay.mSeekPosition;
        open("收藏");
        assertTrue(host.top() instanceof IndividualLike);
        assertNotNull(host.find(SUTRA));
        host.tap(progress(1));

        assertTrue(host.until(() -> host.top() instanceof VodPlay && VodPlay.mVideoView.isPlaying()));
        assertTrue(VodPlay.mVideoView.getCurrentPosition() >= position);
        assertEquals(SUTRA, host.top().getTitle().toString());
        assertEquals("http://de1.vod.example/media/mp4/01/01-001/01-001-0001.mp4", VodPlay.VIDEO_URL);
        assertTrue(LikeButtonView.isChecked);
        // Unstarring the only item also removes its title on the server, so the list no longer
        // shows the sutra and no title row is left.
        star(me, 0);
        assertFalse(LikeButtonView.isChecked);
        host.back();
        host.back();
        open("收藏");
        assertNull(host.find(SUTRA));
        assertEquals(0, rows("query_like_title.php?account=" + me));
    }

    @Test
    public void theStarFollowsEpisodeAndAccountAndTheTitleGoesWithItsLastItem() {
        String a = "a" + System.nanoTime(), b = "b" + System.nanoTime();
        PlayTest.play(host, a, SUTRA);
        star(a, 1);
        // Each episode has its own star. Episode 2 starts unstarred, starring it makes two items
        // under one title, and episode 1 still shows starred.
        host.tap("2");
        assertFalse(LikeButtonView.isChecked);
        star(a, 2);
        assertEquals(1, rows("query_like_title.php?account=" + a));
        host.tap("1");
        assertTrue(LikeButtonView.isChecked);
        star(a, 1);
        assertEquals(1, rows("query_like_title.php?account=" + a));
        host.back();

        // Account b's likes are kept apart from a's. Its episode 2 starts unstarred, and removing
        // b's only item deletes b's title while a keeps one title and one item.
        PlayTest.play(host, b, SUTRA);
        host.tap("2");
        assertFalse(LikeButtonView.isChecked);
        star(b, 1);
        assertEquals(1, rows("query_like_title.php?account=" + b));
        star(b, 0);
        assertEquals(0, rows("query_like_title.php?account=" + b));
        assertEquals(1, rows("query_like_title.php?account=" + a));
        assertEquals(1, rows("query_like_item.php?account=" + a));
    }

    @Test
    public void leavingVodPlayRecordsItAndTheRecordResumesAndIsDeleted() {
        String me = "rec" + System.nanoTime();
        PlayTest.play(host, me, SUTRA);
        host.pump(1000);
        host.back();
        assertTrue(VodPlay.mSeekPosition > 0);
        int position = VodPlay.mSeekPosition;
        open("歷史紀錄");
        assertTrue(host.top() instanceof IndividualRecord);
        assertNotNull(host.find(SUTRA));
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 in today's year, month, day text that the
        // record row must show.
        assertNotNull(host.find(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日"));
        host.tap(progress(1));

        assertTrue(host.until(() -> host.top() instanceof VodPlay && VodPlay.mVideoView.isPlaying()));
        assertEquals(SUTRA, host.top().getTitle().toString());
        assertEquals("http://de1.vod.example/media/mp4/01/01-001/01-001-0001.mp4", VodPlay.VIDEO_URL);
        assertTrue(position > 0 && VodPlay.mVideoView.getCurrentPosition() >= position);
        host.back();
        PlayTest.play(host, me, SUTRA);
        // Playing the title again through PlayTest, rather than from the record, starts before the
        // saved position.
        assertTrue(VodPlay.mVideoView.getCurrentPosition() < position);
        host.back();
        open("歷史紀錄");
        host.tap("layout_edit");
        assertTrue(host.top() instanceof IndividualRecordEditMode);
        // The first radio button selects the only record. After the confirmed delete, the list and
        // the server hold nothing for the account.
        host.click(radios(host.top().getWindow().getDecorView(), new ArrayList<>()).get(0));
        host.tap("確定刪除(1)");
        host.tap("OK");
        assertTrue(host.top() instanceof IndividualRecord);
        assertNull(host.find(SUTRA));
        assertEquals(0, rows("query_my_play_record.php?account=" + me));
    }

    @Test
    public void aTitleKeepsOneRecordOfItsLastEpisodeAndAGuestKeepsNone() {
        PlayTest.play(host, "anonymousLoginUser", SUTRA);
        host.back();
        // The guest account name leaves no record on the server.
        assertEquals(0, rows("query_my_play_record.php?account=anonymousLoginUser"));

        String me = "rec" + System.nanoTime();
        PlayTest.play(host, me, SUTRA);
        host.back();
        PlayTest.play(host, me, SUTRA);
        host.tap("音頻");
        host.tap("2");
        assertTrue(host.until(() -> VodPlay.mVideoView.isPlaying()));
        host.pump(500);
        host.back();
        // Two plays of the same title, the second switched to audio episode 2, still leave one
        // record, and it holds that last episode.
        assertEquals(1, rows("query_my_play_record.php?account=" + me));
        open("歷史紀錄");
        host.tap(progress(2));

        assertTrue(host.until(() -> host.top() instanceof VodPlay && VodPlay.mVideoView.isPlaying()));
        assertEquals("http://media-tw.example/media/mp3/01/01-001/01-001-0002.mp3", VodPlay.VIDEO_URL);
        assertEquals(View.VISIBLE, VodPlayChooseVoice.vod_play_choose_voice.getVisibility());
        // Index 1 is episode 2. Resuming the record marks the audio button for it, not the video
        // one, and restores the mp3 url.
        assertTrue(PlayTest.marked(VodPlayChooseVoice.episodeButtons[1], R.drawable.blue_border));
        assertFalse(PlayTest.marked(VodPlayChooseVideo.episodeButtons[1], R.drawable.blue_border));
    }

    @Test
    public void editModeDeletesOnlyTheChosenRecords() {
        String me = "rec" + System.nanoTime();
        PlayTest.play(host, me, SUTRA);
        host.back();
        PlayTest.play(host, me, INTRO);
        host.back();
        open("歷史紀錄");
        host.tap("layout_edit");
        List<RadioButton> radios = radios(host.top().getWindow().getDecorView(), new ArrayList<>());
        // There is one radio per record. Delete stays disabled until one is chosen, and becomes
        // disabled again once select-all is undone.
        assertEquals(2, radios.size());
        assertFalse(host.find("刪除").isEnabled());
        host.click(radios.get(1));
        assertNotNull(host.find("確定刪除(1)"));
        host.tap("全選");
        assertNotNull(host.find("確定刪除(2)"));
        host.tap("取消全選");
        assertFalse(host.find("刪除").isEnabled());
        // The second radio belongs to the second title's record, as the final checks show: only
        // that record is deleted.
        host.click(radios.get(1));
        host.tap("確定刪除(1)");
        host.tap("OK");
        assertNotNull(host.find(SUTRA));
        assertNull(host.find(INTRO));
    }
}

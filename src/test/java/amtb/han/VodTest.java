/*
 * Robolectric tests of the VOD tab's top list, its category dialogs and its tag filter, each
 * ending in VodPlay. Before each test, the cached child screens, the play flags and the four
 * filter selections are reset, demo is signed in, and the tab is opened on MainActivity.
 * setVodServer stores VP, which selects the media host and format seen in VIDEO_URL. playRecord
 * and plays query the server's play record over HTTP, so a test can check that a play raised the
 * count by one.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import amtb.mediaplayer.UniversalMediaController;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 11 to 13: the VOD tab's top list, category dialogs and tag filter, each opening VodPlay. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {
    private final Host host = new Host();

    /** A fresh process: signed in, no VOD child screens or play flags left from earlier tests. */
    @Before
    public void openVodTab() {
        // The tab's classify and filter screens are set to null so that none carries over from an
        // earlier test.
        IndexVod.vodClassify = null;
        IndexVod.vodFilter = null;
        VodClassify.isClassify = VodFilter.isFilter = SearchResult.isSearch = IndexHome.isFive = false;
        SpecialTopic.isSpecial = IndividualRecord.Record = IndividualLike.isLiked = IndividualDownload.isDownloaded = false;
        // Each of the four filter groups' selected id goes back to "0" before the tab opens.
        VodFilterTeacher.idSelected = VodFilterArea.idSelected = VodFilterYear.idSelected = VodFilterLanguage.idSelected = "0";
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("ACCOUNT", "demo").commit();
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.tap("index_vod");
    }

    /**
     * In these tests, "" gives mp4 files from one host and "2" gives mp3 files from port 81 of
     * another.
     */
    private void setVodServer(String position) {
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("VP", position).commit();
    }

    /** Plays the row showing text and waits for VodPlay. */
    private void play(String text) {
        host.tap(text);
        assertTrue(host.show(), host.until(() -> host.top() instanceof VodPlay));
    }

    /** The server's play record of title, "null" if it has none. */
    private static String playRecord(String title) throws Exception {
        // The title is URL-encoded as UTF-8 because titles contain Chinese, spaces, parentheses
        // and &; "因果 (問答)(08-002)" would otherwise break the query.
        try (InputStream in = new URL("http://app.vodplayer.example/webservice/query_play_record.php?title="
                + URLEncoder.encode(title, "UTF-8")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** How many plays the server counts for title (other test classes may have played it too). */
    private static int plays(String title) throws Exception {
        String record = playRecord(title);
        // A record of "null" counts as 0; any other record is reduced by the regex to the digits
        // of its count field, so one holding "count":"7" gives 7.
        return record.equals("null") ? 0 : Integer.parseInt(record.replaceAll(".*\"count\":\"(\\d+)\".*", "$1"));
    }

    /** In the filter dialog: 王老師, then 地點 → 台北. */
    private void chooseWangInTaipei() {
        host.tap("王老師");
        host.tap("地點");
        host.tap("台北");
    }

    private ListView vodHomeList() {
        return (ListView) host.find("lv_top100");
    }

    @Test
    public void topListItemOpensVodPlay() {
        String screen = host.show();
        assertTrue(screen, screen.contains("心經講記(01-001)") && screen.contains("李老師") && screen.contains("3集全"));
        play("佛學入門(07-001)");
        assertEquals("http://de1.vod.example/media/mp4/07/07-001/07-001-0001.mp4", VodPlay.VIDEO_URL);
        assertEquals("佛學入門(07-001)", host.top().getTitle().toString());
        assertEquals(2, VodClassify.episode);
    }

    @Test
    public void classifyDialogsLeadToALectureThatCountsItsPlays() throws Exception {
        setVodServer("");
        // The count is read before playing and compared as count + 1, so plays made by other test
        // classes do not matter.
        int count = plays("佛學入門(07-001)");
        host.tap("分類");
        host.tap("王老師");
        host.tap("入門課程");
        host.tap("佛學入門(07-001)");
        // After the three dialog taps, the list holds only the chosen lecture, shown with its
        // teacher and 2集全.
        assertEquals(1, vodHomeList().getCount());
        String screen = host.show();
        assertTrue(screen, screen.contains("佛學入門(07-001)") && screen.contains("王老師") && screen.contains("2集全"));
        play("佛學入門(07-001)");
        assertEquals("http://tw2.vodsite.example/media/mp4/07/07-001/07-001-0001.mp4", VodPlay.VIDEO_URL);
        assertEquals("佛學入門(07-001)", host.top().getTitle().toString());
        assertEquals(count + 1, plays("佛學入門(07-001)"));
    }

    @Test
    public void aCategoryAndALectureNamedWithMarksLeadToTheirOwnLectureAndItsRecord() throws Exception {
        setVodServer("");
        // The title contains a space and parentheses, and its category contains &; both must still
        // lead to this lecture and its record.
        String lecture = "因果 (問答)(08-002)";
        int count = plays(lecture);
        host.tap("分類");
        host.tap("李老師");
        host.tap("專題 & 演講");
        host.tap(lecture);
        play(lecture);
        assertEquals("http://tw2.vodsite.example/media/mp4/08/08-002/08-002-0001.mp4", VodPlay.VIDEO_URL);
        assertEquals(count + 1, plays(lecture));
    }

    @Test
    public void deeperCategoryAudioLectureIsAddedToThePlayRecords() throws Exception {
        setVodServer("2");
        int count = plays("彌陀經要解(02-001)");
        host.tap("分類");
        host.tap("王老師");
        host.tap("經論講座");
        // This category has a further level, so 般若部 must be listed before 淨土部 is chosen.
        assertNotNull(host.find("般若部"));
        host.tap("淨土部");
        host.tap("彌陀經要解(02-001)");
        play("彌陀經要解(02-001)");
        assertEquals("http://bj2.vodsite-cn.example:81/media/mp3/02/02-001/02-001-0001.mp3", VodPlay.VIDEO_URL);
        String record = playRecord("彌陀經要解(02-001)");
        assertEquals(count + 1, plays("彌陀經要解(02-001)"));
        // Beyond the count, the record must carry the teacher, a total of 2 episodes and an
        // introduction field of "42".
        assertTrue(record, record.contains("\"teacher\":\"王老師\"")
                && record.contains("\"total_episode\":\"2\"") && record.contains("\"introduction\":\"42\""));
    }

    @Test
    public void filterSelectionSearchesAndAResultOpensVodPlay() {
        setVodServer("");
        host.tap("篩選");
        // Before any choice is made, the current-selection button is disabled.
        assertFalse(VodFilter.btn_current.isEnabled());
        chooseWangInTaipei();
        host.tap("確定");
        String screen = host.show();
        // 王老師 in 台北 matches three lectures, listed by bare title, so 修行問答 is tapped and becomes
        // VodPlay's title.
        assertEquals(screen, 3, vodHomeList().getCount());
        assertTrue(screen, screen.contains("心經講記") && screen.contains("彌陀經要解") && screen.contains("修行問答"));
        play("修行問答");
        assertEquals("http://tw2.vodsite.example/media/mp4/07/07-002/07-002-0001.mp4", VodPlay.VIDEO_URL);
        assertEquals("修行問答", host.top().getTitle().toString());
        // VodClassify.episode takes this lecture's 51 episodes.
        assertEquals(51, VodClassify.episode);
    }

    @Test
    public void aFilterResultPlaysItsOtherEpisodes() {
        setVodServer("");
        host.tap("篩選");
        chooseWangInTaipei();
        host.tap("確定");
        play("心經講記");
        // Tapping "2" plays the second episode, and the error layout must stay hidden while it
        // plays.
        host.tap("2");
        assertEquals("http://tw2.vodsite.example/media/mp4/01/01-001/01-001-0002.mp4", VodPlay.VIDEO_URL);
        assertTrue(host.until(() -> VodPlay.mVideoView.isPlaying()));
        assertEquals(View.GONE, UniversalMediaController.errorLayout.getVisibility());
    }

    @Test
    public void aNewMainScreenOpensItsOwnCategoriesAndFilter() {
        host.tap("分類");
        // After the restart, the new main screen's dialogs must actually show, not just exist: 王老師
        // in the classify dialog and 講演者 in the filter.
        host.restart();
        assertTrue(host.until(() -> host.top() instanceof MainActivity));
        host.tap("index_vod");
        host.tap("分類");
        assertTrue(host.show(), host.find("王老師").isShown());
        host.tap("篩選");
        assertTrue(host.show(), host.find("講演者").isShown());
    }

    @Test
    public void resetClearsTheSelection() {
        host.tap("篩選");
        chooseWangInTaipei();
        // 重設 disables both buttons and clears the first area icon; choosing only 李老師 afterwards
        // gives one lecture, 因果專題, so the earlier choices no longer apply.
        host.tap("重設");
        assertFalse(VodFilter.btn_current.isEnabled());
        assertFalse(VodFilter.btn_reset.isEnabled());
        assertNull(VodFilterArea.iv[0].getDrawable());
        host.tap("講演者");
        host.tap("李老師");
        host.tap("確定");
        String screen = host.show();
        assertEquals(screen, 1, vodHomeList().getCount());
        assertTrue(screen, screen.contains("因果專題"));
    }
}

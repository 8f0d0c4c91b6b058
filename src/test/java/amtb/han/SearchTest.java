/*
 * Robolectric tests of the search screen, started directly after the static play flags are cleared
 * and the demo account is signed in. search types the words, taps the button, waits for tv_result
 * and returns the screen text, which the tests check for the count line, the titles or the
 * not-found message. play taps a result row and waits for VodPlay, whose URL, title, episode count
 * and synopsis are then checked.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the search screen, its results and not-found text; a result opens VodPlay. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Host host = new Host();

    /** A fresh process, signed in, on the search screen. */
    @Before
    public void openSearch() {
        // The chained assignments set all eight flags to false, the same set PlayTest.freshStart
        // clears.
        VodClassify.isClassify = VodFilter.isFilter = SearchResult.isSearch = IndexHome.isFive = false;
        SpecialTopic.isSpecial = IndividualRecord.Record = IndividualLike.isLiked = IndividualDownload.isDownloaded = false;
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("ACCOUNT", "demo").commit();
        host.start(new Intent(RuntimeEnvironment.getApplication(), Search.class));
    }

    /** Searches for words and waits past the loading screen for the result text. */
    private String search(String words) {
        host.type("et_search", words);
        host.tap("btn_search");
        // Waiting for tv_result gets past the loading screen to either the results or the
        // not-found text.
        assertTrue(host.until(() -> host.find("tv_result") != null));
        return host.show();
    }

    private void play(String text) {
        host.tap(text);
        assertTrue(host.show(), host.until(() -> host.top() instanceof VodPlay));
    }

    @Test
    public void resultOpensVodPlayWithItsIntroduction() {
        String screen = search("入門");
        assertTrue(screen, screen.contains("一共1筆資料") && screen.contains("佛學入門(07-001)"));
        play("佛學入門(07-001)");
        assertEquals("http://mirror1.example/media/mp4/07/07-001/07-001-0001.mp4", VodPlay.VIDEO_URL);
        assertEquals("佛學入門(07-001)", host.top().getTitle().toString());
        // A play opened from search still sets VodClassify.episode, here 2 for this lecture.
        assertEquals(2, VodClassify.episode);
        host.tap("簡介");
        assertTrue(host.show(), host.show().contains("給初學者的基礎課程。"));
    }

    @Test
    public void aTopListPlayAfterASearchPlayHasItsOwnTitle() {
        search("入門");
        play("佛學入門(07-001)");
        host.back();
        // After back, PlayTest.play starts a new main screen and plays the top list's sutra; both
        // the title bar and the static VodPlay.title must have moved off the searched lecture.
        assertEquals(PlayTest.SUTRA, PlayTest.play(host, "demo", PlayTest.SUTRA).getTitle().toString());
        assertEquals(PlayTest.SUTRA, VodPlay.title);
    }

    @Test
    public void noResultShowsTheNotFoundText() {
        String screen = search("不存在");
        assertTrue(screen, screen.contains("找不到符合搜尋字詞 (不存在) 的資料"));
    }

    @Test
    public void eachRowPlaysItsOwnAudioOrVideoAndIntroduction() {
        // VP "2" is stored before searching, and the played URL is then an mp3 on port 81 instead
        // of an mp4.
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("VP", "2").commit();
        String screen = search("經");
        assertTrue(screen, screen.contains("一共2筆資料") && screen.contains("心經講記(01-001)")
                && screen.contains("彌陀經要解(02-001)"));
        play("彌陀經要解(02-001)");
        assertEquals("http://mirror3.example:81/media/mp3/02/02-001/02-001-0001.mp3", VodPlay.VIDEO_URL);
        assertEquals("彌陀經要解(02-001)", host.top().getTitle().toString());
        host.tap("簡介");
        assertTrue(host.show(), host.show().contains("彌陀經的要義。"));
    }
}

/*
 * Runs the download flow end to end through Host. A demo user plays a title with the PlayTest
 * helpers, opens VodDownload with ibDownload, picks episodes on the video or audio tab and queues
 * them. Host completes each DownloadManager request by fetching its URI into its destination and
 * broadcasting completion. The tests can therefore check three things against one another: the
 * shadow manager's requests, the files under vodapp/download, and the LitePal download records.
 * IndividualDownload is then checked against those files and records for listing, playing,
 * deleting and opening offline.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 and 19: VodDownload's grids queue downloads; IndividualDownload lists, plays and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * A second title, so the download list has two groups.
     */
    private static final String BASICS = "佛學入門(07-001)";
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Requests enqueued on this manager are read back through its shadow by id, in enqueue order,
     * so a test's first request is 0.
     */
    private final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    @Before
    public void setUp() {
        // The tests count request ids from 0 and list every saved record, so they depend on
        // starting from this state.
        PlayTest.freshStart();
    }

    /** Opens VodDownload from title's player on tab, taps episodes and the download button. */
    private void download(String title, String tab, String... episodes) {
        // Plays title as demo, so VodDownload opens for that title.
        PlayTest.play(host, "demo", title);
        host.tap("ibDownload");
        assertTrue(host.top() instanceof VodDownload);
        // A null tab stays on the tab VodDownload opens with; in these tests that tab queues .mp4
        // files.
        if (tab != null) host.tap(tab);
        for (String episode : episodes) host.tap(episode);
        // With no episodes, the download button is left alone, so the test can inspect the grid
        // first.
        if (episodes.length > 0) host.tap("btn_download");
    }

    private static File file(String name) {
        // Host mounts external storage, so this path resolves in the tests that do not unmount it.
        return new File(Environment.getExternalStorageDirectory(), "vodapp/download/" + name);
    }

    /**
     * A view's text, plus " (off)" when it is disabled, so one string checks both. For example, a
     * disabled download button reads "下載 (off)".
     */
    static String label(Host host, String id) {
        View v = host.find(id);
        return ((TextView) v).getText() + (v.isEnabled() ? "" : " (off)");
    }

    /** Request id fetched url into the file named name, where its record says it is. */
    private void assertDownloaded(long id, String url, String name) {
        // The request's URI must be url and its destination the expected file. A non-empty file
        // shows that Host's completion wrote the fetched bytes there.
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(file(name), new File(shadowOf(request).getDestination().getPath()));
        assertTrue(name, file(name).length() > 0);
    }

    /** The saved records as "title_episode episode format", each checked to lie at its file. */
    private List<String> records() {
        List<String> records = new ArrayList<>();
        for (download d : DataSupport.findAll(download.class)) {
            assertEquals("file://" + file(d.getTitle_episode()), d.getPath());
            // Episode 2's video reads "心經講記(01-001)第2集.mp4 2 4"; the tests expect format 4 on .mp4
            // records and 3 on .mp3 ones.
            records.add(d.getTitle_episode() + " " + d.getEpisode() + " " + d.getFormat());
        }
        return records;
    }

    /**
     * Counts registered receivers for ACTION_DOWNLOAD_COMPLETE, the broadcast Host sends after
     * each completed request.
     */
    private int downloadReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size();
    }

    @Test
    public void downloadsTheChosenVideoAndAudioEpisodes() {
        // A device lets an app below target 28 speak plain HTTP, and below 29 write its own folder.
        assertTrue(app.getApplicationInfo().targetSdkVersion < 28);
        download(PlayTest.SUTRA, null);
        // Before any choice, the download button is disabled.
        assertEquals("全選 下載 (off)", label(host, "btn_select") + " " + label(host, "btn_download"));
        host.tap("2");
        // The button counts the chosen episodes: one tap gives 確定下載(1).
        assertEquals("確定下載(1)", label(host, "btn_download"));
        host.tap("btn_download");
        // After queuing, the button is disabled again; episode 2 is disabled in the grid while
        // episode 1 stays enabled.
        assertEquals("下載 (off)", label(host, "btn_download"));
        assertEquals("2 (off)", label(host, "2"));
        assertEquals("1", label(host, "1"));
        // The video comes from the mp4 host, with the episode padded to four digits: episode 2
        // becomes 01-001-0002.mp4.
        assertDownloaded(0, "http://tw2.vodsite.example/media/mp4/01/01-001/01-001-0002.mp4", "心經講記(01-001)第2集.mp4");

        host.tap("音頻");
        // Audio keeps its own downloaded set, so episode 2 is still enabled here although its
        // video was downloaded.
        assertEquals("2", label(host, "2"));
        host.tap("全選");
        assertEquals("確定下載(3)", label(host, "btn_download"));
        host.tap("btn_download");
        for (int episode = 1; episode <= 3; episode++) {
            assertEquals(episode + " (off)", label(host, "" + episode));
            // The audio requests follow the one video request, so episode n has id n; for example,
            // episode 3 is id 3, fetching 01-001-0003.mp3 from the mp3 host.
            assertDownloaded(episode, "http://media.vod.example/media/mp3/01/01-001/01-001-000" + episode + ".mp3",
                    "心經講記(01-001)第" + episode + "集.mp3");
        }
        // Records come back in the order they were saved: the video first, then audio 1 to 3.
        assertEquals(List.of("心經講記(01-001)第2集.mp4 2 4", "心經講記(01-001)第1集.mp3 1 3",
                "心經講記(01-001)第2集.mp3 2 3", "心經講記(01-001)第3集.mp3 3 3"), records());
        // one completion receiver a grid while VodDownload is open, none once it is closed
        assertEquals(2, downloadReceivers());
        host.back();
        assertEquals(0, downloadReceivers());
    }

    @Test
    public void anIntroCourseEpisodeIsFetchedFromItsPageOfFifty() {
        PlayTest.playQuestions(host);
        host.tap("ibDownload");
        // Episodes 50 and 51 lie on either side of a page of fifty, and each must keep its own
        // number in the URL: 0050 and 0051.
        host.tap("50");
        host.tap("51");
        host.tap("btn_download");
        assertDownloaded(0, "http://tw2.vodsite.example/media/mp4/07/07-002/07-002-0050.mp4", "修行問答(07-002)第50集.mp4");
        assertDownloaded(1, "http://tw2.vodsite.example/media/mp4/07/07-002/07-002-0051.mp4", "修行問答(07-002)第51集.mp4");
        // On the audio tab episode 50 is still free, so it becomes the third request, id 2.
        host.tap("音頻");
        host.tap("50");
        host.tap("btn_download");
        assertDownloaded(2, "http://media.vod.example/media/mp3/07/07-002/07-002-0050.mp3", "修行問答(07-002)第50集.mp3");
    }

    @Test
    public void aTapBesideTheSwitchTurnsToTheOtherTabAlone() {
        download(PlayTest.SUTRA, null);
        for (String shown : new String[] {"btn_voice", "btn_video"}) {
            // Clicks the area beside the switch's labels, segment_text's parent; each click must
            // flip to the other tab, voice first and then video.
            host.click((View) host.find("segment_text").getParent());
            host.pump(300);
            assertTrue(shown, ((RadioButton) host.find(shown)).isChecked());
            // Counts the video and voice fragments that are not hidden; exactly one must show, so
            // a switch that shows both or hides both fails.
            int visible = 0;
            for (Fragment tab : host.top().getFragmentManager().getFragments()) {
                if ((tab instanceof VodDownloadVideo || tab instanceof VodDownloadVoice) && !tab.isHidden()) visible++;
            }
            assertEquals(shown, 1, visible);
        }
    }

    @Test
    public void withoutExternalStorageNothingIsQueued() {
        // Episode 2 is queued while storage is still mounted, which gives one record to compare
        // against.
        download(PlayTest.SUTRA, null, "2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        host.tap("3");
        host.tap("btn_download");
        // Once storage is unmounted, the next attempt is refused with this toast.
        assertEquals("沒有外部儲存空間，無法下載", ShadowToast.getTextOfLatestToast());
        // The refused attempt adds no record for episode 3.
        assertEquals(List.of("心經講記(01-001)第2集.mp4 2 4"), records());
    }

    @Test
    public void selectionCountsOnlyEpisodesNotYetDownloaded() {
        download(PlayTest.SUTRA, null);
        host.tap("1");
        // A second tap deselects episode 1, leaving the button disabled again.
        host.tap("1");
        assertEquals("下載 (off)", label(host, "btn_download"));
        host.tap("2");
        host.tap("btn_download");
        host.tap("全選");
        // Episode 2 is already downloaded, so 全選 picks only 1 and 3: the count is 2, and the
        // select button turns to 取消全選.
        assertEquals("取消全選 確定下載(2)", label(host, "btn_select") + " " + label(host, "btn_download"));
        host.tap("取消全選");
        assertEquals("全選 下載 (off)", label(host, "btn_select") + " " + label(host, "btn_download"));
        host.tap("3");
        host.tap("btn_download");
        assertEquals(List.of("心經講記(01-001)第2集.mp4 2 4", "心經講記(01-001)第3集.mp4 3 4"), records());
        // Two requests in all, one per record; the deselected episode 1 was never sent.
        assertEquals(2, shadowOf(manager).getRequestCount());

        host.back();
        // Reopening VodDownload must rebuild the disabled state from what is stored: 2 and 3 off,
        // 1 on.
        host.tap("ibDownload");
        assertEquals("1 2 (off) 3 (off)", label(host, "1") + " " + label(host, "2") + " " + label(host, "3"));
    }

    @Test
    public void listGroupsByTitlePlaysTheFileDeletesAndOpensOffline() {
        download(PlayTest.SUTRA, null, "1", "2");
        download(BASICS, null, "1");
        // Going offline and restarting must still end on IndividualDownload, which until() waits
        // for.
        host.network(false);
        host.restart();
        assertTrue(host.until(() -> host.top() instanceof IndividualDownload));
        String screen = host.show();
        // Titles are grouped with BASICS before SUTRA here, and each episode sits under its title
        // with a leading space.
        assertTrue(screen, screen.contains(BASICS + "\n 第1集\n" + PlayTest.SUTRA + "\n 第1集\n 第2集\n"));

        host.tap("第2集");
        assertTrue(host.until(() -> host.top() instanceof VodPlay && VodPlay.mVideoView.isPlaying()));
        assertEquals("file://" + file("心經講記(01-001)第2集.mp4"), VodPlay.VIDEO_URL);
        assertEquals(PlayTest.SUTRA, VodPlay.title);
        host.back();

        host.tap("編輯");
        // check takes the first row showing the text, which is BASICS's episode 1 because BASICS
        // is listed first; with SUTRA's episode 2, that makes two.
        check(host, "第1集");
        check(host, "第2集");
        assertEquals("確定刪除(2)", label(host, "btn_delete"));
        host.tap("btn_delete");
        // Confirming with OK deletes both records and both files.
        host.tap("OK");
        assertTrue(host.until(() -> host.top() instanceof IndividualDownload));
        screen = host.show();
        // BASICS's group disappears once its only episode is gone.
        assertTrue(screen, screen.contains(PlayTest.SUTRA + "\n 第1集\n") && !screen.contains(BASICS) && !screen.contains(" 第2集\n"));
        assertEquals(List.of("心經講記(01-001)第1集.mp4 1 4"), records());
        assertFalse(file("心經講記(01-001)第2集.mp4").exists() || file("佛學入門(07-001)第1集.mp4").exists());
    }

    /** Taps the check box of the first edit-mode row showing text. */
    static void check(Host host, String text) {
        ViewGroup row = (ViewGroup) host.find(text).getParent();
        // The checkbox is taken as the first child of the row's third child, so this depends on
        // the row layout's child order.
        host.click(((ViewGroup) row.getChildAt(2)).getChildAt(0));
    }

    @Test
    public void listDropsRecordsWhoseFileIsGoneAndEditSelectsAll() {
        download(PlayTest.SUTRA, null, "1", "2");
        // Removing the file directly leaves episode 1's record pointing at nothing.
        assertTrue(file("心經講記(01-001)第1集.mp4").delete());
        host.start(new Intent(app, IndividualDownload.class));
        String screen = host.show();
        // Opening the list hides that row and also drops the record, as records() shows.
        assertTrue(screen, screen.contains(PlayTest.SUTRA + "\n 第2集\n") && !screen.contains("第1集"));
        assertEquals(List.of("心經講記(01-001)第2集.mp4 2 4"), records());

        host.tap("編輯");
        assertEquals("刪除 (off)", label(host, "btn_delete"));
        host.tap("全選");
        // 全選 counts only the one remaining episode.
        assertEquals("取消全選 確定刪除(1)", label(host, "btn_select_all") + " " + label(host, "btn_delete"));
        host.tap("取消全選");
        assertEquals("全選 刪除 (off)", label(host, "btn_select_all") + " " + label(host, "btn_delete"));
    }
}

/*
 * Drives the likes list and the settings screen under Robolectric, seeding data straight into the
 * local web service with plain HTTP GETs before any activity starts. The order matters: like()
 * creates titles and items through call(), signIn() stores the account, and only then is
 * IndividualLike started, so it loads the seeded rows. Each likes test uses a fresh account, so
 * rows left on the server by other runs never show up. The update test changes the server's
 * advertised version and puts it back in a finally block.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20 and 21: the likes list with its edit mode, and the settings list. */
@RunWith(RobolectricTestRunner.class)
public class IndividualTest {
    /**
     * The three progress texts are what the list shows for the items seeded in openLikes. 1800 of
     * 1800 seconds watched gives the finished text, 3605 seconds gives 1 h 0 min 5 s, and 75
     * seconds gives 1 min 15 s.
     */
    private static final String SUTRA = PlayTest.SUTRA, CAUSE = "因果專題(08-001)";
    private static final String MEDIA = "http://de1.vod.example/media/";
    private static final String DONE = "第1集     觀看完畢", HOURS = "第3集     觀看至1時0分5秒", MINUTES = "第1集     觀看至1分15秒";
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PlayTest.freshStart();
    }

    /**
     * commit() writes synchronously, so an activity started right after already reads STATUS "1"
     * and the account.
     */
    private void signIn(String account) {
        app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putString("STATUS", "1").putString("ACCOUNT", account).commit();
    }

    /** GETs path of the stand-in server with the pairs as its query; the reply. */
    private static String call(String path, String... pairs) throws Exception {
        // Each value is URL-encoded as UTF-8, which the Chinese titles need. The pairs must come
        // as name, value: an odd count throws ArrayIndexOutOfBoundsException. The trailing '&' is
        // left in place.
        StringBuilder url = new StringBuilder("http://127.0.0.1/").append(path).append('?');
        for (int i = 0; i < pairs.length; i += 2) {
            url.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A new account liking, of title, items "episode media time endtime" (media under MEDIA). */
    private static void like(String account, String title, int episodes, String... items) throws Exception {
        call("webservice/add_like_title.php", "title", title, "total_episode", "" + episodes,
                "introduction", "0", "account", account);
        JSONArray titles = new JSONArray(call("webservice/query_like_title.php", "account", account));
        // The new title's id is read from the account's last title, which holds only while titles
        // come back in the order they were added.
        String id = titles.getJSONObject(titles.length() - 1).getString("id");
        for (String item : items) {
            String[] f = item.split(" ");
            // The position is sent in milliseconds by appending "000" to the seconds, so time 75
            // becomes position 75000.
            call("webservice/add_like_item.php", "parent_id", id, "episode", f[0], "url", MEDIA + f[1],
                    "position", f[2] + "000", "time", f[2], "endtime", f[3], "account", account);
        }
    }

    /** Signs in a new account with three liked items of two titles and opens its likes list. */
    private String openLikes() throws Exception {
        // The nanoTime suffix gives every run its own account, so what is listed or left depends
        // only on the rows seeded here.
        String me = "likes" + System.nanoTime();
        like(me, SUTRA, 3, "1 mp4/01/01-001/01-001-0001.mp4 1800 1800", "3 mp3/01/01-001/01-001-0003.mp3 3605 5000");
        like(me, CAUSE, 1, "1 mp4/08/08-001/08-001-0001.mp4 75 3000");
        signIn(me);
        host.start(new Intent(app, IndividualLike.class));
        return me;
    }

    @Test
    public void likesAreListedByTitleWithProgressAndAnItemPlays() throws Exception {
        openLikes();
        String screen = host.show();
        // Each title is followed by its own items in the order seeded: the sutra's episodes 1 and
        // 3, then the second title's only episode.
        assertTrue(screen, screen.contains(SUTRA + "\n" + DONE + "\n" + HOURS + "\n" + CAUSE + "\n" + MINUTES + "\n"));

        host.tap(HOURS);
        // Tapping episode 3 must open VodPlay playing the liked mp3 url, with episode 3 held in
        // VodClassify and VodPlayChooseVideo and the voice chooser visible.
        assertTrue(host.until(() -> host.top() instanceof VodPlay && VodPlay.mVideoView.isPlaying()));
        assertEquals(MEDIA + "mp3/01/01-001/01-001-0003.mp3", VodPlay.VIDEO_URL);
        assertEquals(SUTRA, host.top().getTitle().toString());
        assertEquals(3, VodClassify.episode);
        assertEquals(3, VodPlayChooseVideo.mEpisode);
        assertEquals(View.VISIBLE, VodPlayChooseVoice.vod_play_choose_voice.getVisibility());
    }

    @Test
    public void editModeDeletesItemsAndATitleWithItsLastItem() throws Exception {
        String me = openLikes();
        host.tap("編輯");
        assertEquals("刪除 (off)", DownloadTest.label(host, "btn_delete"));
        // Checking two items makes the delete label show 2. After OK the second title disappears
        // too, because its only item was among those deleted.
        DownloadTest.check(host, DONE);
        DownloadTest.check(host, MINUTES);
        assertEquals("確定刪除(2)", DownloadTest.label(host, "btn_delete"));
        host.tap("btn_delete");
        host.tap("OK");
        assertTrue(host.until(() -> host.top() instanceof IndividualLike));
        String screen = host.show();
        assertTrue(screen, screen.contains(SUTRA + "\n" + HOURS + "\n") && !screen.contains(DONE) && !screen.contains(CAUSE));

        host.tap("編輯");
        // Select-all covers the one remaining item. Deleting it leaves both queries answering
        // "null", the service's empty reply.
        host.tap("全選");
        host.tap("確定刪除(1)");
        host.tap("OK");
        assertEquals("null", call("webservice/query_like_title.php", "account", me));
        assertEquals("null", call("webservice/query_like_item.php", "account", me));
    }

    private int checked(String list) {
        // Returns the row the settings list keeps checked, which is how the stored server choice
        // is read back.
        return ((ListView) host.find(list)).getCheckedItemPosition();
    }

    @Test
    public void settingsStoreTheServersInUseRecommendAndTellAbout() {
        signIn("demo");
        host.start(new Intent(app, IndividualSetting.class));
        host.tap("選擇直播點播器");
        // The live list starts at row 0. After choosing another server and reopening, row 3 is
        // checked, and likewise row 5 for the on-demand choice, so both choices persist.
        assertEquals(0, checked("lv_live"));
        host.tap("聯通2");
        host.back();
        host.tap("選擇直播點播器");
        assertEquals(3, checked("lv_live"));
        host.back();
        host.tap("選擇點播點播器");
        host.tap("香港");
        host.back();
        host.tap("選擇點播點播器");
        assertEquals(5, checked("lv_vod"));
        host.back();

        host.tap("推薦給好友");
        // The recommend row launches a chooser wrapping an ACTION_SEND intent, taken here as the
        // last external intent launched.
        Intent chooser = host.external.get(host.external.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " 分享到 " + Intent.ACTION_SEND, chooser.getAction() + " "
                + chooser.getStringExtra(Intent.EXTRA_TITLE) + " " + send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("下載地址:https://play.google.com/store/apps/details?id=amtb.han"));
        host.tap("關於");
        assertTrue(host.top() instanceof IndividualAbout);
        assertNotNull(host.find("版本 1.0"));

        // The stored choices are then checked where they are used: the live channel and an
        // on-demand episode both play from the hosts chosen above.
        host.start(new Intent(app, MainActivity.class));
        host.tap("index_live");
        host.tap("綜合頻道");
        assertEquals("http://sd1.streamhost.example:1935/liveedgelist/livetv/playlist.m3u8", LivePlay.VIDEO_URL);
        PlayTest.play(host, "demo", SUTRA);
        host.tap("2");
        assertEquals("http://hk1.vodsite.example/media/mp4/01/01-001/01-001-0002.mp4", VodPlay.VIDEO_URL);
    }

    @Test
    public void updateCheckSaysUpToDateOrOffersTheHigherVersion() throws Exception {
        host.start(new Intent(app, IndividualSetting.class));
        host.tap("檢查更新");
        assertTrue(host.until(() -> "目前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        // Raising the server's version to 2 makes the check offer version 2.0. The finally block
        // restores version 1 even when an assertion fails.
        call("stub/update_version.php", "versionCode", "2", "versionName", "2.0");
        try {
            host.tap("檢查更新");
            assertTrue(host.until(() -> host.find("發現新版本 2.0，是否下載更新？") != null));
            host.tap("下載");
        } finally {
            call("stub/update_version.php", "versionCode", "1", "versionName", "1.0");
        }
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download tap must leave a first DownloadManager request whose uri is the apk url.
        assertEquals("http://app.example/app.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }
}

/*
 * Checks MainActivity's home tab for the signed-in demo user: the picture pager with its dot
 * indicator, and the special-topic grid. Each of these must lead to VodPlay playing the right
 * video. Before each test, openHome makes the media player record every source it is given in
 * played. That lets expectPlaying wait until the player actually received the URL, not only until
 * VodPlay.VIDEO_URL holds it. Order on screen is checked against host.show(), which lists visible
 * texts in view-tree order.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 7 and 8: the home tab's top-five pager and its special topics. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The prefix of every video URL the home tab plays, followed by folder/series/series-episode,
     * for example 07/07-001/07-001-0001.mp4.
     */
    private static final String VIDEO = "http://de1.vod.example/media/mp4/";
    private final Host host = new Host();
    /**
     * Filled by the media info provider in openHome, in the order sources are opened.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void openHome() {
        // Replaces the provider the Host constructor set, since the host field is built before
        // this runs: every source is recorded and plays for Host.MEDIA_DURATION, whether or not
        // its URL answers.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(Host.MEDIA_DURATION, 0);
        });
        Context app = RuntimeEnvironment.getApplication();
        // Stored before MainActivity starts, so it opens signed in.
        app.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("ACCOUNT", "demo").commit();
        host.start(new Intent(app, MainActivity.class));
        host.pump(300);
    }

    private ViewPager pager() {
        return (ViewPager) host.find("pager");
    }

    private String pictureTitle() {
        return ((TextView) host.find("tv_picture_title")).getText().toString();
    }

    /** Taps the picture the pager shows and waits for VodPlay to play url under title. */
    private void tapPictureAndExpect(String title, String url) {
        host.tap("pager");
        expectPlaying(title, url);
    }

    private void expectPlaying(String title, String url) {
        // Waits both for VodPlay on top and for the player having been given url; either can hold
        // before the other.
        assertTrue(host.until(() -> host.top() instanceof VodPlay && played.contains(DataSource.toDataSource(url))));
        assertEquals(title, host.top().getTitle().toString());
        assertEquals(url, VodPlay.VIDEO_URL);
    }

    /** Texts occur on the screen in this order. */
    private void assertInOrder(String... texts) {
        String screen = host.show();
        int at = 0;
        for (String text : texts) {
            int next = screen.indexOf(text, at);
            // indexOf gives -1 when the text is absent, so a missing text fails here too.
            assertTrue(text + " after " + at + " in\n" + screen, next >= at);
            // The search resumes after the matched text, so a repeated text must occur once more
            // for each time it is listed.
            at = next + text.length();
        }
    }

    private int background(View v) {
        // Assumes a plain colour background; any other drawable throws ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void thePagerShowsItsPicturesTitlesAndAPictureOpensItsVideo() {
        assertEquals("心經講記(01-001)", pictureTitle());
        // One swipe forward moves from the first picture to the second.
        host.swipe("pager", false);
        assertEquals("佛學入門(07-001)", pictureTitle());
        tapPictureAndExpect("佛學入門(07-001)", VIDEO + "07/07-001/07-001-0001.mp4");
    }

    @Test
    public void threePicturesAreShownTwiceAndEachCopyOpensItsOwnVideo() {
        // Leftover play state (seek 5000 ms, episode 2) that tapping a picture must reset to
        // episode 1 at position 0.
        VodPlay.mSeekPosition = 5000;
        VodPlayChooseVideo.mEpisode = 2;
        ViewGroup dots = (ViewGroup) host.find("indicator_layout");
        // One dot per distinct picture, so three dots.
        assertEquals(3, dots.getChildCount());
        // the fourth view is the second copy of the first picture
        pager().setCurrentItem(pager().getCurrentItem() + 3, false);
        // Three pages on, the first picture's title and the first dot being focused show that this
        // page repeats the first picture.
        host.pump(200);
        assertEquals("心經講記(01-001)", pictureTitle());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 0 ? R.drawable.page_indicator_focused : R.drawable.page_indicator,
                    shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        tapPictureAndExpect("心經講記(01-001)", VIDEO + "01/01-001/01-001-0001.mp4");
        // Tapping the picture sets VodClassify's static fields from the item: its media path,
        // episode 3 and introduction 41.
        assertEquals("01/01-001/01-001-0001.mp4", VodClassify.media);
        assertEquals(3, VodClassify.episode);
        assertEquals(41, VodClassify.introduction);
        assertEquals(1, VodPlayChooseVideo.mEpisode);
        assertEquals(0, VodPlay.mSeekPosition);
    }

    @Test
    public void aTopicItemOpensSpecialTopicGroupedByFuAndAnItemPlays() {
        // Topics must appear in this order on the home tab.
        assertInOrder("經典導讀", "般若系列", "淨土系列", "修學專題", "入門系列");
        View topic = host.find("經典導讀");
        ViewGroup content = (ViewGroup) topic.getParent();
        // The topic's picture is the view right after its title in the same parent; until() waits
        // for its image to load.
        ImageView topicPicture = (ImageView) content.getChildAt(content.indexOfChild(topic) + 1);
        assertTrue(host.until(() -> topicPicture.getDrawable() != null));

        host.tap("般若系列");
        assertTrue(host.top() instanceof SpecialTopic);
        assertEquals("般若系列", host.top().getTitle().toString());
        // tv holds the topic's caption and iv its picture.
        assertEquals("般若經典的講解", ((TextView) host.find("tv")).getText().toString());
        assertTrue(host.until(() -> ((ImageView) host.find("iv")).getDrawable() != null));
        // Items come under the headers 經論 and 專題, each followed by its episode count, teacher and
        // description.
        assertInOrder("經論", "心經講記(01-001)", "3集全", "王老師", "逐句講解心經的經義。",
                "專題", "因果專題(08-001)", "1集全", "李老師", "談因果的道理。");

        host.tap("因果專題(08-001)");
        expectPlaying("因果專題(08-001)", VIDEO + "08/08-001/08-001-0001.mp4");
        // This item sets episode 1 and introduction 8.
        assertEquals(1, VodClassify.episode);
        assertEquals(8, VodClassify.introduction);
    }

    @Test
    public void aGroupTakesItsItemsWhereverTheyStand() {
        // 淨土系列's items come as 經論, 專題, 經論
        host.tap("淨土系列");
        // 彌陀經要解 and 心經講記 share one 經論 header, although the 專題 item came between them.
        assertInOrder("經論", "彌陀經要解(02-001)", "心經講記(01-001)", "專題", "因果專題(08-001)");
        host.tap("心經講記(01-001)");
        expectPlaying("心經講記(01-001)", VIDEO + "01/01-001/01-001-0001.mp4");
    }

    @Test
    public void itemsFillRowsOfTwoAndATopicGroupsItsItemsUnderOneHeader() {
        // two items share a row; a single one leaves its row's second cell empty
        assertEquals(host.find("般若系列").getParent(), host.find("淨土系列").getParent());
        // 入門系列 is alone in its row, so the row has one child.
        assertEquals(1, ((ViewGroup) host.find("入門系列").getParent()).getChildCount());

        host.tap("入門系列");
        TextView caption = (TextView) host.find("tv");
        // 入門系列 has an empty caption on an opaque white background.
        assertEquals("", caption.getText().toString());
        assertEquals(0xFFFFFFFF, background(caption));
        String screen = host.show();
        // The first and last index of the 入門 header are equal, so both items sit under a single
        // header.
        assertEquals(screen, screen.indexOf("入門\n"), screen.lastIndexOf("入門\n"));
        assertInOrder("入門\n", "佛學入門(07-001)", "給初學者的基礎課程。", "修行問答(07-002)", "修行常見問題的解答。");
        // rows alternate white and grey within the group
        View second = host.find("修行問答(07-002)");
        while (((View) second.getParent()).getId() != R.id.linearLayout) second = (View) second.getParent();
        // Climbs to the row that is a direct child of linearLayout; the group's second row must be
        // colour s3_2.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.s3_2), background(second));

        host.tap("修行問答(07-002)");
        expectPlaying("修行問答(07-002)", VIDEO + "07/07-002/07-002-0001.mp4");
    }
}

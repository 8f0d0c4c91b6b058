/*
 * Robolectric tests of the signed-in main screen, run through a Host that starts activities, finds
 * views by id or text, taps them and keeps a stack of the activities it holds. Before each test,
 * the "DATA" preferences get STATUS "1" and ACCOUNT "demo" and MainActivity is started, so every
 * test begins on the home tab. The tests cover tab switching with its icons, the first back press,
 * the repeated storage permission request, the move to the downloads list when the network drops,
 * and the two toolbar items.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the main screen's four tabs and its toolbar's search and download items. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Host host = new Host();

    @Before
    public void signIn() {
        // commit writes both values before it returns, so MainActivity finds a signed-in account
        // when the next line starts it.
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("ACCOUNT", "demo").commit();
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void tabsSwitchTheirFragmentsAndIcons() {
        // The four arrays are parallel by tab index: tab i is clicked by its id, shows views[i]
        // only while it is chosen, and its icon icons[i] uses art[i][1] when chosen and art[i][0]
        // otherwise.
        String[] tabs = {"index_home", "index_live", "index_vod", "index_individual"};
        String[] views = {"pager", "lv_live", "btn_classify", "lv_individual"};
        int[] icons = {R.id.iv_home, R.id.iv_live, R.id.iv_vod, R.id.iv_individual};
        int[][] art = {{R.drawable.home, R.drawable.home_selected}, {R.drawable.live, R.drawable.live_selected},
                {R.drawable.vod, R.drawable.vod_selected}, {R.drawable.individual, R.drawable.individual_selected}};
        // the home tab is chosen at the start; home comes again last to show its kept fragment
        for (int tab : new int[] {-1, 1, 2, 3, 0, 2}) {
            // A value of -1 clicks nothing, so the first pass checks the start state, which
            // Math.max below counts as tab 0.
            if (tab >= 0) host.click(host.find(tabs[tab]));
            host.pump(300);
            int chosen = Math.max(tab, 0);
            for (int i = 0; i < 4; i++) {
                // Exactly one of the four views may be found; on the pass for tab 2 only
                // btn_classify is present, and pager, lv_live and lv_individual must be absent.
                assertEquals(tabs[chosen] + " shows " + views[i], i == chosen, host.find(views[i]) != null);
                ImageView icon = host.top().findViewById(icons[i]);
                // getCreatedFromResId returns the drawable resource the icon was loaded from,
                // which is how selected and unselected art are told apart.
                assertEquals(tabs[chosen] + " icon " + i, art[i][i == chosen ? 1 : 0],
                        shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void aFirstBackOnlyAsksForASecond() {
        // One back press only shows the toast and leaves MainActivity on top.
        host.back();
        assertEquals("再按一次返回鍵退出", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void aRefusedStoragePermissionIsAskedAgainUntilRefusedForGood() {
        MainActivity main = (MainActivity) host.top();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The activity must already have asked for the permission while starting; the request
        // object is kept so it can be compared by identity.
        Object asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        // With the rationale set to true, the refused permission may still be asked for, so the
        // denied result must lead to a new request object.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        main.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        // "don't ask again": the system answers a request at once, so it is not made again
        asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        main.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        // Getting the same object as before means no new request was made.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void losingTheNetworkLeadsToTheDownloadsList() {
        host.network(false);
        assertTrue(host.show(), host.until(() -> host.top() instanceof IndividualDownload));
        assertEquals("連線中斷", ShadowToast.getTextOfLatestToast());
        // After the switch, the host's stack must hold exactly one activity.
        assertEquals(1, host.stack.size());
    }

    @Test
    public void toolbarOpensSearchAndDownloads() {
        host.tap("搜尋");
        assertTrue(host.top() instanceof Search);
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        host.tap("下載");
        assertTrue(host.show(), host.top() instanceof IndividualDownload);
    }
}

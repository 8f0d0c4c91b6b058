/*
 * Drives the app through Host as a user would, checking four things: a guest who skips sign-in
 * gets the NEEDS_SIGN_IN dialog, a signed-in user's personal rows open their screens,
 * RegisterOrLogin accepts and refuses as it should, and logging out returns to SplashScreen.
 * Sign-in state lives in the app's DATA preferences under STATUS and ACCOUNT. openMain writes that
 * state before MainActivity starts, and the tests read it back after the app acts. Both row and
 * submit pump the looper after acting, so the next assertion sees the resulting screen.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5 and 22: the guest account, the RegisterOrLogin screen and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Text of the dialog the app raises when a guest uses a signed-in feature; assertNeedsSignIn
     * finds the dialog by this exact text.
     */
    private static final String NEEDS_SIGN_IN = "需要註冊登入後才能使用此功能";
    /**
     * JUnit builds a new instance for each test, so each test gets its own Host and an empty
     * activity stack.
     */
    private final Host host = new Host();
    /**
     * These are the same preferences the app reads and writes, so values put here change what it
     * sees, and its own writes can be asserted on.
     */
    private final SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE);

    /**
     * Signs in as account and opens MainActivity on its personal tab, the view with id name
     * index_individual.
     */
    private void openMain(String account) {
        // commit() stores the values synchronously, so they are in place before MainActivity is
        // set up on the next line.
        data.edit().putString("STATUS", "1").putString("ACCOUNT", account).commit();
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.click(host.find("index_individual"));
        // 200 ms of looper time lets the personal list fill before row() scans it.
        host.pump(200);
    }

    /** Taps the personal menu's row with this label (the toolbar shows 下載 too). */
    private void row(String label) {
        // Only rows the ListView has laid out as children are searched, so a label scrolled out of
        // view is not found.
        ListView list = host.top().findViewById(R.id.lv_individual);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (label.equals(text.getText().toString())) {
                host.click(text);
                host.pump(200);
                return;
            }
        }
        throw new AssertionError("no row " + label + "\n" + host.show());
    }

    /**
     * Checks that the dialog is up while MainActivity stays on top (no other screen opened), then
     * that 確定 dismisses it; what names the attempt in failure messages.
     */
    private void assertNeedsSignIn(String what) {
        assertNotNull(what + "\n" + host.show(), host.find(NEEDS_SIGN_IN));
        assertTrue(what, host.top() instanceof MainActivity);
        host.tap("確定");
        assertNull(what, host.find(NEEDS_SIGN_IN));
    }

    @Test
    public void skipOpensTheMainScreenAsAGuestWhoMustSignInForOwnThings() {
        // Opens SplashScreen as the launcher icon does; 略過 there enters as a guest, whose account
        // is stored as anonymousLoginUser.
        host.launch();
        host.tap("略過");
        assertTrue(host.until(() -> host.top() instanceof MainActivity));
        assertEquals("anonymousLoginUser", data.getString("ACCOUNT", ""));
        // The personal tab is not open yet, so this 下載 is the toolbar's.
        host.tap("下載");
        assertNeedsSignIn("toolbar download");
        host.click(host.find("index_individual"));
        host.pump(200);
        // Each of these personal rows must raise the dialog and leave MainActivity on top.
        for (String label : new String[] {"下載", "歷史紀錄", "收藏"}) {
            row(label);
            assertNeedsSignIn(label);
        }
        // A guest has no 登出 row.
        assertNull(host.find("登出"));
    }

    @Test
    public void signedInRowsOpenTheScreensTheirLabelsName() {
        openMain("demo");
        // labels and screens are parallel arrays: row i must open screens[i].
        String[] labels = {"下載", "歷史紀錄", "收藏", "設定"};
        Class<?>[] screens = {IndividualDownload.class, IndividualRecord.class, IndividualLike.class, IndividualSetting.class};
        for (int i = 0; i < labels.length; i++) {
            row(labels[i]);
            assertEquals(labels[i], screens[i], host.top().getClass());
            // Back must bring MainActivity to the top again before the next row, or row() would
            // search another screen for its list.
            host.back();
            assertTrue(labels[i], host.until(() -> host.top() instanceof MainActivity));
        }
        // A signed-in user sees no 註冊 row.
        assertNull(host.find("註冊"));
    }

    /**
     * Fills the top screen's account and password fields, clicks the radio button choice unless it
     * is 0, then presses btn_correct; a choice of 0 leaves register or login unchosen.
     */
    private void submit(String account, String password, int choice) {
        Activity screen = host.top();
        ((EditText) screen.findViewById(R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        if (choice != 0) host.click(screen.findViewById(choice));
        host.click(screen.findViewById(R.id.btn_correct));
        host.pump(200);
    }

    @Test
    public void registerOrLoginScreenRegistersAndLogsIn() {
        // A name from System.nanoTime() keeps clear of demo and the other fixed names, so
        // registering it takes the success path.
        String account = "r" + System.nanoTime();
        host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class));
        submit(account, "pw1", R.id.rb_register);
        assertEquals("註冊成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SplashScreen);

        // A new RegisterOrLogin is started so the same account and password can be submitted
        // again, this time with rb_login.
        host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class));
        submit(account, "pw1", R.id.rb_login);
        assertEquals("登入成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SplashScreen);
    }

    @Test
    public void registerOrLoginScreenRefusesTakenNamesWrongPasswordsAndNoChoice() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class));
        // With neither option chosen, pressing btn_correct shows no toast at all.
        submit("nobody" + System.nanoTime(), "pw", 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        // demo already exists, so registering it is refused. A wrong password for it and the pair
        // guest/demo123 both get the same refusal.
        submit("demo", "pw", R.id.rb_register);
        assertEquals("此帳號已有人使用!", ShadowToast.getTextOfLatestToast());
        submit("demo", "wrong", R.id.rb_login);
        assertEquals("帳號或密碼有誤", ShadowToast.getTextOfLatestToast());
        submit("guest", "demo123", R.id.rb_login);
        assertEquals("帳號或密碼有誤", ShadowToast.getTextOfLatestToast());
        // After these refusals the user is still on the one RegisterOrLogin screen, and nothing
        // was pushed above it.
        assertTrue(host.top() instanceof RegisterOrLogin);
        assertEquals(1, host.stack.size());
    }

    @Test
    public void logOutAndTheGuestsRegisterRowReturnToTheSplashDialog() {
        openMain("demo");
        // 登出 must clear the stack down to one SplashScreen and set STATUS back to "0".
        row("登出");
        assertTrue(host.until(() -> host.top() instanceof SplashScreen && host.stack.size() == 1));
        assertEquals("0", data.getString("STATUS", ""));
        // Re-entering as a guest puts a 註冊 row on the personal menu, which must lead back to the
        // same lone SplashScreen.
        host.tap("略過");
        assertTrue(host.until(() -> host.top() instanceof MainActivity));
        host.click(host.find("index_individual"));
        host.pump(200);
        row("註冊");
        assertTrue(host.until(() -> host.top() instanceof SplashScreen && host.stack.size() == 1));
        assertNotNull(host.find("略過"));
    }
}

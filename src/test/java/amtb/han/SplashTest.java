/*
 * Robolectric tests of starting the app through the splash screen and its dialog for registering,
 * logging in or skipping. signIn fills in the account and password, taps 註冊 or 登入 when one is
 * given, then taps 確定. The dialog refuses an empty account, then an empty password, then a missing
 * choice, then a taken name or a wrong password, each with its own toast, and the splash screen
 * stays open. A stored STATUS "1" lets a later launch go straight on to MainActivity.
 */
package amtb.han;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: the start, registering and logging in through the splash screen's dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Host host = new Host();

    private void signIn(String account, String password, String choice) {
        host.type("et_account", account);
        host.type("et_password", password);
        // Passing null leaves the register or login choice as it was, which is how the
        // missing-choice toast is reached.
        if (choice != null) host.tap(choice);
        host.tap("確定");
    }

    @Test
    public void firstStartShowsTheDialogAndASignedInStartGoesOn() {
        host.launch();
        // The progress bar is waited for before the dialog's three choices are read from the
        // screen.
        assertTrue(host.until(() -> ((ProgressBar) host.top().findViewById(R.id.progressBar)) != null));
        String screen = host.show();
        assertTrue(screen, screen.contains("註冊") && screen.contains("登入") && screen.contains("略過"));

        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit()
                .putString("STATUS", "1").putString("ACCOUNT", "demo").commit();
        // With STATUS "1" stored, the second launch skips the dialog, and its progress bar must be
        // full once MainActivity is on top.
        ProgressBar progress = host.launch().findViewById(R.id.progressBar);
        assertTrue(host.until(() -> host.top() instanceof MainActivity));
        assertEquals(progress.getMax(), progress.getProgress());
    }

    @Test
    public void registersANewAccount() {
        host.launch();
        String account = "new" + System.nanoTime();
        signIn(account, "pw", "註冊");
        assertTrue(host.until(() -> host.top() instanceof MainActivity));
        assertEquals("註冊成功!", ShadowToast.getTextOfLatestToast());
        host.launch();
        // A relaunch after registering goes to MainActivity by itself, and the host's stack then
        // holds two activities.
        assertTrue(host.until(() -> host.top() instanceof MainActivity && host.stack.size() == 2));
    }

    @Test
    public void registrationNeedsAccountPasswordChoiceAndAFreeName() {
        host.launch();
        signIn("", "pw", null);
        assertEquals("請輸入帳號", ShadowToast.getTextOfLatestToast());
        signIn("someone", "", null);
        assertEquals("請輸入密碼", ShadowToast.getTextOfLatestToast());
        signIn("someone", "pw", null);
        assertEquals("請選擇註冊或是登入", ShadowToast.getTextOfLatestToast());
        // The account demo already exists, so registering it is refused and the dialog stays.
        signIn("demo", "pw", "註冊");
        assertEquals("此帳號已有人使用!", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SplashScreen);
        assertNotNull(host.find("略過"));
    }

    @Test
    public void logsInAndRefusesAWrongPassword() {
        host.launch();
        signIn("demo", "wrong", "登入");
        assertEquals("帳號或密碼有誤", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof SplashScreen);
        assertNotNull(host.find("確定"));

        // Only the password is typed again; the account and the 登入 choice carry over from the
        // failed attempt.
        host.type("et_password", "demo123");
        host.tap("確定");
        assertTrue(host.until(() -> host.top() instanceof MainActivity));
        // A successful login writes the account to the DATA preferences.
        assertEquals("demo", RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE)
                .getString("ACCOUNT", ""));
    }
}

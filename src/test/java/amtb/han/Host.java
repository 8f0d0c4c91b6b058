package amtb.han;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Does the host's part for the launcher and the tests: it keeps the activity stack as Android
 * would (starting what the app starts, resuming what lies below a finished screen, clearing the
 * screens above one that an intent with FLAG_ACTIVITY_CLEAR_TOP names), lets the main looper and
 * real time run, mounts the external storage, completes DownloadManager requests by fetching their
 * URI into their destination, reports the network on or off, and gives the media player a media
 * source for a URL that answers, or a playback error. URL.getContent() gives the response's
 * InputStream, as on Android. It finds views the way a user does, by the text they show or their
 * id name, and presses back as a key.
 */
public class Host {
    /** Duration of the stand-in media source: 1:02:03. */
    public static final int MEDIA_DURATION = 3723000;
    private static boolean contentHandlerSet;

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app started that no activity of its own handles (choosers, other apps). */
    public final List<Intent> external = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Robolectric numbers downloads from 0. */
    private long downloadsDone = -1;
    /** The URL the media player was last given. */
    private String media;
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    public Host() {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(this::mediaInfo);
        synchronized (Host.class) {
            try {
                if (!contentHandlerSet) URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                    @Override
                    public Object getContent(URLConnection connection) throws java.io.IOException {
                        return connection.getInputStream();
                    }
                });
            } catch (Error e) {
                // set already by a Host of another Robolectric sandbox in this JVM
            }
            contentHandlerSet = true;
        }
    }

    /** A source plays for MEDIA_DURATION if its URL answers (HTTP 200, or a file that opens), else fails at once. */
    private ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        media = ReflectionHelpers.getField(source, "dataSource");
        boolean answers;
        try {
            URLConnection connection = new URL(media).openConnection();
            connection.getInputStream().close();
            answers = !(connection instanceof HttpURLConnection) || ((HttpURLConnection) connection).getResponseCode() == 200;
        } catch (Exception e) {
            answers = false;
        }
        if (answers) return new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(-1, 0);
        info.scheduleErrorAtOffset(1, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // events come after offset 0
        return info;
    }

    /** What ConnectivityManager reports: the network this host started with, or none (airplane mode). */
    public void network(boolean on) {
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /** Finishes every screen and opens SplashScreen from the launcher icon again; the app's data stays. */
    public Activity restart() {
        for (ActivityController<? extends Activity> c : stack) c.get().finish();
        sync();
        return launch();
    }

    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreen.class);
        return start(intent);
    }

    public Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean cleared = false;
        for (int i = stack.size() - 1; i >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
            if (type.isInstance(stack.get(i).get()) && !stack.get(i).get().isFinishing()) {
                // finishes that screen and every one above it; the one below stays stopped
                for (int j = stack.size() - 1; j >= i; j--) {
                    ActivityController<? extends Activity> c = stack.remove(j);
                    c.get().finish();
                    if (j == stack.size() && !c.get().isDestroyed()) c.pause().stop();
                    if (!c.get().isDestroyed()) c.destroy();
                }
                cleared = true;
                break;
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() || cleared ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) below.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        if (below != null && !below.get().isFinishing()) below.stop();
        sync();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Follows finished and started activities and completes downloads. */
    public void sync() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(i);
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    if (i == stack.size() && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else {
                    external.add(next);
                }
                changed = true;
            }
        }
        completeDownloads();
    }

    private void completeDownloads() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        while (shadowOf(manager).getRequest(downloadsDone + 1) != null) {
            long id = ++downloadsDone;
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            File file = new File(shadowOf(request).getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** Lets the main looper and real time run for about millis of real time. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private void step() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        sync();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Pumps until the condition holds; false if it did not within ten seconds. */
    public boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    /** The dialogs open over the top activity, topmost first. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
            Activity owner = context instanceof Activity ? (Activity) context : null;
            if (dialog.isShowing() && (owner == null || owner == top())) shown.add(0, dialog);
        }
        return shown;
    }

    /** The windows a user sees, topmost first: open dialogs, then the top activity. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) roots.add(dialog.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The first visible view showing text, or whose id name is text; null if none. */
    public View find(String text) {
        for (Dialog dialog : dialogs()) {
            for (int which = -3; which <= -1; which++) {
                View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                        : dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which) : null;
                if (button != null && button.isShown() && text.equals(((TextView) button).getText().toString())) return button;
            }
        }
        for (View root : windows()) {
            View v = find(root, text);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v.getId() > 0 && text.equals(idName(v))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Taps the view, list row, toolbar menu item or dialog button showing text; on a pager, its shown page. */
    public void tap(String text) {
        View v = find(text);
        if (v == null) {
            MenuItem item = menuItem(text);
            if (item == null) throw new AssertionError("nothing shows " + text + "\n" + show());
            top().onOptionsItemSelected(item);
        } else {
            click(v instanceof ViewPager ? shownPage((ViewPager) v) : v);
        }
        pump(200);
    }

    private View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() <= pager.getScrollX() && pager.getScrollX() < page.getRight()) return page;
        }
        throw new AssertionError("no page shown");
    }

    /** Turns the pager with that id name to its next page (or the one before), as a finger's swipe does. */
    public void swipe(String id, boolean back) {
        View v = find(id);
        if (!(v instanceof ViewPager)) throw new AssertionError("no pager " + id);
        ViewPager pager = (ViewPager) v;
        boolean[] settled = {false};
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                settled[0] = state == ViewPager.SCROLL_STATE_IDLE;
            }
        };
        pager.addOnPageChangeListener(listener);
        pager.setCurrentItem(pager.getCurrentItem() + (back ? -1 : 1), true);
        // each frame drawn moves the scroll on
        boolean done = until(() -> {
            pager.computeScroll();
            return settled[0];
        });
        pager.removeOnPageChangeListener(listener);
        if (!done) throw new AssertionError("the pager did not settle");
        pump(200);
    }

    private MenuItem menuItem(String text) {
        for (View root : windows()) {
            for (Toolbar toolbar : toolbars(root, new ArrayList<>())) {
                Menu menu = toolbar.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (text.equals(String.valueOf(menu.getItem(i).getTitle()))) return menu.getItem(i);
                }
            }
        }
        return null;
    }

    private List<Toolbar> toolbars(View v, List<Toolbar> found) {
        if (v instanceof Toolbar) found.add((Toolbar) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) toolbars(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /** Clicks the view or its first clickable ancestor, or the list row that holds it. */
    public void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            if (c.hasOnClickListeners() || c.isClickable()) {
                if (!c.isEnabled()) throw new AssertionError("disabled: " + (c instanceof TextView ? ((TextView) c).getText() : idName(c)));
                c.performClick();
                return;
            }
        }
        throw new AssertionError("not clickable: " + v);
    }

    public void type(String id, String text) {
        View v = find(id);
        if (!(v instanceof EditText)) throw new AssertionError("no text field " + id);
        ((EditText) v).setText(text);
    }

    /** Presses the back key (down, then up) on the top dialog or screen. */
    public void back() {
        View window = windows().get(0);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump(200);
    }

    /** The top screen's title and every visible text of it, of open dialogs and of the last toast. */
    public String show() {
        StringBuilder out = new StringBuilder();
        if (top() != null) out.append("screen: ").append(top().getClass().getSimpleName()).append('\n');
        for (View root : windows()) texts(root, out);
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (Intent intent : external) out.append("outside the app: ").append(describe(intent)).append('\n');
        if (media != null) out.append("media: ").append(media).append('\n');
        return out.toString();
    }

    /** An intent's action, type and extras, with those of an intent it wraps. */
    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) out.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            out.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                    : value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
        }
        return out.toString();
    }

    private void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            out.append('[').append(idName(v)).append("] ").append(((EditText) v).getText())
                    .append(" (").append(((EditText) v).getHint()).append(")\n");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the screen, with any open dialogs centred over it, into a PNG file. */
    public void shot(File file) throws Exception {
        List<View> roots = windows();
        View screen = roots.get(roots.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            canvas.save();
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

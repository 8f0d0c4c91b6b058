package amtb.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a URL and returns its body, or null when the request throws or the status is not 200.
 * The callers run on the main thread, so the request runs on a thread of its own while the caller
 * waits for it. Every caller passes null params, and none are sent.
 */
public class HttpUtils {

    public static String post(Context context, String url, Map<String, String> params) {
        return request("POST", url);
    }

    public static String get(Context context, String url, Map<String, String> params) {
        return request("GET", url);
    }

    private static String request(final String method, final String url) {
        return waitFor(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(encode(url)).openConnection();
                try {
                    connection.setRequestMethod(method);
                    if (method.equals("POST")) {
                        connection.setDoOutput(true);
                        connection.getOutputStream().close();
                    }
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    InputStream input = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = input.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    return body.toString("UTF-8");
                } finally {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Runs work on a thread of its own while the caller, on the main thread, waits for its result;
     * null when it throws.
     */
    public static <T> T waitFor(Callable<T> work) {
        FutureTask<T> task = new FutureTask<T>(work);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Percent-encodes the URL's non-ASCII text as UTF-8 (callers put raw Chinese into query
     * strings); ASCII, already-escaped text included, is left as it is.
     */
    private static String encode(String url) throws Exception {
        Matcher matcher = Pattern.compile("[^\\x00-\\x7F]+").matcher(url);
        StringBuffer encoded = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(encoded, URLEncoder.encode(matcher.group(), "UTF-8"));
        }
        matcher.appendTail(encoded);
        return encoded.toString();
    }
}

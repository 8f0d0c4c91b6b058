/*
 * Flips a star image on each click and mirrors that choice on the server as a liked episode for
 * the signed-in account. The click reads the episode's details from VodPlay's static state on the
 * main thread. A background thread then looks up the account's like-title id. When liking, it adds
 * the title first if the title is missing, then adds the item. When unliking, it deletes the item,
 * and also deletes the title when this was its only item. Lookups go through query and writes
 * through send.
 */
package amtb.button_animation;

import amtb.han.R;
import amtb.han.VodClassify;
import amtb.han.VodPlay;
import amtb.han.VodPlayChooseVideo;
import amtb.mediaplayer.UniversalMediaController;
import amtb.utils.HttpUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * VodPlay 底部列的星號（我的最愛）。點一下切換星號，並把此集加入或移出帳號的我的最愛。
 */
public class LikeButtonView extends FrameLayout implements View.OnClickListener {
    /**
     * Static, so each new LikeButtonView replaces it and it holds the image of the most recently
     * built button.
     */
    public static ImageView ivStar;
    /**
     * Shared by every instance, so one toggle is seen by all of them.
     */
    public static boolean isChecked;
    private static final String WEB = "http://app.vodplayer.example/webservice/";

    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivStar = new ImageView(context);
        ivStar.setImageResource(R.drawable.ic_star_rate_off);
        addView(ivStar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The image flips at once, before any network work, and stays flipped even if the server
        // calls fail.
        isChecked = !isChecked;
        ivStar.setImageResource(isChecked ? R.drawable.ic_star_rate_on : R.drawable.ic_star_rate_off);

        // 此集的資料在點擊當下取得，網路部分在執行緒中進行
        final boolean like = isChecked;
        // account falls back to an empty string when nothing is stored under ACCOUNT.
        final Context context = getContext();
        final String account = context.getSharedPreferences("DATA", Context.MODE_PRIVATE).getString("ACCOUNT", "");
        final String title = VodPlay.title;
        final int episode = VodPlayChooseVideo.mEpisode;
        final String url = VodPlay.VIDEO_URL;
        // The position is in milliseconds and is sent twice: as position, and as whole seconds in
        // time (125400 ms gives time=125).
        final int position = VodPlay.mVideoView.getCurrentPosition();
        // The cast requires this view to sit inside a VodPlay activity; any other host throws
        // ClassCastException on the main thread.
        final String endtime = ((VodPlay) context).CalcEndTime((String) UniversalMediaController.mEndTime.getText());
        new Thread() {
            @Override
            public void run() {
                try {
                    // -1 means either no matching title or a failed query.
                    int parent_id = findTitleId(context, title, account);
                    if (like) {
                        // 此帳號還沒有這部影片的最愛標題時，先新增標題
                        if (parent_id == -1) {
                            send(WEB + "add_like_title.php?title=" + encode(title)
                                    + "&total_episode=" + VodClassify.episode
                                    + "&introduction=" + VodClassify.introduction
                                    + "&account=" + encode(account));
                            // Queries again to read the id the server assigned. If it is still -1,
                            // the item is sent with parent_id=-1.
                            parent_id = findTitleId(context, title, account);
                        }
                        send(WEB + "add_like_item.php?parent_id=" + parent_id
                                + "&episode=" + episode
                                + "&url=" + encode(url)
                                + "&position=" + position
                                + "&time=" + position / 1000
                                + "&endtime=" + endtime
                                + "&account=" + encode(account));
                    } else if (parent_id != -1) {
                        // 這是此標題的最後一集時，標題一併刪除
                        if (countItems(context, parent_id, account) == 1) {
                            // Items are counted before any delete, so a count of 1 means this
                            // episode is the title's only item. A failed count returns 0, and the
                            // title is kept.
                            send(WEB + "delete_like_title.php?id=" + parent_id + "&account=" + encode(account));
                        }
                        send(WEB + "delete_like_item.php?parent_id=" + parent_id
                                + "&episode=" + episode + "&account=" + encode(account));
                    }
                } catch (Exception e) {
                    // Any failure ends the thread here, leaving the star as it was toggled.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** 此帳號這部影片的最愛標題 id，沒有時為 -1 */
    private static int findTitleId(Context context, String title, String account) {
        try {
            JSONArray jArray = new JSONArray(query(context, WEB + "query_like_title.php?account=" + encode(account)));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // A match needs both title and account to be equal. The first match wins.
                if (title.equals(json_data.getString("title")) && json_data.getString("account").equals(account)) {
                    return Integer.parseInt(json_data.getString("id"));
                }
            }
        } catch (Exception e) {
            // Any exception, including an unparsable body, yields -1.
            Log.e("log_tag", e.toString());
        }
        return -1;
    }

    /** 此帳號在這個標題下有幾集最愛 */
    private static int countItems(Context context, int parent_id, String account) {
        int count = 0;
        try {
            JSONArray jArray = new JSONArray(query(context, WEB + "query_like_item.php?account=" + encode(account)));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // One unparsable parent_id ends the loop, and the count so far is returned.
                if (parent_id == Integer.parseInt(json_data.getString("parent_id")) && json_data.getString("account").equals(account)) {
                    count++;
                }
            }
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
        }
        return count;
    }

    /**
     * Tries POST first and falls back to GET when POST yields null. The result can still be null.
     */
    private static String query(Context context, String URL) throws Exception {
        String data = HttpUtils.post(context, URL, null);
        if (data == null) {
            data = HttpUtils.get(context, URL, null);
        }
        return data;
    }

    /**
     * The response is not read, so only a thrown exception reaches the caller's catch.
     */
    private static void send(String URL) throws Exception {
        new DefaultHttpClient().execute(new HttpGet(URL));
    }

    /**
     * String.valueOf turns a null argument into the text null instead of throwing.
     */
    private static String encode(String s) throws Exception {
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }
}

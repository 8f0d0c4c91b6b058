/*
 * Shows the signed-in account's liked titles, each followed by its saved viewing records, and
 * opens playback when a record is tapped. onCreate reads the account from the "DATA" preferences
 * and fetches the titles into the static like_* arrays. It then calls setLikeItem only when at
 * least one title came back. setLikeItem fetches the records into the item_* arrays, counts them
 * per title and builds the rows in code. setClick fills static fields on VodClassify, VodPlay and
 * VodPlayChooseVideo from one record and starts VodPlay.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 個人喜好清單
 */
public class IndividualLike extends AppCompatActivity {

    /**
     * Static, so the arrays are shared by every instance. The like_* arrays are parallel and
     * indexed by title; the item_* arrays are parallel and indexed by record in response order.
     */
    public static String[] like_title, item_position, item_time, item_endtime, item_url, item_episode;
    public static int[] like_total_episode, like_id, item_count, item_id;
    /**
     * Set to true when a record row is clicked, just before VodPlay is started.
     */
    public static boolean isLiked;

    Toolbar toolbar;
    DisplayMetrics mdisplay;
    Context context;

    private LinearLayout[] linearLayouts;
    LinearLayout content;

    /**
     * count is the next row index while setLikeItem builds rows, and number is the title count
     * from onCreate; setClick has a parameter of the same name that shadows number.
     */
    private int count = 0, number;
    private String Account;

    RelativeLayout layout_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_like);
        context = this;
        initView();
        setTitle(R.string.i_like);

        // VodPlay.settings is static, so this assignment also changes what VodPlay reads from it.
        VodPlay.settings = getSharedPreferences("DATA", 0);
        Account = VodPlay.settings.getString("ACCOUNT", "");

        try {
            String URL = "http://app.service.example/webservice/query_like_title.php?account=" + URLEncoder.encode(Account, "UTF-8");
            // POST is tried first, and GET is the fallback only when POST yields null; if both
            // fail, new JSONArray(null) throws and the catch below logs it.
            String response = HttpUtils.post(context, URL, null);
            if (response == null)
                response = HttpUtils.get(context, URL, null);

            JSONArray jsonArray = new JSONArray(response);
            like_title = new String[jsonArray.length()];
            like_total_episode = new int[jsonArray.length()];
            like_id = new int[jsonArray.length()];
            // item_count starts at all zeros and is filled by setLikeItem, so it must be allocated
            // here with the title arrays before setLikeItem runs.
            item_count = new int[jsonArray.length()];
            number = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                like_title[i] = jsonData.getString("title");
                // The service sends numbers as strings, so they are parsed; a non-numeric value
                // throws and ends the loop in the catch.
                like_total_episode[i] = Integer.parseInt(jsonData.getString("total_episode"));
                like_id[i] = Integer.parseInt(jsonData.getString("id"));
            }
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
        }

        // A failed fetch leaves number at 0, so no rows are built and the screen stays empty.
        if (number != 0)
            setLikeItem();
        // count is only an index while rows are being built, and each listener keeps its own copy,
        // so resetting it affects no existing row.
        count = 0;
    }

    private void initView() {
        layout_edit = (RelativeLayout) findViewById(R.id.layout_edit);
        layout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IndividualLike.this, IndividualLikeEditMode.class);
                // With CLEAR_TOP, an edit screen already on the back stack is brought forward and
                // the activities above it are closed, so the stack does not grow.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        content = (LinearLayout) findViewById(R.id.content);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setLikeItem() {
        // Only widthPixels is used for sizing below; every icon and row size is a fraction of the
        // screen width.
        mdisplay = getResources().getDisplayMetrics();
        float y = mdisplay.heightPixels / mdisplay.ydpi;
        float x = mdisplay.widthPixels / mdisplay.xdpi;
        final ScreenSize sc = new ScreenSize();
        sc.setHeight(y);
        sc.setWidth(x);

        try {
            String URL = "http://app.service.example/webservice/query_like_item.php?account=" + URLEncoder.encode(Account, "UTF-8");
            String response = HttpUtils.post(context, URL, null);
            if (response == null)
                response = HttpUtils.get(context, URL, null);

            JSONArray jsonArray = new JSONArray(response);
            item_id = new int[jsonArray.length()];
            item_position = new String[jsonArray.length()];
            item_time = new String[jsonArray.length()];
            item_endtime = new String[jsonArray.length()];
            item_url = new String[jsonArray.length()];
            item_episode = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                item_id[i] = Integer.parseInt(jsonData.getString("parent_id"));
                item_position[i] = jsonData.getString("position");
                item_time[i] = jsonData.getString("time");
                item_endtime[i] = jsonData.getString("endtime");
                item_url[i] = jsonData.getString("url");
                item_episode[i] = jsonData.getString("episode");
            }
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
            // no items read: the titles are listed without them
            item_id = new int[0];
        }
        // At most one row per record, since every counted record takes one slot.
        linearLayouts = new LinearLayout[item_id.length];
        // Counts, for each title, the records whose parent_id equals its id. For example, ids {7,
        // 9} and parent_ids {7, 7, 9} give item_count {2, 1}. A record whose parent_id matches no
        // title is never shown.
        for (int i = 0; i < like_id.length; i++) {
            for (int j = 0; j < item_id.length; j++) {
                if (like_id[i] == item_id[j]) {
                    item_count[i]++;
                }
            }
        }

        // For each title, a header row (play icon and title) and a 3-pixel gray divider are added,
        // followed by item_count[i] record rows.
        for (int i = 0; i < like_id.length; i++) {
            LinearLayout ll = new LinearLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mdisplay.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ll.setBackgroundColor(getResources().getColor(R.color.Transparent));
            ll.setLayoutParams(lp);

            ImageView imageView1 = new ImageView(context);
            // The icon is a square of 0.0925925925925926 of the width; on a 1080-pixel-wide screen
            // that is (int) 100.0 = 100 px.
            imageView1.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));
            imageView1.setImageResource(R.drawable.play);

            TextView tv = new TextView(context);
            tv.setText(like_title[i]);
            tv.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ll.addView(imageView1);
            ll.addView(tv);
            content.addView(ll);

            View view = new View(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 3));
            view.setBackgroundColor(getResources().getColor(R.color.lightgray));
            content.addView(view);

            // count walks the item arrays in arrival order instead of looking records up by title.
            // A record's text therefore sits under the matching title only when the service
            // returns the records grouped by title in the same order as the titles.
            for (int j = 0; j < item_count[i]; j++) {
                linearLayouts[count] = new LinearLayout(context);
                linearLayouts[count].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                linearLayouts[count].setBackgroundColor(Color.TRANSPARENT);
                linearLayouts[count].setPadding(50, 0, 0, 0);
                // Row height is 0.1296296296296296 of the width, giving 140 px on a
                // 1080-pixel-wide screen.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mdisplay.widthPixels, (int) (0.1296296296296296 * mdisplay.widthPixels));
                layoutParams.setMargins(0, 10, 0, 0);
                linearLayouts[count].setLayoutParams(layoutParams);

                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));

                TextView tv2 = new TextView(context);
                tv2.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);

                // Only the last character of the URL decides the icon: "3" gives the music icon
                // and anything else the video icon. An empty URL makes substring throw.
                if (item_url[count].substring(item_url[count].length() - 1, item_url[count].length()).equals("3")) {
                    imageView.setImageResource(R.drawable.music);
                } else {
                    imageView.setImageResource(R.drawable.video);
                }
                // When time equals endtime the record is shown as finished. Otherwise time is read
                // as seconds and split up. For example, 3725 gives h=1, m=2, s=5 and is shown with
                // hours, while 125 gives h=0 and shows only "2分5秒".
                if (Integer.parseInt(item_time[count]) == Integer.parseInt(item_endtime[count])) {
                    tv2.setText("第" + item_episode[count] + "集" + "     觀看完畢");
                } else {
                    int s = (Integer.parseInt(item_time[count]) % 60);
                    int m = (Integer.parseInt(item_time[count]) / 60) % 60;
                    int h = (Integer.parseInt(item_time[count]) / 60) / 60;
                    if (h == 0)
                        tv2.setText("第" + item_episode[count] + "集" + "     觀看至" + m + "分" + s + "秒");
                    else
                        tv2.setText("第" + item_episode[count] + "集" + "     觀看至" + h + "時" + m + "分" + s + "秒");
                }
                tv2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv2.setPadding(15, 0, 0, 0);

                // The listener is bound before count++ so that it takes this row's index.
                setClick(count);

                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

                ImageView imageView2 = new ImageView(context);
                imageView2.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));
                imageView2.setImageResource(R.drawable.arrow);
                relativeLayout.addView(imageView2);

                linearLayouts[count].addView(imageView);
                linearLayouts[count].addView(tv2);
                linearLayouts[count].addView(relativeLayout);
                content.addView(linearLayouts[count]);
                count++;
                View view2 = new View(context);
                view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 3));
                view2.setBackgroundColor(getResources().getColor(R.color.lightgray));
                content.addView(view2);
            }
        }
    }

    /**
     * The click handler looks up the record's title by item_id to fill VodClassify's title,
     * episode total and introduction. If that lookup fails, it is only logged, and the record's
     * URL, position and episode are still set and VodPlay is still started with whatever
     * VodClassify held before.
     */
    private void setClick(final int number) {

        linearLayouts[number].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLiked = true;
                try {
                    String URL = "http://app.service.example/webservice/query_like_title.php?id=" + item_id[number];
                    String response = HttpUtils.post(context, URL, null);
                    if (response == null)
                        response = HttpUtils.get(context, URL, null);

                    JSONArray jsonArray = new JSONArray(response);
                    // Only the first element is used; an empty array makes getJSONObject throw and
                    // skips the remaining assignments in the try.
                    JSONObject jsonData = jsonArray.getJSONObject(0);
                    VodClassify.value = jsonData.getString("title");
                    VodPlay.title = VodClassify.value;
                    VodClassify.episode = Integer.parseInt(jsonData.getString("total_episode"));
                    VodClassify.introduction = jsonData.getInt("introduction");
                } catch (Exception e) {
                    Log.e("log_tag", e.toString());
                }

                VodPlay.VIDEO_URL = item_url[number];
                // position and episode are parsed outside the try, so a non-numeric value throws
                // from the click handler itself.
                VodPlay.like_position = Integer.parseInt(item_position[number]);
                VodPlayChooseVideo.mEpisode = Integer.parseInt(item_episode[number]);

                // Both branches set media the same way for the same seven values. Any other value
                // leaves VodClassify.media as it was.
                if (VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.length() - 1, VodPlay.VIDEO_URL.length()).equals("4")) {
                    switch (VodPlay.VIDEO_URL.substring(7, 10)) {
                        case "hwa":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "tw2":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "tw3":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "de1":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "hk1":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "bj2":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "bj3":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                    }
                } else {
                    switch (VodPlay.VIDEO_URL.substring(7, 10)) {
                        case "hwa":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "tw2":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "tw3":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "de1":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "hk1":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "bj2":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                        case "bj3":
                            VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                            break;
                    }
                }

                // Sets VodPlay's static seek position to 0 before it is started.
                VodPlay.mSeekPosition = 0;
                Intent intent = new Intent();
                intent.setClass(IndividualLike.this, VodPlay.class);
                startActivity(intent);
            }
        });
    }
}

/*
 * Builds a topic page from the title passed in the launching intent, using the web service in
 * three steps: one request reads the topic's header picture, caption and id, a second reads the
 * topic's items, and one more per item reads its introduction. Each request tries POST first and
 * falls back to GET when that returns null. The items fill parallel arrays that share one index.
 * They are grouped by their fu value into a section header followed by one row per item, and each
 * row's picture loads through a Volley queue shared by every instance. Tapping a row copies that
 * item's values into static fields of the player classes and starts VodPlay.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialTopic extends AppCompatActivity {
    Context context;
    private String mTitle;
    DisplayMetrics mdisplay;
    private String top_img, top_word;
    // One queue, with its threads, for every item picture.
    private static RequestQueue mQueue;
    /**
     * Id of the topic from the first query, sent as parent_id in the item query. It stays 0 when
     * the first query fails.
     */
    private int target_id;
    /**
     * Per-item data filled from the item JSON. Every array has total_item_length slots, and slot i
     * of each array describes the same item.
     */
    private String[] title, image_url, video_url, teacher, fu;
    private int[] introduction, episode;
    /**
     * One row container per item, stored at the item's JSON index rather than its display
     * position, so setClick can find it by that index.
     */
    RelativeLayout[] relativeLayout;
    LinearLayout linearLayout;
    /**
     * Item count per fu group, parallel to fu_groups.
     */
    private int[] item_lenght;
    /**
     * Number of items the second query returned. When it is zero, no group or row is built.
     */
    private int total_item_length = 0;
    Toolbar toolbar;
    private TextView tv;
    private ImageView iv;
    /**
     * Running index into the per-item arrays while the list is built; each group scans again from
     * zero.
     */
    private int count = 0;
    /**
     * Distinct fu values in order of first appearance. Each becomes one section header.
     */
    String[] fu_groups;
    /**
     * Static flag set to true when any row is tapped. It is never reset here.
     */
    public static boolean isSpecial = false;

    /**
     * The intent must carry extras with a "title" entry: getExtras() returning null makes this
     * throw. The display metrics are read before initView and setView because both size views from
     * widthPixels and heightPixels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_topic);
        context = this;
        mdisplay = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mdisplay);
        Intent intent = this.getIntent();
        mTitle = intent.getExtras().getString("title");
        setTitle(mTitle);
        initView();
        setView();
        // setView leaves the field at the number of rows built, so it is cleared again here.
        count = 0;
    }

    /**
     * Finds the layout views, sizes the header picture and wires the toolbar's up arrow to the
     * back action.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        tv = (TextView) findViewById(R.id.tv);
        iv = (ImageView) findViewById(R.id.iv);
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        // The header picture's height is five ninths of the screen width, so a 1080 px wide screen
        // gives 1080 x 600.
        lp.height = (int) (0.5555555555555556 * mdisplay.widthPixels);
        lp.width = mdisplay.widthPixels;
        iv.setLayoutParams(lp);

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

    /**
     * Runs every request synchronously and builds the whole list into linearLayout before onCreate
     * returns. The first try block reads the header and the second reads the items. After that,
     * the fu groups are derived, and finally one header block per group and one row per item are
     * added.
     */
    private void setView() {
        try {
            // The topic title is appended to the query as it is, with no encoding.
            String URL = "http://app.topics.example/webservice/query_special_topic_item.php?item_name=" + mTitle;

            // HttpUtils.post returning null is the only case that falls back to GET. A response
            // that is not valid JSON throws in the next step and lands in the catch.
            String response = HttpUtils.post(context, URL, null);
            if(response == null){
                response = HttpUtils.get(context, URL, null);
            }
            // Only the first element of the result array is read. An empty array throws here and
            // clears the header fields.
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonData = jsonArray.getJSONObject(0);
            top_img = jsonData.getString("img_url");
            top_word = jsonData.getString("img_word");
            target_id = jsonData.getInt("id");
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
            // no topic read: no header picture or caption
            top_img = top_word = "";
        }

        // An empty img_url, either from the JSON or from the failed-query fallback, leaves the
        // header ImageView empty.
        if (!top_img.equals("")) {
            Picasso.with(context).load(top_img).fit().into(iv);
        }
        if (!top_word.equals("")) {
            tv.setText(top_word);
            // Dividing pixels by dots per inch gives the screen size in inches. For example, 1920
            // px at 480 dpi gives 4.0.
            float height = mdisplay.heightPixels / mdisplay.ydpi;
            float width = mdisplay.widthPixels / mdisplay.xdpi;
            ScreenSize screenSize = new ScreenSize();
            screenSize.setHeight(height);
            screenSize.setWidth(width);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            // Without a caption, the caption TextView still shows as a white strip.
            tv.setBackgroundColor(Color.WHITE);
        }

        try {
            // When the first query failed, target_id is still 0, so this asks for parent_id=0.
            String URL = "http://app.topics.example/webservice/query_special_topic_item_item.php?parent_id=" + target_id;

            String response = HttpUtils.post(context, URL, null);
            if(response == null){
                response = HttpUtils.get(context, URL, null);
            }
            JSONArray jsonArray = new JSONArray(response);

            // An empty JSON array gives zero-length arrays. fu then stays non-null but empty, and
            // both the grouping and the list are skipped.
            total_item_length = jsonArray.length();

            title = new String[total_item_length];
            image_url = new String[total_item_length];
            video_url = new String[total_item_length];
            teacher = new String[total_item_length];
            introduction = new int[total_item_length];
            episode = new int[total_item_length];
            fu = new String[total_item_length];
            relativeLayout = new RelativeLayout[total_item_length];
            // Every field is read with getString or getInt, so one missing or non-numeric field
            // throws. The catch then drops the whole item set, not just that item.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                title[i] = jsonData.getString("title");
                image_url[i] = jsonData.getString("image_url");
                video_url[i] = jsonData.getString("video_url");
                teacher[i] = jsonData.getString("teacher");
                fu[i] = jsonData.getString("fu");
                introduction[i] = jsonData.getInt("introduction");
                episode[i] = jsonData.getInt("episode");
            }
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
            // no items rather than half-read ones
            fu = null;
        }
        String[] array;
        // collect the distinct fu groups in order of first appearance and count the items of each
        if (fu != null && fu.length > 0) {
            // Sized to fu.length because at most every item is its own group. Unused slots stay
            // null.
            array = new String[fu.length];
            String tmp = fu[0];
            array[0] = fu[0];
            boolean equals = false;
            // A local count separate from the field: it is the next free slot in array, and it
            // starts at 1 because fu[0] is already stored.
            int count = 1;
            for (int i = 0; i < fu.length; i++) {
                // The full scan of array only runs when the value differs from the previous
                // item's, so a run of equal values costs one comparison each.
                if (!tmp.equals(fu[i])) {
                    tmp = fu[i];
                    for (int j = 0; j < fu.length; j++) {
                        if (tmp.equals(array[j])) {
                            equals = true;
                            break;
                        } else {
                            equals = false;
                        }
                    }
                    // A value not found in array is new and takes the next free slot.
                    if(equals == false) {
                        array[count] = tmp;
                        count++;
                    }
                }
            }
            // Groups fill array from the front with no gaps, so counting the non-null slots gives
            // the group count.
            int count_array = 0;
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    count_array++;
                }
            }
            // Copies the filled prefix into an array of exact size.
            fu_groups = new String[count_array];
            for (int i = 0; i < count_array; i++) {
                fu_groups[i] = array[i];
            }
            // For example, fu = {A, A, B, A} gives fu_groups = {A, B} and item_lenght = {3, 1}.
            item_lenght = new int[count_array];
            for (int i = 0; i < count_array; i++) {
                for (int j = 0; j < fu.length; j++) {
                    if (fu_groups[i].equals(fu[j])) {
                        item_lenght[i]++;
                    }
                }
            }
        }


        // fu is non-null here even when it is empty, so total_item_length is checked before
        // fu_groups is read.
        if (fu != null) {
            if (total_item_length != 0) {
                // For each group, adds a 25 px spacer, a row holding the group name in 24 sp,
                // another 25 px spacer and a 3 px gray rule. The item rows of that group follow.
                for (int i = 0; i < fu_groups.length; i++) {
                    View view = new View(context);
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 25));
                    view.setBackgroundColor(getResources().getColor(R.color.s3_1));
                    linearLayout.addView(view);
                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    TextView tv = new TextView(context);
                    tv.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    tv.setText(fu_groups[i]);
                    ll.addView(tv);

                    linearLayout.addView(ll);
                    ll.setBackgroundColor(getResources().getColor(R.color.s3_1));
                    View view2 = new View(context);
                    view2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 25));
                    view2.setBackgroundColor(getResources().getColor(R.color.s3_1));
                    linearLayout.addView(view2);
                    View view3 = new View(context);
                    view3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
                    view3.setBackgroundColor(getResources().getColor(R.color.uvv_light_gray));
                    linearLayout.addView(view3);
                    // this.count, not j, indexes the item arrays: each group takes the items of
                    // its fu in JSON order, wherever they stand.
                    this.count = 0;
                    // item_lenght[i] counts exactly the entries of fu equal to this group, so the
                    // scan below always finds a match before running past the end.
                    for (int j = 0; j < item_lenght[i]; j++) {
                        while (!fu_groups[i].equals(fu[this.count])) this.count++;
                        // The row is stored at the item's JSON index, the same index setClick
                        // receives.
                        relativeLayout[this.count] = new RelativeLayout(context);
                        final LinearLayout linearLayout_horizontal = new LinearLayout(context);
                        linearLayout_horizontal.setOrientation(LinearLayout.HORIZONTAL);
                        final ImageView imageView = new ImageView(context);

                        // Created once, on the first row of the first page that builds any rows,
                        // and then reused by later instances because the field is static.
                        if (mQueue == null) mQueue = Volley.newRequestQueue(context);

                        // Requests the picture at full size (max width and height 0) in RGB_565.
                        // The ImageView stays empty until a bitmap or an error arrives.
                        final ImageRequest imageRequest = new ImageRequest(
                                image_url[this.count],
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView.setImageBitmap(response);
                                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                        // Picture size relative to screen width. On a 1080 px
                                        // screen this gives 500 x 300, with 10 px padding on each
                                        // side.
                                        layoutParams.width = (int) (0.462962962962963 * mdisplay.widthPixels);
                                        layoutParams.height = (int) (0.2777777777777778 * mdisplay.widthPixels);
                                        imageView.setLayoutParams(layoutParams);
                                        imageView.setPadding(10, 10, 10, 10);
                                    }
                                },
                                0,
                                0,
                                Bitmap.Config.RGB_565,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed load shows the app icon at its natural size,
                                        // because the size is only set on success.
                                        imageView.setImageResource(R.drawable.android_icon);
                                    }
                                });
                        // Queued asynchronously, so the callbacks may run after the loop has moved
                        // on. They touch only their own final imageView.
                        mQueue.add(imageRequest);
                        LinearLayout linearLayout_vertical = new LinearLayout(context);
                        linearLayout_vertical.setOrientation(LinearLayout.VERTICAL);
                        TextView tv_title = new TextView(context);
                        tv_title.setText(title[this.count]);
                        tv_title.setTextColor(getResources().getColor(R.color.black));
                        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
                        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                        LinearLayout linearLayout_horizontal_2 = new LinearLayout(context);
                        linearLayout_horizontal_2.setOrientation(LinearLayout.HORIZONTAL);
                        TextView tv_episode = new TextView(context);
                        // The episode count followed by a fixed label and two spaces that separate
                        // it from the teacher name.
                        tv_episode.setText(episode[this.count] + "集全" + "  ");
                        tv_episode.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                        tv_episode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        TextView tv_teacher = new TextView(context);
                        tv_teacher.setText(teacher[this.count]);
                        tv_teacher.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                        tv_teacher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        TextView tv_introduction = new TextView(context);
                        tv_introduction.setTextColor(getResources().getColor(R.color.episodeTextColor));
                        tv_introduction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        try {
                            // Issues one more blocking request for every row, keyed by the item's
                            // introduction number.
                            String URL = "http://edu.topics.example/android_category/" + introduction[this.count];
                            String response = HttpUtils.post(context, URL, null);
                            if(response == null){
                                response = HttpUtils.get(context, URL, null);
                            }
                            JSONArray jsonArray = new JSONArray(response);
                            // Scans every entry. When more than one entry matches, the last
                            // match's introduction wins.
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonData = jsonArray.getJSONObject(k);
                                // The title must read "name(menuid)": the text before the last "("
                                // must match title, and the text between it and the last character
                                // must match menuid. A title without "(" throws here, and the catch
                                // leaves the introduction empty.
                                if (title[this.count].substring(0, title[this.count].lastIndexOf("(")).equals(jsonData.getString("title")) && title[this.count].substring(title[this.count].lastIndexOf("(") + 1, title[this.count].length() - 1).equals(jsonData.getString("menuid"))) {
                                    tv_introduction.setText("  " + jsonData.getString("introduction"));
                                }
                            }
                        } catch (Exception e) {
                            Log.e("log_tag", e.toString());
                        }
                        // A row with no match or a failed request shows the fixed placeholder,
                        // centered.
                        if (((String) tv_introduction.getText()).equals("")) {
                            tv_introduction.setText("無");
                            tv_introduction.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                        // Long text is cut to its first 100 characters plus an ellipsis. Since the
                        // text starts with two spaces, that covers 98 characters of the
                        // introduction.
                        if (((String) tv_introduction.getText()).length() > 100) {
                            tv_introduction.setText(((String) tv_introduction.getText()).substring(0, 100) + "...");
                        }
                        // Row layout: the picture sits beside a column holding the title and an
                        // episode-and-teacher line, and the introduction goes underneath. The
                        // whole row goes into relativeLayout[this.count].
                        linearLayout_horizontal.addView(imageView);

                        linearLayout_horizontal_2.addView(tv_episode);
                        linearLayout_horizontal_2.addView(tv_teacher);

                        linearLayout_vertical.addView(tv_title);
                        linearLayout_vertical.addView(linearLayout_horizontal_2);
                        linearLayout_horizontal.addView(linearLayout_vertical);
                        linearLayout_horizontal.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout linearLayout_vertical_2 = new LinearLayout(context);
                        linearLayout_vertical_2.setOrientation(LinearLayout.VERTICAL);
                        linearLayout_vertical_2.addView(linearLayout_horizontal);
                        linearLayout_vertical_2.addView(tv_introduction);
                        relativeLayout[this.count].addView(linearLayout_vertical_2);
                        // This count is the field, the current item's JSON index, because the
                        // local count above belongs to the grouping block.
                        setClick(count);
                        linearLayout.addView(relativeLayout[this.count]);
                        View view4 = new View(context);
                        view4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
                        linearLayout.addView(view4);
                        View view5 = new View(context);
                        view5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
                        view5.setBackgroundColor(getResources().getColor(R.color.lightgray));
                        linearLayout.addView(view5);
                        // Alternates colors within each group: odd positions get the s3_2
                        // background on the row and its spacer, even ones get white.
                        if (j % 2 == 1) {
                            view4.setBackgroundColor(getResources().getColor(R.color.s3_2));
                            relativeLayout[this.count].setBackgroundColor(getResources().getColor(R.color.s3_2));
                        } else {
                            linearLayout_vertical_2.setBackgroundColor(Color.WHITE);
                            view4.setBackgroundColor(Color.WHITE);
                        }
                        // Moves past the item just built, so the next scan for this group starts
                        // after it.
                        count++;
                    }
                }
            }
        }
    }
    /**
     * Spells a number in Chinese financial numerals, with place units between the digits. n must
     * be non-negative with at most 12 integer digits, otherwise the table lookups go out of range.
     * Fractions are rounded by the formatting step.
     */
    public String convert(double n) {
        char[] d = { '零', '壹', '貳', '參', '肆', '伍', '陸', '柒', '捌', '玖' };
        char[] d2 = new char[] { '元', '拾', '佰', '仟', '萬', '拾', '佰', '仟', '億', '拾', '佰', '仟' };
        // Formats with no decimals, so every character is a digit from 0 to 9 and subtracting 48
        // ('0') gives its index into d.
        String str = String.format("%.0f", n);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // Each digit is followed by the unit for its place, counted from the right. For
            // example, "105" becomes 壹佰零拾伍元.
            sb.append(d[str.charAt(i) - 48]);
            sb.append(d2[str.length() - i - 1]);
        }
        str = sb.toString();
        // Removes the units after a zero, merges runs of zeros, drops a zero before a section unit
        // and removes an empty 萬 after 億. Worked through, 壹佰零拾伍元 becomes 壹佰零伍元, and 1000 goes from
        // 壹仟零佰零拾零元 through 壹仟零零零元 and 壹仟零元 to 壹仟元.
        str = str.replaceAll("零([拾佰仟])", "零").replaceAll("零{2,}", "零").replaceAll("零([元萬億])", "$1").replaceAll("億萬",
                "億");
        // The last character is always the unit 元 after these rules, and it is cut off. So 105
        // gives 壹佰零伍 and 1000 gives 壹仟.
        return str.substring(0, str.length() - 1);
    }
    /**
     * count is the item's JSON index. The listener captures it and reads the item arrays at that
     * index, which must still hold this page's data when the row is tapped.
     */
    private void setClick(final int count) {
        final int number = count;
        relativeLayout[number].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player reads its input from these static fields instead of intent extras, so
                // all of them are set before the activity starts. The seek position is reset to 0
                // and the episode chooser to episode 1.
                isSpecial = true;
                VodPlay.mSeekPosition = 0;
                VodPlay.title = title[number];
                VodPlay.VIDEO_URL = video_url[number];
                VodClassify.episode = episode[number];
                VodClassify.introduction = introduction[number];
                VodPlayChooseVideo.mEpisode = 1;
                // the media path starts after "/media/mp4/" or "/media/mp3/" of the video URL
                switch (VodPlay.VIDEO_URL.substring(7, 10)) {
                    case "tw3":
                        VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                        break;
                    case "tw2":
                        VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                        break;
                    case "bj3":
                        VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                        break;
                    case "bj2":
                        VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                        break;
                    case "hk1":
                        VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                        break;
                    case "de1":
                        VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                        break;
                    case "hwa":
                        VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
                        break;
                }
                // For a URL whose host prefix is not one of the listed cases, VodClassify.media
                // keeps whatever value it had before.
                Intent intent = new Intent();
                intent.setClass(SpecialTopic.this, VodPlay.class);
                startActivity(intent);
            }
        });
    }
}

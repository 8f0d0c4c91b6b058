/*
 * Runs a search for the text in Search.etText and lists the matching titles, then starts playback
 * of the row the user taps. The term is URL-encoded and appended to the portal search path, and
 * the request is sent twice: the first response decides whether the result is empty, and the
 * second is parsed into parallel arrays indexed by list position. A tap fetches that row's episode
 * count and first media path, then picks a host from the SettingVod preference index. It writes
 * playback state into static fields of VodPlay, VodClassify, VodPlayChooseVideo and this class
 * before starting VodPlay.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult extends Fragment {
    /**
     * Root view inflated in onCreateView; initView looks up its children here, so it must be
     * assigned first.
     */
    View search_result;
    Context context;
    /**
     * Percent-encoded search term appended to the URL path, e.g. "a b" becomes "a+b"; stays null
     * if encoding throws.
     */
    String urlEncode;
    /**
     * Parallel per-result arrays indexed by list position: title, pid_cid, introduction and mp4
     * are filled from the search response, while media_path and episode are filled only when a row
     * is tapped.
     */
    private String title[];
    private String media_path[];
    private String pid_cid[];
    private String introduction[];
    private int episode[];
    private boolean mp4[];
    /**
     * Number of search results; it is also the adapter's row count.
     */
    int length;
    /**
     * True only when the first search response is exactly "[]"; if that request throws, it keeps
     * its earlier value, which is false on a new instance.
     */
    private boolean noData;
    TextView tv_result;
    ListView listView;
    /**
     * Set to true when playback is launched from a search row; nothing in this class sets it back
     * to false.
     */
    public static boolean isSearch = false;
    DisplayMetrics mdisplay;
    public static String send_introduction;
    /**
     * Host chosen on tap from the saved VOD index; it keeps its last value when no case matches.
     */
    String vod_server;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        search_result = inflater.inflate(R.layout.search_result, container, false);
        context = getActivity();
        initView();
        try {
            urlEncode = URLEncoder.encode(Search.etText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            String URL = "http://portal.example/app_search/" + urlEncode;

            // A null result from POST triggers a GET on the same URL; the second request below
            // uses the same fallback.
            String response = HttpUtils.post(context, URL, null);
            if (response == null) {
                response = HttpUtils.get(context, URL, null);
            }

            if (response.equals("[]")) {
                noData = true;
            } else {
                noData = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!noData) {
            try {
                String URL = "http://portal.example/app_search/" + urlEncode;
                String response = HttpUtils.post(context, URL, null);
                if (response == null) {
                    response = HttpUtils.get(context, URL, null);
                }
                // The arrays are sized from the JSON length, so getCount and the click handler can
                // index them by position.
                JSONArray jsonArray = new JSONArray(response);
                this.length = jsonArray.length();
                title = new String[length];
                pid_cid = new String[length];
                media_path = new String[length];
                introduction = new String[length];
                episode = new int[length];
                mp4 = new boolean[length];

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonData = jsonArray.getJSONObject(i);

                    // The display title is the title with menuid in parentheses, e.g. "X" and "12"
                    // give "X(12)".
                    title[i] = jsonData.getString("title") + "(" + jsonData.getString("menuid") + ")";
                    // The pid and numeric cid are joined into one path segment, e.g. "abc" and 5
                    // give "abc/5", used later in the episode URL.
                    pid_cid[i] = jsonData.getString("pid") + "/" + jsonData.getInt("cid");
                    mp4[i] = jsonData.getBoolean("mp4");
                    // Introduction is optional; a missing key stores an empty string.
                    if (jsonData.has("introduction")) {
                        introduction[i] = jsonData.getString("introduction");
                    } else {
                        introduction[i] = "";
                    }

                }
            } catch (Exception e) {
                // An item that fails to parse stops the loop, so later slots stay null or false
                // while length already counts them.
                Log.e("log_tag", e.toString());
            }

            listView.setAdapter(new MyAdapter());

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    try {
                        String url;
                        // The row's mp4 flag picks the format segment, e.g. "abc/5" gives
                        // ".../android_number/abc/5/mp4/1/asc".
                        if (mp4[position]) {
                            url = "http://portal.example/android_number/" + pid_cid[position] + "/mp4/1/asc";
                        } else {
                            url = "http://portal.example/android_number/" + pid_cid[position] + "/mp3/1/asc";
                        }

                        String Response = HttpUtils.post(context, url, null);
                        if (Response == null) {
                            Response = HttpUtils.get(context, url, null);
                        }
                        JSONObject jsonObject = new JSONObject(Response);
                        // The response "count" becomes the episode count, and the first element of
                        // "media" supplies the path to play.
                        episode[position] = jsonObject.getInt("count");
                        JSONObject jb = jsonObject.getJSONArray("media").getJSONObject(0);
                        media_path[position] = jb.getString("mediapath");
                    } catch (Exception e) {
                        Log.e("log_tag", e.toString());
                        // no media found for the row: there is nothing to play
                        return;
                    }

                    isSearch = true;
                    // Resets the seek offset so the new item starts from the beginning.
                    VodPlay.mSeekPosition = 0;

                    SettingVod.settings = getActivity().getSharedPreferences(SettingVod.data, 0);
                    VodClassify.media = media_path[position];

                    // Media paths ending in "4" are mp4 files, the rest are mp3
                    if (media_path[position].substring(media_path[position].length() - 1, media_path[position].length()).equals("4")) {
                        // An empty preference means no server was ever chosen, and falls back to
                        // the same host as index 0. The index is the row position saved by
                        // SettingVod, whose list has seven entries (0 to 6).
                        if (SettingVod.settings.getString(SettingVod.VOD_POSITION, "").equals("")) {
                            vod_server = "mirror1.example";
                        } else {
                            switch (Integer.parseInt(SettingVod.settings.getString(SettingVod.VOD_POSITION, ""))) {
                                case 0:
                                    vod_server = "mirror1.example";
                                    break;
                                case 1:
                                    vod_server = "mirror2.example";
                                    break;
                                case 2:
                                    vod_server = "mirror3.example:81";
                                    break;
                                case 3:
                                    vod_server = "mirror4.example:81";
                                    break;
                                case 4:
                                    vod_server = "mirror5.example";
                                    break;
                                case 5:
                                    vod_server = "mirror6.example";
                                    break;
                                case 6:
                                    vod_server = "storage.example";
                                    break;
                            }
                        }
                        VodPlay.VIDEO_URL = "http://" + vod_server + "/media/mp4/" + media_path[position];
                    } else {
                        // In the mp3 table, an empty preference and indices 0, 1 and 6 all map to
                        // the storage host, while indices 2 to 5 match the mp4 table.
                        if (SettingVod.settings.getString(SettingVod.VOD_POSITION, "").equals("")) {
                            vod_server = "storage.example";
                        } else {
                            switch (Integer.parseInt(SettingVod.settings.getString(SettingVod.VOD_POSITION, ""))) {
                                case 0:
                                    vod_server = "storage.example";
                                    break;
                                case 1:
                                    vod_server = "storage.example";
                                    break;
                                case 2:
                                    vod_server = "mirror3.example:81";
                                    break;
                                case 3:
                                    vod_server = "mirror4.example:81";
                                    break;
                                case 4:
                                    vod_server = "mirror5.example";
                                    break;
                                case 5:
                                    vod_server = "mirror6.example";
                                    break;
                                case 6:
                                    vod_server = "storage.example";
                                    break;
                            }
                        }
                        VodPlay.VIDEO_URL = "http://" + vod_server + "/media/mp3/" + media_path[position];
                    }
                    // Episode 1 is selected, and the total comes from the count fetched on this
                    // tap.
                    VodClassify.episode = episode[position];
                    VodPlayChooseVideo.mEpisode = 1;
                    VodPlay.title = title[position];
                    send_introduction = introduction[position];

                    // All the static fields above are written before the activity starts.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VodPlay.class);
                    startActivity(intent);
                }
            });
            // Shows the result count; the else branch shows a not-found message that includes the
            // search term.
            tv_result.setText("一共" + length + "筆資料");
        } else {
            tv_result.setText("找不到符合搜尋字詞 (" + Search.etText + ") 的資料");
        }
        return search_result;
    }

    /**
     * Looks up views inside search_result, so it runs only after inflation. Screen size in inches
     * is pixels divided by dpi, e.g. 1920 px at 480 dpi gives 4.0; the ScreenSize object is not
     * kept, and the text size is fixed at 19 sp.
     */
    private void initView() {
        listView = (ListView) search_result.findViewById(R.id.listView);
        tv_result = (TextView) search_result.findViewById(R.id.tv_result);

        mdisplay = getActivity().getResources().getDisplayMetrics();
        float inches_height = mdisplay.heightPixels / mdisplay.ydpi;
        float inches_width = mdisplay.widthPixels / mdisplay.xdpi;
        ScreenSize screenSize = new ScreenSize();
        screenSize.setHeight(inches_height);
        screenSize.setWidth(inches_width);
        tv_result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
    }

    /**
     * Rows come from the title array and the count from length; getItem returns null and getItemId
     * returns 0, so the click handler relies only on position.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Inflates a row only when there is no recycled view, caches its child views in a
            // Holder stored as the view tag, and reuses them on later calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.filter_search_adaper, null);
                holder = new Holder();
                mdisplay = getActivity().getResources().getDisplayMetrics();

                holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

                float inches_height = mdisplay.heightPixels / mdisplay.ydpi;
                float inches_width = mdisplay.widthPixels / mdisplay.xdpi;
                ScreenSize screenSize = new ScreenSize();
                screenSize.setHeight(inches_height);
                screenSize.setWidth(inches_width);

                holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.tv_title.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.iv_play.setImageResource(R.drawable.play);
            holder.tv_title.setText(title[position]);
            notifyDataSetChanged();
            return convertView;
        }

        class Holder {
            ImageView iv_play;
            TextView tv_title;
        }
    }
}

/*
 * Shows the playing channel's current talk text as HTML in a single TextView. onCreateView builds
 * today's date, then getJson fetches that channel's schedule for the date on the UI thread, and
 * the text of the playlist entry at index LivePlayTime.mBreakPoint becomes content. When no entry
 * matches or the request fails, the view shows 無 instead.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePlaySpeak extends Fragment {
    View live_play_speak;
    TextView tv;
    String content;
    Context context;
    DisplayMetrics mdisplay;

    private String url_date;
    private int mYear,mMonth,mDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        live_play_speak = inflater.inflate(R.layout.live_play_speak, container, false);
        context = getActivity();
        mdisplay =getActivity().getResources().getDisplayMetrics();
        float screenHeight = mdisplay.heightPixels / mdisplay.ydpi;
        float screenWidth = mdisplay.widthPixels / mdisplay.xdpi;
        ScreenSize screensize = new ScreenSize();
        screensize.setHeight(screenHeight);
        screensize.setWidth(screenWidth);

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); //獲取目前年份
        mMonth = c.get(Calendar.MONTH) + 1;//獲取目前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);//獲取目前月份的日期號碼

        // Month is 1-based after the +1 above and parts are not zero-padded, so month 3, day 5
        // gives year-3-5.
        url_date = String.valueOf(mYear)+'-'+String.valueOf(mMonth)+'-'+String.valueOf(mDay);

        // initView must come before the text is set and getJson before content is read; content
        // starts null because LivePlay creates a new fragment on each visit.
        initView();
        getJson();

        if(content == null){
            tv.setText("無");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
        }
        else{
            tv.setText(Html.fromHtml(content));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
        }
        return live_play_speak;
    }

    private void initView() {
        tv = (TextView) live_play_speak.findViewById(R.id.tv);
    }
    /**
     * Tries POST first and falls back to GET only when POST returns null. Any exception, including
     * a null response or a missing "channels", "playlist" or "jis" key, is caught and printed,
     * leaving content unchanged. Only the first channel and its first "jis" entry are read.
     */
    private void getJson(){
        try
        {
            String URL = "http://live.example/mycalendar/api/channel.php?channel_name="+IndexLive.live_playing+"&channel_date="+url_date;
            String response =HttpUtils.post(context,URL,null);
            if(response==null)
                response =HttpUtils.get(context,URL,null);
            JSONObject jsonObj = new JSONObject(response);
            JSONArray channel = jsonObj.getJSONArray("channels");
            JSONArray playlist = channel.getJSONObject(0).getJSONArray("playlist");
            for (int i = 0; i < playlist.length(); i++) {
                // Picks the entry whose index equals mBreakPoint; if mBreakPoint is negative or
                // past the end, nothing matches and content stays null.
                if(i==LivePlayTime.mBreakPoint)
                {
                    JSONObject ji = playlist.getJSONObject(i).getJSONArray("jis").getJSONObject(0);
                    content = ji.getString("ji");
                }
            }
        }
        catch( Exception en)
        {
            en.printStackTrace();
        }
    }
}

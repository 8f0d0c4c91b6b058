/*
 * Shows the introduction text for the current programme in a single TextView. If the screen was
 * opened from a search, the text comes from SearchResult and the search flag is cleared. Otherwise
 * the category list for VodClassify.introduction is fetched and the entry matching VodPlay.title
 * supplies the text.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodPlaySynopsis extends Fragment {
    
    View                vod_play_synopsis;
    Context             context;
    TextView            tv_introduce;
    DisplayMetrics      mDisplay;
    

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            
         // Inflate the layout for this fragment
        vod_play_synopsis = inflater.inflate(R.layout.vod_play_synopsis, container, false);
        // The activity itself is used as the context for the HTTP helpers.
        context = getActivity();
        
        // initView must run first, because setText writes to tv_introduce, which initView looks
        // up.
        initView();
        setText();
        
        return vod_play_synopsis;
    }
  
    private void initView() {
        tv_introduce = (TextView) vod_play_synopsis.findViewById(R.id.tv_introduce);
        
        mDisplay = getActivity().getResources().getDisplayMetrics();
        
        float screenHeight = mDisplay.heightPixels / mDisplay.ydpi;
        float screenWidth = mDisplay.widthPixels / mDisplay.xdpi;
                
        ScreenSize screenSize = new ScreenSize();
        screenSize.setHeight(screenHeight);
        screenSize.setWidth(screenWidth);
        tv_introduce.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
    }
    
    private void setText() {
        // The search flag is cleared after one use, so the next time this view is built it falls
        // back to the catalog lookup.
        if (SearchResult.isSearch == true) {
            if(SearchResult.send_introduction.equals("")) {
                // With no search introduction, a centred placeholder is shown instead of an empty
                // view.
                tv_introduce.setText("無");
                tv_introduce.setGravity(Gravity.CENTER_HORIZONTAL);
            }else {
                tv_introduce.setText(" " + SearchResult.send_introduction);
            }           
            SearchResult.isSearch = false;
        }else {
            try {
                String url1 = "http://catalog.example/android_category/" + VodClassify.introduction;
                
                // If post returns null, the same URL is retried with get.
                String result = HttpUtils.post(context, url1, null);
                if(result == null) {
                    result = HttpUtils.get(context, url1, null);
                }
                JSONArray jArray = new JSONArray(result);
                
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    // This uses the same "Name(menuid)" split as the episode chooser. Every
                    // matching entry rewrites the text, so the last match wins, and no match
                    // leaves the layout's text unchanged.
                    if (VodPlay.title.substring(0, VodPlay.title.lastIndexOf("(")).equals(jObj.getString("title")) && VodPlay.title.substring(VodPlay.title.lastIndexOf("(") + 1, VodPlay.title.length() - 1).equals(jObj.getString("menuid"))) {
                        // An entry without an "introduction" key shows the centred placeholder,
                        // while present text gets two leading spaces.
                        if (jObj.has("introduction")) {
                            tv_introduce.setText("  " + jObj.getString("introduction"));
                        }else {
                            tv_introduce.setText("無");
                            tv_introduce.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                    }
                }
            } catch (Exception e) {
                // A fetch or JSON failure is only logged, and the view keeps whatever text it had.
                Log.e("log_tag", e.toString());
            }
        }
    }
}

/*
 * Builds a grid of numbered audio episode buttons, four per row, and switches playback to the
 * episode whose button is tapped. The episode count comes from VodClassify.episode, and the chosen
 * number is written back to VodPlayChooseVideo.mEpisode, which both choosers share. A tap does
 * several things in order. It saves the like position for the old episode, reads the like state
 * for the new one, moves the highlight, and clears the video chooser's highlight. It then builds
 * VodPlay.VIDEO_URL from the chosen server and either a catalog lookup or the media file name, and
 * resets the player overlays. Every network call runs on the calling thread, and failures are only
 * logged.
 */
package amtb.han;

import amtb.button_animation.LikeButtonView;
import amtb.mediaplayer.UniversalMediaController;
import amtb.utils.HttpUtils;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodPlayChooseVoice extends Fragment {
   
    /**
     * These static fields are overwritten on each onCreateView, so they always refer to the most
     * recently created instance's view and buttons.
     */
    public static View                  vod_play_choose_voice;
    Context                             context;
    String                              vod_server;
    public static Button[]              episodeButtons;                              
    public static String                front_url;
    public static boolean               isVoicePlaying;
    public static String                media;
    public static String                episode;
    DisplayMetrics                      mdisplay;
    private int                         count_click = 0; 
    int                                 rowCount;
    private String                      Account;
    private boolean                     haveLike;
    private int                         like_parent_id;
    
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {   
            vod_play_choose_voice = inflater.inflate(R.layout.vod_play_choose_voice, container, false);       
            // The array is rounded up to a whole number of rows: 10 episodes give (10 / 4 + 1) * 4
            // = 12 slots, while 8 episodes give exactly 8.
            if (VodClassify.episode % 4 == 0) {
                episodeButtons = new Button[VodClassify.episode];
            } else {
                episodeButtons = new Button[(VodClassify.episode / 4 + 1) * 4];
            }
            context = getActivity().getApplicationContext();
            
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
                    
            LinearLayout mLinearlayout = (LinearLayout) vod_play_choose_voice.findViewById(R.id.mLinearlayout);
            // Matches the array size above, so rowCount * 4 always equals episodeButtons.length
            // and the loops below never index past the end.
            if(VodClassify.episode % 4 == 0) {
                rowCount = VodClassify.episode / 4;
            } else {
                rowCount = VodClassify.episode / 4 + 1;
            }
            for (int f = 0; f < rowCount; f++) {
                LinearLayout newLinearlayout = new LinearLayout(context);
                for (int c = 0; c < 4; c++) {
                    // Slot f * 4 + c is row f, column c, and its label is that index plus one, so
                    // the label text is the episode number the click handler later parses.
                    episodeButtons[f * 4 + c] = new Button(context);  
                    episodeButtons[f * 4 + c].setBackground(getResources().getDrawable(R.drawable.white));
                    episodeButtons[f * 4 + c].setText(Integer.toString(f * 4 + c + 1));  
                    episodeButtons[f * 4 + c].setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                    episodeButtons[f * 4 + c].setGravity(Gravity.CENTER);
                    episodeButtons[f * 4 + c].setOnClickListener(mButtonClickListener);   
                    
                    mdisplay = getActivity().getResources().getDisplayMetrics();
                    
                    float screenHeight = mdisplay.heightPixels / mdisplay.ydpi;
                    float screenWidth = mdisplay.widthPixels / mdisplay.xdpi;
                            
                    ScreenSize screenSize = new ScreenSize();
                    screenSize.setHeight(screenHeight);
                    screenSize.setWidth(screenWidth);
                    
                    episodeButtons[f * 4 + c].setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                                                 
                    // Only the current episode is highlighted, and only when the current URL ends
                    // in "3", as the mp3 URLs built in this class do. Otherwise the plain
                    // background is kept, so a playing video episode gets no highlight here.
                    if (f * 4 + c == VodPlayChooseVideo.mEpisode - 1 && VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.length() - 1, VodPlay.VIDEO_URL.length()).equals("3")) {
                        episodeButtons[f * 4 + c].setBackground(getResources().getDrawable(R.drawable.blue_border));
                    }else 
                        episodeButtons[f * 4 + c].setBackground(getResources().getDrawable(R.drawable.white));  
                    
                    // The height is one sixth of the screen width (1080 px wide gives 180 px), and
                    // weight 1 lets the four buttons in a row share its width.
                    LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (mdisplay.widthPixels * 0.1666666666666667), 1f);
                    
                    lLP.setMargins(15, 15, 15, 15);
                    episodeButtons[f * 4 + c].setLayoutParams(lLP);
                    
                    // Padding slots past the last episode are INVISIBLE rather than GONE, so they
                    // still take up space and the last row lines up with the rows above.
                    if (f * 4 + c >= VodClassify.episode) {
                        episodeButtons[f * 4 + c].setVisibility(View.INVISIBLE);
                    }
                    newLinearlayout.addView(episodeButtons[f * 4 + c]);
                }                             
                mLinearlayout.addView(newLinearlayout);               
            }
            return vod_play_choose_voice;
        }
        
        /**
         * Ties a tap to playback: it updates the shared episode state, recolours the grid,
         * computes the new VodPlay.VIDEO_URL, and prepares the player view. It does not start
         * playback itself.
         */
        private Button.OnClickListener mButtonClickListener = new Button.OnClickListener() {   
            public void onClick(View v) {
                count_click++;
                VodPlay.mSeekPosition = 0;
                // This has to run before mEpisode is reassigned, because updateLikePosition
                // reports the position under the episode that was playing until now.
                if(LikeButtonView.isChecked == true) {
                    updateLikePosition();
                }
                VodPlayChooseVideo.mEpisode = Integer.parseInt((String) ((Button) v).getText());
                // Runs after mEpisode changes, so the star shows the like state of the newly
                // chosen episode.
                setLikeButton();
                isVoicePlaying = true;
                // Every slot is reset, including invisible padding ones, before the tapped button
                // is highlighted, so at most one button stays highlighted.
                for (int f = 0; f < rowCount; f++) {
                    for(int c = 0; c < 4; c++)                    
                        episodeButtons[f * 4 + c].setBackground(getResources().getDrawable(R.drawable.white));                                      
                }
                v.setBackground(getResources().getDrawable(R.drawable.blue_border));     
                
                media = VodClassify.media;
                // Overwrite the trailing digits of the four-digit episode number with the chosen one
                episode = media.substring(media.indexOf(".") - 4, media.indexOf("."));
                // Example: the stem "0001" with button "12" becomes "00" + "12" = "0012". Labels
                // longer than four characters match no case, and the stem is left unchanged.
                switch (((Button) v).getText().length()) {
                case 1:
                    episode = episode.substring(0, 3) + (String) ((Button) v).getText();
                    break;
                case 2:
                    episode = episode.substring(0, 2) + (String) ((Button) v).getText();
                    break;
                case 3:
                    episode = episode.substring(0, 1) + (String) ((Button) v).getText();
                    break;
                case 4:
                    episode = (String) ((Button) v).getText();
                    break;
                }                 
                
                // isVoicePlaying was set to true just above, so this always runs. It clears the
                // video chooser's highlights, indexing that array with this fragment's rowCount.
                if (isVoicePlaying == true) {
                    for (int f = 0; f < rowCount; f++) {
                        for(int c = 0; c < 4; c++)                    
                            VodPlayChooseVideo.episodeButtons[f * 4 + c].setBackground(getResources().getDrawable(R.drawable.white));                                      
                    }
                    VodPlayChooseVideo.isVideoPlaying = false;
                }
                
                if (VodPlayChoose.isVoice == true) {
                    SettingVod.settings = getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);
                    // An empty or missing "VP" preference selects the default server. Numbers 0 to
                    // 6 pick a server, and any other number leaves vod_server as it was from an
                    // earlier tap.
                    if(SettingVod.settings.getString("VP", "").equals("")) {
                        vod_server = "media-tw.example";
                    }else {
                        switch (Integer.parseInt(SettingVod.settings.getString("VP", ""))) {
                        case 0:
                            vod_server = "media-tw.example";
                            break;
                        case 1:
                            vod_server = "media-tw.example";
                            break;
                        case 2:
                            vod_server = "mirror2.example:81";
                            break;
                        case 3:
                            vod_server = "mirror3.example:81";
                            break;
                        case 4:
                            vod_server = "mirror4.example";
                            break;
                        case 5:
                            vod_server = "mirror5.example";
                            break;
                        case 6:
                            vod_server = "media-tw.example";
                            break;
                        }
                    }                    
                    // With a non-zero category id, the file path comes from two catalog lookups.
                    // Otherwise it is built locally from the media name up to its four-digit stem,
                    // plus the new stem and ".mp3".
                    if (VodClassify.introduction != 0) {
                        String pid_cid = "", mediapath = "";  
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
                                // A title such as "Name(12)" is split at its last "(" into "Name"
                                // and "12", and both must match the entry's title and menuid.
                                if (VodPlay.title.substring(0, VodPlay.title.lastIndexOf("(")).equals(jObj.getString("title")) && VodPlay.title.substring(VodPlay.title.lastIndexOf("(") + 1, VodPlay.title.length() - 1).equals(jObj.getString("menuid"))) {
                                    pid_cid = jObj.getString("pid") + "/" + jObj.getString("cid");
                                }
                            }
                        } catch (Exception e) {
                            Log.e("log_tag", e.toString());
                        }
                        try {
                            // The catalog pages hold 50 items each. Episode 120 gives page (119 /
                            // 50) + 1 = 3.
                            String url2 = "http://catalog.example/android_number/" + pid_cid + "/mp3/" + ((Integer.parseInt((String) ((Button) v).getText()) - 1) / 50 + 1) + "/asc";
                            
                            String result = HttpUtils.post(context, url2, null);
                            if(result == null) {
                                result = HttpUtils.get(context, url2, null);
                            }
                            JSONObject json_object = new JSONObject(result);
                            
                            JSONArray jArray = json_object.getJSONArray("media");
                            // Within that page the item sits at (n - 1) % 50, so episode 120 is
                            // item 19.
                            JSONObject jObj = jArray.getJSONObject((Integer.parseInt((String) ((Button) v).getText()) - 1) % 50);
                            mediapath = jObj.getString("mediapath");
                        } catch (Exception e) {
                            Log.e("log_tag", e.toString());
                        }
                        // If either lookup failed, pid_cid or mediapath stays empty, and the URL
                        // is still built from whatever was obtained.
                        VodPlay.VIDEO_URL = "http://" + vod_server + "/media/mp3/" + mediapath;
                    }else
                        VodPlay.VIDEO_URL = "http://" + vod_server + "/media/mp3/" + media.substring(0, media.indexOf(".") - 4) + episode + ".mp3";
                }
                // The overlay changes below show the loading layout and hide the play and error
                // layouts. Each one that actually changes also paints the video view black.
                VodPlay.setVideoAreaSize();
                
                if (UniversalMediaController.loadingLayout.getVisibility() != View.VISIBLE) {
                    UniversalMediaController.loadingLayout.setVisibility(View.VISIBLE);
                    VodPlay.mVideoView.setBackgroundColor(Color.BLACK);
                }
                if (UniversalMediaController.mCenterPlayButton.getVisibility() == View.VISIBLE) {
                    UniversalMediaController.mCenterPlayButton.setVisibility(View.GONE);
                    VodPlay.mVideoView.setBackgroundColor(Color.BLACK);
                }
                if (UniversalMediaController.errorLayout.getVisibility() == View.VISIBLE) {
                    UniversalMediaController.errorLayout.setVisibility(View.GONE);
                    VodPlay.mVideoView.setBackgroundColor(Color.BLACK);                     
                }
                // While audio is playing, the black background is replaced by the logo drawable.
                if (VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.length() - 1, VodPlay.VIDEO_URL.length()).equals("3")) 
                    if(VodPlay.mVideoView.isPlaying())
                        VodPlay.mVideoView.setBackground(getResources().getDrawable(R.drawable.logo2)); 
            }             
        };
        
        /**
         * Sets the star icon and LikeButtonView.isChecked for the current title, account and
         * mEpisode. It first finds the account's liked-title record, then queries that record's
         * item for this episode.
         */
        private void setLikeButton() {
            VodPlay.settings = getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);
            Account = VodPlay.settings.getString("ACCOUNT", "");
                        
            try {
                String url1 = "http://service.example/webservice/query_like_title.php";
                
                String result = HttpUtils.post(context, url1, null);
                if(result == null) {
                    result = HttpUtils.get(context, url1, null);
                }
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject jObj = jArray.getJSONObject(i);
                    
                    // Each non-matching entry sets haveLike to false until a match breaks the
                    // loop. An empty list leaves haveLike and like_parent_id as they were from a
                    // previous call.
                    if(VodPlay.title.equals(jObj.getString("title")) && jObj.getString("account").equals(Account)){
                        haveLike = true;
                        like_parent_id = Integer.parseInt(jObj.getString("id"));
                        break;
                    }else
                        haveLike = false;
                }
            }
            catch(Exception e) {
                Log.e("log_tag", e.toString());
            }
            if(haveLike == true) {
                try {
                    String url1 = "http://service.example/webservice/query_like_item.php?parent_id=" + like_parent_id + "&episode=" + VodPlayChooseVideo.mEpisode + "&account=" + Account;

                    String result = HttpUtils.post(context, url1, null);
                    if(result == null) {
                        result = HttpUtils.get(context, url1, null);
                    }
                    // A reply of the literal text "null" means no item exists for this episode, so
                    // the star is shown off.
                    if("null".equals(result)){
                        LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off));
                        LikeButtonView.isChecked = false;
                    }else {
                        JSONArray jArray = new JSONArray(result);
                        JSONObject jObj = jArray.getJSONObject(0);
                        String url = jObj.getString("url");
                        
                        // Only the first item is checked. The star is on when its stored url ends
                        // in "3".
                        if(url.substring(url.length()-1, url.length()).equals("3")) {
                            LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_on));
                            LikeButtonView.isChecked = true;
                        }else {
                            LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off));
                            LikeButtonView.isChecked = false;
                        }
                    }
                        
                }
                catch(Exception e) {
                    Log.e("log_tag", e.toString());
                }
            }else {
                LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off));
                LikeButtonView.isChecked = false;
            }
        }
        
        /**
         * Looks up the parent like record again and reports the player's current position for the
         * episode in mEpisode, which the caller has not yet changed.
         */
        private void updateLikePosition() {
            VodPlay.settings = getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);
            Account = VodPlay.settings.getString("ACCOUNT", "");  
            
            try {
                String url1 = "http://service.example/webservice/query_like_title.php";
                
                String result = HttpUtils.post(context, url1, null);
                if(result == null) {
                    result = HttpUtils.get(context, url1, null);
                }
                JSONArray jArray = new JSONArray(result);                
                // There is no break, so the last matching entry's id wins. If nothing matches,
                // like_parent_id keeps its previous value.
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject jObj = jArray.getJSONObject(i);
                    
                    if(VodPlay.title.equals(jObj.getString("title")) && jObj.getString("account").equals(Account)){
                        like_parent_id = Integer.parseInt(jObj.getString("id"));
                    }
                }
            }
            catch(Exception e) {
                Log.e("log_tag", e.toString());
            }
            
            try
            {
                
                // The position is sent twice, once in milliseconds and once truncated to seconds:
                // 95400 ms gives position=95400 and time=95. The reply is ignored.
                String url1 = "http://service.example/webservice/update_like_item.php?parent_id=" + like_parent_id + "&position=" + VodPlay.mVideoView.getCurrentPosition() + "&time=" + VodPlay.mVideoView.getCurrentPosition() / 1000 + "&episode=" + VodPlayChooseVideo.mEpisode + "&account=" + Account;
                HttpUtils.get(context, url1, null);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
}

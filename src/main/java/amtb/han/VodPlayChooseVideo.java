/*
 * Builds a grid of numbered episode buttons, four per row, and on a tap switches playback to that
 * episode. onCreateView sizes a static button array from VodClassify.episode and highlights the
 * current episode. The click listener first saves the old episode's position through
 * updateLikePosition when the star is on. It then updates mEpisode, refreshes the star through
 * setLikeButton and builds a new VodPlay.VIDEO_URL, either from two lookups against the course
 * service when VodClassify.introduction is nonzero or by splicing the episode number into the
 * media file name. State is shared through static fields of VodPlay, VodClassify,
 * VodPlayChooseVoice, LikeButtonView and UniversalMediaController.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

public class VodPlayChooseVideo extends Fragment {

    public static View vod_play_choose_vedio;
    DisplayMetrics mdisplay;
    /**
     * Static so other classes can reach it. Its length is always a multiple of four, so every row
     * has four slots, and slots past the real episode count stay invisible.
     */
    public static Button[] episodeButtons;
    public static String episode;
    public static boolean isVideoPlaying = true;
    /**
     * One-based number of the selected episode. It picks the highlighted button and is sent as the
     * episode parameter in both like requests.
     */
    public static int mEpisode = 1;
    public static String media = VodClassify.media;
    /**
     * Row id of this title's like record for the current account, filled by the title lookup in
     * setLikeButton and in updateLikePosition.
     */
    private int like_parent_id;
    private String Account;
    private boolean haveLike;
    String vod_server;
    Context context;
    /**
     * Rows in the grid, set in onCreateView and reused by the click listener to reset every button
     * background.
     */
    int rowCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vod_play_choose_vedio = inflater.inflate(R.layout.vod_play_choose_video, container, false);
        // Rounds the button count up to a full row: 10 episodes give (10/4+1)*4 = 12 buttons,
        // while 8 give exactly 8. With zero episodes the array is empty and no rows are drawn.
        if (VodClassify.episode % 4 == 0) {
            episodeButtons = new Button[VodClassify.episode];
        } else {
            episodeButtons = new Button[(VodClassify.episode / 4 + 1) * 4];
        }
        context = this.getActivity().getApplicationContext();
        this.getActivity().getWindowManager().getDefaultDisplay();
        LinearLayout linearLayout = (LinearLayout) vod_play_choose_vedio.findViewById(R.id.mLinearlayout);

        //轉成整數表示幾行
        if (VodClassify.episode % 4 == 0) {
            rowCount = VodClassify.episode / 4;
        } else {
            rowCount = (VodClassify.episode / 4) + 1;
        }

        // Index f*4+c numbers buttons row by row, so each label is its index plus one; with 10
        // episodes, row 2 holds 9, 10 and two hidden slots.
        for (int f = 0; f < rowCount; f++) {
            LinearLayout linearLayout1 = new LinearLayout(context);
            for (int c = 0; c < 4; c++) {

                episodeButtons[f * 4 + c] = new Button(context);

                //集數
                if ((f * 4) + c == mEpisode - 1 && VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.length() - 1, VodPlay.VIDEO_URL.length()).equals("4")) {

                    // Highlights only the button of mEpisode, and only when the current VIDEO_URL
                    // ends in the character 4.
                    episodeButtons[f * 4 + c].setBackground(getResources().getDrawable(R.drawable.blue_border));
                } else {
                    episodeButtons[f * 4 + c].setBackground(getResources().getDrawable(R.drawable.white));
                }

                episodeButtons[f * 4 + c].setText(Integer.toString(f * 4 + c + 1));
                episodeButtons[f * 4 + c].setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                episodeButtons[f * 4 + c].setGravity(Gravity.CENTER);
                // 將button 加入set oncolick
                episodeButtons[f * 4 + c].setOnClickListener(mButtonClickListener);

                // 取得螢幕解析度
                mdisplay = getActivity().getResources().getDisplayMetrics();

                // 取得螢幕長寬(英吋) = pixel / dpi
                float screen_height = mdisplay.heightPixels / mdisplay.ydpi;
                float screen_width = mdisplay.widthPixels / mdisplay.xdpi;

                ScreenSize screenSize = new ScreenSize();
                screenSize.setHeight(screen_height);
                screenSize.setWidth(screen_width);

                episodeButtons[f * 4 + c].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // Height is one sixth of the screen width, e.g. 180 px on a 1080 px wide screen.
                // Weight 1 shares the row width equally among the four buttons, hidden ones
                // included, so widths stay uniform.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(0.1666666666666667*mdisplay.widthPixels), 1f);
                param.setMargins(15, 15, 15, 15);
                episodeButtons[f * 4 + c].setLayoutParams(param);
                // INVISIBLE rather than GONE, so an empty slot still takes its share of the last
                // row.
                if (f * 4 + c >= VodClassify.episode) {
                    episodeButtons[f * 4 + c].setVisibility(View.INVISIBLE);
                }
                linearLayout1.addView(episodeButtons[f * 4 + c]);

            }

            linearLayout.addView(linearLayout1);
        }

        return vod_play_choose_vedio;
    }

    // 宣告接聽 Button 的 OnClickListener 物件
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(final View v) {

            // The newly chosen episode starts from the beginning.
            VodPlay.mSeekPosition = 0;

            // Must run before mEpisode changes, so the saved position is filed under the episode
            // that was playing.
            if (LikeButtonView.isChecked) {//已按星號
                updateLikePosition();
            }
            // The button label is the episode number, so parsing it recovers the one-based
            // episode.
            mEpisode = Integer.parseInt((String) ((Button) v).getText());
            setLikeButton();

            isVideoPlaying = true;
            //改背景
            for (int f = 0; f < rowCount; f++) {
                for (int c = 0; c < 4; c++) {
                    episodeButtons[(f * 4) + c].setBackground(getResources().getDrawable(R.drawable.white));
                }
            }
            // Every button was just cleared, so only the tapped one is marked.
            v.setBackground(getResources().getDrawable(R.drawable.blue_border));
//撥出後改變相對應的聲音


            media = VodClassify.media;

            //取出檔名中"."前的四碼集數
            episode = media.substring(media.indexOf(".") - 4, media.indexOf("."));

            // Replaces the tail of the four-digit code with the label and keeps the leading
            // digits: with media "abc0007.mp4" the code is "0007", and label "12" gives "00" +
            // "12" = "0012". A label of five or more digits leaves the code from the file name.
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
                default:
                    break;
            }


            // Choosing a video clears every highlight in the voice list and marks voice as not
            // playing, so only one list shows a selection.
            if (isVideoPlaying) {
                for (int f = 0; f < rowCount; f++) {
                    for (int c = 0; c < 4; c++) {
                        VodPlayChooseVoice.episodeButtons[(f * 4) + c].setBackground(getResources().getDrawable(R.drawable.white));
                    }
                }

                VodPlayChooseVoice.isVoicePlaying = false;
            }


            if (VodPlayChoose.isVedio) {
                //伺服器位置切換
                SettingVod.settings = getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);
                // An unset VP preference uses the first server. Values 0 to 6 pick one of seven
                // servers, and any other number leaves vod_server as it was.
                if (SettingVod.settings.getString("VP", "").equals("")) {
                    vod_server = "tw2.vodsite.example";
                } else {
                    switch (Integer.parseInt(SettingVod.settings.getString("VP", ""))) {
                        case 0:
                            vod_server = "tw2.vodsite.example";
                            break;
                        case 1:
                            vod_server = "tw3.vodsite.example";
                            break;
                        case 2:
                            vod_server = "bj2.vodsite.example:81";
                            break;
                        case 3:
                            vod_server = "bj3.vodsite.example:81";
                            break;
                        case 4:
                            vod_server = "de1.vodsite.example";
                            break;
                        case 5:
                            vod_server = "hk1.vodsite.example";
                            break;
                        case 6:
                            vod_server = "s3.vodsite.example";
                            break;

                    }
                }

//入門課程


                if (VodClassify.introduction != 0) {

                    //For 入門課
                    String pid_cid = "";
                    String media_path = "";

                    // First lookup finds the category entry whose title and menuid match
                    // VodPlay.title, read as name(menuid); the last match supplies pid/cid. As in
                    // every request here, post is tried first and get is the fallback on a null
                    // result. On any error pid_cid stays empty.
                    try {
                        String URL = "http://edu.vodsite.example/android_category/" + VodClassify.introduction;
                        String httpResult = HttpUtils.post(context, URL, null);
                        if (httpResult == null) httpResult = HttpUtils.get(context, URL, null);
                        JSONArray jsonArray = new JSONArray(httpResult);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            if (VodPlay.title.substring(0, VodPlay.title.lastIndexOf("(")).equals(jsonData.getString("title")) && VodPlay.title.substring(VodPlay.title.lastIndexOf("(") + 1, VodPlay.title.length() - 1).equals(jsonData.getString("menuid"))) {
                                pid_cid = jsonData.getString("pid") + "/" + jsonData.getString("cid");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("log_tag", e.toString());
                    }


                    try {
                        // Media lists come in pages of 50, so episode 73 reads page (73-1)/50+1 =
                        // 2 and entry (73-1)%50 = 22 of that page.
                        String URL = "http://edu.vodsite.example/android_number/" + pid_cid + "/mp4/" + ((Integer.parseInt((String) ((Button) v).getText()) - 1) / 50 + 1) + "/asc";
                        String httpResult = HttpUtils.post(context, URL, null);
                        if (httpResult == null) httpResult = HttpUtils.get(context, URL, null);


                        JSONObject jsonData = new JSONObject(httpResult);
                        JSONArray jsonArray = jsonData.getJSONArray("media");
                        JSONObject jsonMedia = jsonArray.getJSONObject((Integer.parseInt((String) ((Button) v).getText()) - 1) % 50);
                        media_path = jsonMedia.getString("mediapath");
                    } catch (Exception e) {
                        Log.e("log_tag", e.toString());
                    }


                    // If either lookup failed, media_path is empty and the URL ends at the mp4
                    // folder.
                    VodPlay.VIDEO_URL = "http://" + vod_server + "/media/mp4/" + media_path;
                } else { //一般課程


                    // Keeps the file-name prefix before the four-digit code and swaps in the new
                    // code, e.g. "abc" + "0012" + ".mp4".
                    VodPlay.VIDEO_URL = "http://" + vod_server + "/media/mp4/" + media.substring(0, media.indexOf(".") - 4) + episode + ".mp4";
                }
            }

            VodPlay.setVideoAreaSize();       //取影片尺寸並調整播放尺寸，使影片完整顯示

            // Shows the loading overlay and hides the center play button and error overlay,
            // painting the video view black while switching. For video the background is then made
            // transparent so the picture shows.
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

            if (VodPlayChoose.isVedio) {
                VodPlay.mVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };

    /**
     * Sets the star icon and LikeButtonView.isChecked for mEpisode. It first finds this account's
     * like record for VodPlay.title, then asks whether this episode has a like item.
     */
    private void setLikeButton() {
        VodPlay.settings = getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);
        Account = VodPlay.settings.getString("ACCOUNT", "");
//先確認是否有like過
        try {
            String URL = "http://app.vodsite.example/webservice/query_like_title.php";
            String httpResult = HttpUtils.post(context, URL, null);
            if (httpResult == null) httpResult = HttpUtils.get(context, URL, null);
            JSONArray jsonArray = new JSONArray(httpResult);
            // haveLike is reset on each entry that does not match, and the loop stops at the first
            // match, so it ends true only if some entry matched. An empty list or a failed request
            // leaves the previous value.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                if (VodPlay.title.equals(jsonData.getString("title")) && jsonData.getString("account").equals(Account)) {
                    // 若有like過，則拿到like_parent_id
                    haveLike = true;
                    like_parent_id = Integer.parseInt(jsonData.getString("id"));
                    break;
                } else {
                    haveLike = false;
                }
            }
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
        }

        // 若有like過，則查此集是否有like過
        if (haveLike) {

            try {
                // The account is URL-encoded so its characters pass literally in the query string.
                String URL = "http://app.vodsite.example/webservice/query_like_item.php?parent_id=" + like_parent_id + "&episode=" + mEpisode + "&account=" + URLEncoder.encode(Account, "UTF-8");
                String httpResult = HttpUtils.post(context, URL, null);
                if (httpResult == null) httpResult = HttpUtils.get(context, URL, null);
                // The service answers with the literal text null when no item exists; otherwise
                // only the first item is read.
                if ("null".equals(httpResult)) { //表示此影片此集沒like
                    LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off));
                    LikeButtonView.isChecked = false;
                } else { //此影片此集有like過，但看還有沒有like(網址最後一碼是不是4，4表示有like過)

                    JSONArray jsonArray = new JSONArray(httpResult);
                    JSONObject jsonData = jsonArray.getJSONObject(0);
                    String url = jsonData.getString("url");
                    if (url.substring(url.length() - 1, url.length()).equals("4")) {
                        LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_on));
                        LikeButtonView.isChecked = true;
                    } else {
                        LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off));
                        LikeButtonView.isChecked = false;
                    }
                }

            } catch (Exception e) {
                Log.e("log_tag", e.toString());
            }

        } else { //沒有like過，此影片連parent_id 都沒有
            LikeButtonView.ivStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_rate_off));
            LikeButtonView.isChecked = false;
        }
    }

    /**
     * Saves the current playback position for the episode in mEpisode under this account's like
     * record, so it must be called while mEpisode still holds the episode being left.
     */
    private void updateLikePosition() {
        //*更新 like_items的 position欄位*//

        VodPlay.settings = getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);
        Account = VodPlay.settings.getString("ACCOUNT", "");
//找到parent_id
        try {
            String URL = "http://app.vodsite.example/webservice/query_like_title.php";
            String httpResult = HttpUtils.post(context, URL, null);
            if (httpResult == null) httpResult = HttpUtils.get(context, URL, null);
            JSONArray jsonArray = new JSONArray(httpResult);
            // There is no break here: if several entries match, the last one's id is used, and
            // with no match like_parent_id keeps its earlier value.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                if (VodPlay.title.equals(jsonData.getString("title")) && jsonData.getString("account").equals(Account)) {
                    like_parent_id = Integer.parseInt(jsonData.getString("id"));
                }
            }
        } catch (Exception e) {
            Log.e("log_tag", e.toString());
        }
        //利用like_parent_id更新此集的播放位置
        try {
            // position is sent in the units getCurrentPosition returns, and time is that value
            // divided by 1000, e.g. 125400 gives 125. The response is ignored.
            String URL = "http://app.vodsite.example/webservice/update_like_item.php?parent_id=" + like_parent_id + "&position=" + VodPlay.mVideoView.getCurrentPosition() + "&time=" + VodPlay.mVideoView.getCurrentPosition() / 1000 + "&episode=" + mEpisode + "&account=" + URLEncoder.encode(Account, "UTF-8");

            HttpUtils.get(context, URL, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

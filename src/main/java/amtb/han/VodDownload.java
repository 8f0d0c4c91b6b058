/*
 * Hosts the download screen with a video tab and an audio tab, switched through a segmented radio
 * group, each backed by a fragment added to R.id.content. setTabSelection hides both fragments,
 * updates the buttons and the static flags isVedio and isVoice, and builds the static front_url
 * from a host, a media folder and VodClassify.media. It then swaps the chosen tab's fragment for a
 * new one. The first tab follows VodPlayChoose's flags, and the group listener, attached
 * afterwards, drives later switches.
 */
package amtb.han;

import amtb.customRadioButton.SegmentedRadioGroup;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class VodDownload extends AppCompatActivity {
    /**
     * Record which tab is shown and are updated by setTabSelection. mRelativelayoutClick reads
     * isVoice to pick the other tab.
     */
    public static boolean isVedio = false;
    public static boolean isVoice = false;
    /**
     * Base address set by setTabSelection from the host, the media-type folder and the trimmed
     * media name.
     */
    public static String front_url;
    public static boolean downloadBack = false;
    Context context;
    String vod_server;
    DisplayMetrics mDisplay;
    Toolbar toolbar;

    private VodDownloadVideo vodDownloadVideo;
    private VodDownloadVoice vodDownloadVoice;

    private FragmentManager fragmentManager;
    RadioButton btn_video, btn_voice;
    SegmentedRadioGroup segmentedRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.vod_download);

        context = VodDownload.this;

        setTitle("下載");
        initView();

        // Must be set before setTabSelection, which begins its transaction on it.
        fragmentManager = getFragmentManager();


        // If neither VodPlayChoose flag is set, no tab is selected and no fragment is added until
        // the user taps one.
        if (VodPlayChoose.isVedio) {

            setTabSelection(0);

        } else if (VodPlayChoose.isVoice) {

            setTabSelection(1);
        }

        // Attached after the first selection, so the setChecked calls made during it do not reach
        // this listener.
        segmentedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.btn_video) {

                    setTabSelection(0);

                } else if (checkedId == R.id.btn_voice) {

                    setTabSelection(1);
                }

            }
        });

    }

    private void initView() {

        mDisplay = getResources().getDisplayMetrics();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        segmentedRadioGroup = (SegmentedRadioGroup) findViewById(R.id.segment_text);
        btn_video = (RadioButton) findViewById(R.id.btn_video);
        btn_voice = (RadioButton) findViewById(R.id.btn_voice);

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

    public void mRelativelayoutClick(View view) {
        // Checked as a tap would, so the group's listener switches the tab once.
        if (isVoice) btn_video.setChecked(true);
        else btn_voice.setChecked(true);
    }

    private void setTabSelection(int index) {

        // Every hide, remove and add below goes into this one transaction and takes effect
        // together at commit.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        hideFragments(fragmentTransaction);

        switch (index) {

            case 0:

                btn_video.setChecked(true);
                btn_voice.setChecked(false);
                btn_video.setTextColor(Color.WHITE);
                btn_voice.setTextColor(Color.BLACK);
                isVedio = true;
                isVoice = false;

                if (isVedio == true) {

                    SettingVod.settings = getSharedPreferences("DATA", Context.MODE_PRIVATE);
                    // An unset VP preference falls back to the case-0 host. A set value must parse
                    // as an integer, and one outside 0 to 6 leaves vod_server as it was.
                    if (SettingVod.settings.getString("VP", "").equals("")) {
                        vod_server = "tw2.media.example";
                    } else {

                        switch (Integer.parseInt(SettingVod.settings.getString("VP", ""))) {
                            case 0:
                                vod_server = "tw2.media.example";
                                break;
                            case 1:
                                vod_server = "tw3.media.example";
                                break;
                            case 2:
                                vod_server = "bj2.media.example:81";
                                break;
                            case 3:
                                vod_server = "bj3.media.example:81";
                                break;
                            case 4:
                                vod_server = "de1.media.example";
                                break;
                            case 5:
                                vod_server = "hk1.media.example";
                                break;
                            case 6:
                                vod_server = "s3.mirror.example";
                                break;
                        }
                    }

                    // The media name loses its last 8 characters, so a 20-character name keeps its
                    // first 12; a name shorter than 8 characters throws.
                    front_url = "http://" + vod_server + "/media/mp4/" + VodClassify.media.substring(0, VodClassify.media.length() - 8);

                } else if (isVoice == true) {
                    SettingVod.settings = getSharedPreferences("DATA", Context.MODE_PRIVATE);
                    if (SettingVod.settings.getString("VP", "").equals("")) {
                        vod_server = "s3.mirror.example";
                    } else {
                        switch (Integer.parseInt(SettingVod.settings.getString("VP", ""))) {
                            case 0:
                                vod_server = "s3.mirror.example";
                                break;
                            case 1:
                                vod_server = "s3.mirror.example";
                                break;
                            case 2:
                                vod_server = "bj2.media.example:81";
                                break;
                            case 3:
                                vod_server = "bj3.media.example:81";
                                break;
                            case 4:
                                vod_server = "de1.media.example";
                                break;
                            case 5:
                                vod_server = "hk1.media.example";
                                break;
                            case 6:
                                vod_server = "s3.mirror.example";
                                break;
                        }
                    }

                    front_url = "http://" + vod_server + "/media/mp3/" + VodClassify.media.substring(0, VodClassify.media.length() - 8);
                }


                // A grid is built anew on each visit, so the last one goes.
                if (vodDownloadVideo != null) {
                    fragmentTransaction.remove(vodDownloadVideo);
                }
                vodDownloadVideo = new VodDownloadVideo();

                fragmentTransaction.add(R.id.content, vodDownloadVideo);
                break;
            case 1:

                btn_voice.setChecked(true);
                btn_video.setChecked(false);
                btn_video.setTextColor(Color.BLACK);
                btn_voice.setTextColor(Color.WHITE);
                isVoice = true;
                isVedio = false;

                if (isVedio == true) {
                    front_url = "http://tw2.media.example/media/mp4/" + VodClassify.media.substring(0, VodClassify.media.length() - 8);
                } else if (isVoice == true) {
                    // The audio tab ignores the VP preference and uses one fixed host under the
                    // mp3 folder.
                    front_url = "http://s3.mirror.example/media/mp3/" + VodClassify.media.substring(0, VodClassify.media.length() - 8);
                }

                // A grid is built anew on each visit, so the last one goes.
                if (vodDownloadVoice != null) {
                    fragmentTransaction.remove(vodDownloadVoice);
                }
                vodDownloadVoice = new VodDownloadVoice();

                fragmentTransaction.add(R.id.content, vodDownloadVoice);

                break;

        }

        // Commits the hides, removal and addition queued above in one step.
        fragmentTransaction.commit();
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // Only fragments already created are hidden, and the tab not being shown stays attached
        // but hidden.
        if (vodDownloadVideo != null) {
            fragmentTransaction.hide(vodDownloadVideo);
        }
        if (vodDownloadVoice != null) {
            fragmentTransaction.hide(vodDownloadVoice);
        }
    }
}

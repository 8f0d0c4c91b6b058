/*
 * Hosts a two-segment toggle that switches between a video-episode child fragment and an
 * audio-episode child fragment inside R.id.content. onCreateView builds both children once and
 * then picks the starting tab from the last character of VodPlay.VIDEO_URL. After that, each
 * toggle change calls setTabSelection. setTabSelection hides both children, shows or adds the
 * chosen one in a single transaction, and updates the button states and the static isVedio/isVoice
 * flags.
 */
package amtb.han;

import amtb.customRadioButton.SegmentedRadioGroup;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VodPlayChoose extends Fragment {

	View vod_play_choose;
	Context context;
	DisplayMetrics mDisplay;
	private RelativeLayout mRelativeLayout;
	//声明单选按钮类
	SegmentedRadioGroup segmentedRadioGroup;
	RadioButton btn_video;
	RadioButton btn_voice;
	/**
	 * Written only by setTabSelection, so they always match the checked button.
	 */
	public static boolean isVedio = true;
	public static boolean isVoice = false;
	/**
	 * Holds the last character of VodPlay.VIDEO_URL, set in onCreateView.
	 */
	public static String mediaType ="4";
	private FragmentManager fragmentManager;
	private VodPlayChooseVideo vodPlayChooseVideo;
	private VodPlayChooseVoice vodPlayChooseVoice;
	public TextView tv_episode;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		vod_play_choose = inflater.inflate(R.layout.vod_play_choose, container, false);
		context=getActivity().getApplicationContext();
		initView();
		fragmentManager = getFragmentManager();
		// These two calls create and add both children, so later selections only hide and show
		// them. After the calls the voice tab is selected, and it stays selected when the URL ends
		// in neither "4" nor "3".
		setTabSelection(0);
		setTabSelection(1);
		// Example: a URL ending in "mp4" gives "4" and selects video; one ending in "mp3" gives
		// "3" and selects voice.
		mediaType = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.length()-1,VodPlay.VIDEO_URL.length());
		if(mediaType.equals("4")) {//视频
			VodPlayChooseVideo.isVideoPlaying =true;
			VodPlayChooseVoice.isVoicePlaying=false;
			setTabSelection(0);
		}
		else if(mediaType.equals("3")) {//音频
			VodPlayChooseVideo.isVideoPlaying =false;
			VodPlayChooseVoice.isVoicePlaying=true;
			setTabSelection(1);
		}
		// The listener is attached after the initial selections, so the setChecked calls above do
		// not pass through it.
		segmentedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.btn_video:
						setTabSelection(0);
						break;
					case R.id.btn_voice:
						setTabSelection(1);
						break;
				}
			}
		});
		return vod_play_choose;
	}
	private void initView()
	{
		segmentedRadioGroup = (SegmentedRadioGroup) vod_play_choose.findViewById(R.id.segment_text);
		btn_video = (RadioButton) vod_play_choose.findViewById(R.id.btn_video);
		btn_voice = (RadioButton) vod_play_choose.findViewById(R.id.btn_voice);
		tv_episode = (TextView) vod_play_choose.findViewById(R.id.tv_episode);
		// The episode count is read once, when the view is built.
		tv_episode.setText("更新至"+VodClassify.episode+"集");
		//动态设置字体大小
		mDisplay = getActivity().getResources().getDisplayMetrics();
		float screen_height = mDisplay.heightPixels / mDisplay.ydpi;
		float screen_width  = mDisplay.widthPixels / mDisplay.xdpi;
		ScreenSize screenSize  = new ScreenSize();
		screenSize.setHeight(screen_height);
		screenSize.setWidth(screen_width);
		btn_video.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		btn_voice.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		tv_episode.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
	}
	/**
	 * Needs fragmentManager and the buttons to be set first. Both children are hidden before one
	 * is shown, so only one is ever visible, and all changes are committed together at the end.
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
			case 0:
				btn_video.setChecked(true);
				btn_voice.setChecked(false);
				btn_video.setTextColor(Color.WHITE);
				btn_voice.setTextColor(Color.BLACK);
				isVedio = true;
				isVoice = false;

				if (vodPlayChooseVideo == null) {
					// 如果vodPlayChooseVideo为空，则创建一个并添加到界面上
					vodPlayChooseVideo = new VodPlayChooseVideo();
					transaction.add(R.id.content, vodPlayChooseVideo);
				} else {
					// 如果vodPlayChooseVideo不为空，则直接将它显示出来
					transaction.show(vodPlayChooseVideo);
				}
				break;
			case 1:
				btn_voice.setChecked(true);
				btn_video.setChecked(false);
				btn_video.setTextColor(Color.BLACK);
				btn_voice.setTextColor(Color.WHITE);
				isVoice = true;
				isVedio = false;

				if (vodPlayChooseVoice == null) {
					// 如果vodPlayChooseVoice为空，则创建一个并添加到界面上
					vodPlayChooseVoice = new VodPlayChooseVoice();
					transaction.add(R.id.content, vodPlayChooseVoice);
				} else {
					// 如果vodPlayChooseVoice不为空，则直接将它显示出来
					transaction.show(vodPlayChooseVoice);
				}
				break;
		}
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */

	private void clearSelection() {
		btn_video.setChecked(false);
		btn_voice.setChecked(false);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 *
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks cover the first call, which runs before either child exists.
		if (vodPlayChooseVideo != null) {
			transaction.hide(vodPlayChooseVideo);
		}
		if (vodPlayChooseVoice != null) {
			transaction.hide(vodPlayChooseVoice);
		}
	}



}

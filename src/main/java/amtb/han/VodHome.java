/*
 * Shows a list of up to 100 lectures in one of three modes and opens the player when a row is
 * tapped. On view creation it fetches a JSON array of records into parallel arrays. It then picks
 * an adapter from the static flags VodClassify.isClassify and VodFilter.isFilter, and records the
 * choice in list_mode. The click handler reads list_mode and copies the chosen row's data into
 * static fields of VodPlay and VodClassify before starting the VodPlay activity. Those statics are
 * the only channel to the player, so they must be set before startActivity.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class VodHome extends Fragment {
	View vod_home;
	/**
	 * Must run after vod_home is inflated, because it looks the list up inside that view.
	 */
	private void initView(){

		lv_top100 = (ListView)vod_home.findViewById(R.id.lv_top100);

	}

	/**
	 * Parallel arrays: index i in each one describes the same row i, and all are allocated with
	 * the same length.
	 */
	private String[] title;
	private String[] teacher;
	private String[] url;
	private int[] total_episode;
	private int[] introduction;
	/**
	 * Row count after the cap of 100; MyAdapter.getCount returns it, so it must never exceed the
	 * array sizes.
	 */
	private int length;
	DisplayMetrics mdisplay;
	Context context;
	private ListView lv_top100;
	String vod_server;
	/**
	 * Set to true only when a home-mode row is opened, just before the player starts.
	 */
	public static boolean isHome=false;
	public static String mtitle;
	/**
	 * Decided once in onCreateView and read later by the click handler to know which arrays to
	 * index.
	 */
	private int list_mode=0; // 0=home,1=classify,2=filter
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		vod_home=inflater.inflate(R.layout.vod_home, container, false);
		// The application context is used for the HTTP calls, so they do not hold on to the
		// activity.
		context=getActivity().getApplicationContext();
		initView();
		try {
			String URL = "http://app.vodsite.example/webservice/query_play_record.php?";
			// POST is tried first; GET is used only when POST returns null.
			String response = HttpUtils.post(context, URL, null);
			if (response == null) {
				response = HttpUtils.get(context, URL, null);
			}
			// The response must be a top-level array of objects with url, teacher, title,
			// total_episode and introduction. A null response or a missing key throws and lands in
			// the catch below.
			JSONArray jsonArray = new JSONArray(response);

			length = jsonArray.length();
			// Example: 250 records give length 100, and only the first 100 are read.
			if(length >100)
			{
				length = 100;
			}
			title = new String[length];
			teacher = new String[length];
			url = new String[length];
			total_episode = new int[length];
			introduction = new int[length];
			for (int i = 0; i < length; i++){
				JSONObject jsonData = jsonArray.getJSONObject(i);
				url[i] = jsonData.getString("url");
				teacher[i] = jsonData.getString("teacher");
				title[i] = jsonData.getString("title");
				total_episode[i] = jsonData.getInt("total_episode");
				introduction[i] = jsonData.getInt("introduction");
			}
		}
		catch (Exception e1) {
			// The error is only logged; an adapter is still attached below, so the list is shown
			// in whatever state the fields reached.
			Log.e("log_tag", e1.toString());
		}
		// The classify flag is checked first, so it wins when both flags are set.
		if (VodClassify.isClassify){
			lv_top100.setAdapter(new MyClassifyAdapter());
			list_mode =1;
		}
		else if(VodFilter.isFilter){
			lv_top100.setAdapter(new MyFilterAdapter());
			list_mode=2;
		}
		else{
			lv_top100.setAdapter(new MyAdapter());
			list_mode =0;
		}
		lv_top100.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Reset so that the new video starts from its beginning.
				VodPlay.mSeekPosition=0;
				if (list_mode==0){
					VodPlay.VIDEO_URL=url[position];
					switch(VodPlay.VIDEO_URL.substring(7, 10)){
						case "tw2":
							// indexOf("/media/") + 11 skips the seven characters of "/media/" plus
							// four more, e.g. ".../media/mp4/x/y" yields "x/y".
							VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
							break;

						case "tw3":
							VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
							break;

						case "bj2":
							VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
							break;
						case "bj3":
							VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
							break;
						case "de1":
							VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
							break;
						case "hk1":
							VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
							break;
						case "hwa":
							VodClassify.media = VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11, VodPlay.VIDEO_URL.length());
							break;
						// URLs whose host prefix is not listed leave VodClassify.media unchanged.
						default:
							break;
					}
					VodClassify.introduction = introduction[position];
					mtitle = title[position];
					VodClassify.episode = total_episode[position];
					isHome=true;
					Intent intent = new Intent();
					intent.setClass(getActivity(), VodPlay.class);
					startActivity(intent);
				}
				// Classify mode copies no row data; the player relies on what VodClassify already
				// holds, and this code only sets the flag and starts the activity.
				if (list_mode==1){
				VodClassify.isClassify=true;
				Intent intent = new Intent();
				intent.setClass(getActivity(), VodPlay.class);
				startActivity(intent);
				}
				else if (list_mode==2){
					VodFilter.isFilter=true;
					try{
						String url;
						// The row's mp4 flag picks the "mp4" or "mp3" path segment in the request
						// URL.
						if (VodFilter.mp4[position]){
							url = "http://edu.vodsite.example/android_number/"+VodFilter.pid_cid[position]+"/mp4/1/asc";
						}
						else{
							url = "http://edu.vodsite.example/android_number/"+VodFilter.pid_cid[position]+"/mp3/1/asc";
						}
						String response = HttpUtils.post(context,url,null);
						if(response==null)
						{
							response=HttpUtils.get(context, url, null);
						}
						// The response is expected to be an object whose "count" becomes the
						// episode total and whose "media" array holds the entries.
						JSONObject jsonObject1 = new JSONObject(response);
						VodClassify.episode=jsonObject1.getInt("count");
						JSONArray jsonArray = jsonObject1.getJSONArray("media");
						// Only the first media entry is used. An empty array throws, and the catch
						// then returns without starting the play activity.
						JSONObject json_data = jsonArray.getJSONObject(0);
						// Preferences file "DATA" stores the server choice under key "VP" as a
						// numeric string.
						SettingVod.settings = getActivity().getSharedPreferences("DATA",Context.MODE_PRIVATE);
						if (VodFilter.mp4[position]){
							// An empty value selects the default host. A non-numeric value throws
							// NumberFormatException and ends in the catch below. A number outside
							// 0–6 leaves vod_server as it was.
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
										vod_server = "media.vodsite.example";
										break;
								}
							}
						}
						else{
							if (SettingVod.settings.getString("VP", "").equals("")) {
								vod_server = "media.vodsite.example";
							} else {
								// In the audio branch, indexes 0, 1 and 6 give the same host as
								// the empty default.
								switch (Integer.parseInt(SettingVod.settings.getString("VP", ""))) {
									case 0:
										vod_server = "media.vodsite.example";
										break;
									case 1:
										vod_server = "media.vodsite.example";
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
										vod_server = "media.vodsite.example";
										break;
								}
							}
						}
						if(VodFilter.mp4[position]) {
							VodClassify.mMediaPath = "http://" + vod_server + "/media/mp4/" + json_data.getString("mediapath");
						}
						else{
							VodClassify.mMediaPath = "http://" + vod_server + "/media/mp3/" + json_data.getString("mediapath");
						}
						// media keeps the bare mediapath, while mMediaPath is the full URL.
						VodClassify.media=json_data.getString("mediapath");
					} catch (Exception e1) {
						Log.e("log_tag", e1.toString());
						// no episode found: nothing to play, rather than the last lecture's media
						return;
					}
					// Reached only after a successful lookup. The filter list's title becomes the
					// display value, and introduction is cleared to 0.
					VodClassify.value=VodFilter.filterTitle[position];
					VodClassify.introduction=0;
					VodClassify.isClassify=true;
					Intent intent = new Intent();
					intent.setClass(getActivity(), VodPlay.class);
					startActivity(intent);
				}
			}
		});
		return vod_home;
	}
	/**
	 * Home-mode adapter backed by the parallel arrays. getItem returns null and getItemId returns
	 * 0, so the click handler relies on position alone.
	 */
	private class MyAdapter extends BaseAdapter{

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

		class Holder{
			ImageView iv_play;
			TextView tv_title;//标题
			TextView tv_teacher;//老师
			TextView tv_date;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder ;

			// A view is inflated and styled only when there is no view to recycle; a recycled view
			// reuses its tagged Holder and gets only new text.
			if(convertView ==null){
				convertView  = View.inflate(getActivity().getApplicationContext(), R.layout.vod_home_adapter, null);
				holder = new Holder();
				mdisplay = getActivity().getResources().getDisplayMetrics();
				holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				//动态设置字体大小
				float screen_height = mdisplay.heightPixels / mdisplay.ydpi;
				float screen_width = mdisplay.widthPixels / mdisplay.xdpi;
				ScreenSize screenSize = new ScreenSize();
				screenSize.setHeight(screen_height);
				screenSize.setWidth(screen_width);
				holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				holder.tv_title.setTextColor(VodHome.this.getResources().getColor(R.color.ClickedButtonTextColor));
				holder.tv_teacher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				holder.tv_teacher.setTextColor(VodHome.this.getResources().getColor(R.color.episodeTextColor));
				holder.tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				holder.tv_date.setTextColor(VodHome.this.getResources().getColor(R.color.timeTextColor));
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			holder.iv_play.setImageResource(R.drawable.play);
			holder.tv_title.setText(title[position]);
			holder.tv_teacher.setText(teacher[position]);
			// The episode count is shown with the suffix "集全".
			holder.tv_date.setText(total_episode[position] + "集全");



			return convertView;
		}

	}
	/**
	 * Always one row, built from VodClassify.value, teaher and episode rather than from the
	 * fetched arrays.
	 */
	private class MyClassifyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class Holder{
			ImageView iv_play;
			TextView tv_title;//标题
			TextView tv_teacher;//老师
			TextView tv_date;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder ;

			if(convertView ==null){
				convertView  = View.inflate(getActivity().getApplicationContext(), R.layout.vod_home_adapter, null);
				holder = new Holder();
				mdisplay = getActivity().getResources().getDisplayMetrics();
				holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				//动态设置字体大小
				float screen_height = mdisplay.heightPixels / mdisplay.ydpi;
				float screen_width = mdisplay.widthPixels / mdisplay.xdpi;
				ScreenSize screenSize = new ScreenSize();
				screenSize.setHeight(screen_height);
				screenSize.setWidth(screen_width);
				holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				holder.tv_title.setTextColor(VodHome.this.getResources().getColor(R.color.ClickedButtonTextColor));
				holder.tv_teacher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
				holder.tv_teacher.setTextColor(VodHome.this.getResources().getColor(R.color.episodeTextColor));
				holder.tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				holder.tv_date.setTextColor(VodHome.this.getResources().getColor(R.color.timeTextColor));
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			holder.iv_play.setImageResource(R.drawable.play);
			holder.tv_title.setText(VodClassify.value);
			holder.tv_teacher.setText(VodClassify.teaher);
			holder.tv_date.setText(VodClassify.episode + "集全");
			return convertView;
		}

	}
	/**
	 * Row count comes from VodFilter.length, so every position must be valid in filterTitle, and
	 * also in the mp4 and pid_cid arrays that the click handler indexes.
	 */
	private class MyFilterAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return VodFilter.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class Holder{
			ImageView iv_play;
			TextView tv_title;//标题
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder ;

			if(convertView ==null){
				// A different layout, holding only the play icon and the title.
				convertView  = View.inflate(getActivity().getApplicationContext(), R.layout.filter_search_adaper, null);
				holder = new Holder();
				mdisplay = getActivity().getResources().getDisplayMetrics();
				holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				//动态设置字体大小
				float screen_height = mdisplay.heightPixels / mdisplay.ydpi;
				float screen_width = mdisplay.widthPixels / mdisplay.xdpi;
				ScreenSize screenSize = new ScreenSize();
				screenSize.setHeight(screen_height);
				screenSize.setWidth(screen_width);
				holder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				holder.tv_title.setTextColor(VodHome.this.getResources().getColor(R.color.ClickedButtonTextColor));
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.iv_play.setImageResource(R.drawable.play);
			holder.tv_title.setText(VodFilter.filterTitle[position]);
			return convertView;
		}

	}
}

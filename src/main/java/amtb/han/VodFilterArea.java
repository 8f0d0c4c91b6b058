/*
 * Builds the selectable list of values for one tag group in the filter screen. On creation it
 * fetches every tag group, takes the tag_value list of the group whose tag_name equals a fixed
 * name, and draws one tappable row per value. Tapping a row makes it the only highlighted row,
 * enables VodFilter's buttons and stores that value's id in the static idSelected, which VodFilter
 * reads. The row views and length are static so VodFilter's reset can clear them.
 */
package amtb.han;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodFilterArea extends Fragment {
	/**
	 * Index of the matching tag group; it stays 0 if no group matches, so the first group is used,
	 * and the last match wins if several match.
	 */
	int key;
	/**
	 * "0" means no row picked; otherwise it holds the tag_value_id of the tapped row.
	 */
	public static String idSelected = "0";
	Context context;
	String tag_value_name[];
	String tag_value_id[];
	/**
	 * Row count that VodFilter's reset loop also reads; getAllTag sets it, and it is 0 after a
	 * failed load.
	 */
	public static int length;
	DisplayMetrics mDisplay;
	View vod_filter_area;
	LinearLayout mLinearlayout;
	RelativeLayout relativeLayout[];
	public static LinearLayout linearLayouts[];
	public static TextView tv[];
	public static ImageView iv[];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vod_filter_area = inflater.inflate(R.layout.vod_filter_area, container,
				false);
		context = getActivity().getApplicationContext();
		// Order matters: setView reads length and the tag arrays that getAllTag fills, and it adds
		// rows to the container that initView finds.
		initView();
		getAllTag();
		setView();
		return vod_filter_area;
	}

	private void initView() {
		mDisplay = getActivity().getResources().getDisplayMetrics();
		mLinearlayout = (LinearLayout) vod_filter_area
				.findViewById(R.id.mLinearlayout);
	}

	private void setView() {
		// The arrays are reallocated to length each time the view is created, replacing the static
		// ones VodFilter reads.
		linearLayouts = new LinearLayout[length];
		tv = new TextView[length];
		iv = new ImageView[length];
		relativeLayout = new RelativeLayout[length];
		
		// Each row is a LinearLayout holding the name, followed by a RelativeLayout that
		// right-aligns the tick. Row height is one sixth of the screen width, for example 180 px
		// on a screen 1080 px wide.
		for (int i = 0; i < length; i++) {
			linearLayouts[i] = new LinearLayout(context);
			relativeLayout[i] = new RelativeLayout(context);
			relativeLayout[i].setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			relativeLayout[i].setGravity(Gravity.CENTER_VERTICAL
					| Gravity.RIGHT);
			relativeLayout[i].setPadding(0, 0, 20, 0);
			
			iv[i] = new ImageView(context);
			// The tick is a square whose side is a fixed fraction of the screen width, truncated
			// to int.
			iv[i].setLayoutParams(new ViewGroup.LayoutParams(
					(int) (mDisplay.widthPixels * 0.0648148148148148),
					(int) (mDisplay.widthPixels * 0.0648148148148148)));
			relativeLayout[i].addView(iv[i]);
			//------------------relativeLayout----------------------
			tv[i] = new TextView(context); // 宣告tv
			tv[i].setText(tag_value_name[i]);
			tv[i].setTextColor(getResources().getColor(
					R.color.titleAndSubtitleTextColor));
			tv[i].setGravity(Gravity.CENTER_VERTICAL);
			tv[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv[i].setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			//------------------tv----------------------
			linearLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, // linearLayout需設定寬
					(int) (0.1666666666666667 * mDisplay.widthPixels))); // linearLayout需設定高
			linearLayouts[i]
					.setGravity(Gravity.CENTER_VERTICAL); // 靠中
			linearLayouts[i].setPadding(20, 0, 0, 0); // 距離四邊
			// The final index is captured so the handler knows which row's views and id to use.
			setClick(i);
			linearLayouts[i].addView(tv[i]); // 加入tv => linearLayouts
			linearLayouts[i].addView(relativeLayout[i]);
			mLinearlayout.addView(linearLayouts[i]);
		}
	}

	private void setClick(final int number) {
		linearLayouts[number].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing every row first keeps exactly one row highlighted.
				clearAllColor();

				VodFilter.btn_reset.setEnabled(true);
				VodFilter.btn_reset.setTextColor(getResources().getColor(
						R.color.ClickedButtonTextColor));
				VodFilter.btn_current.setEnabled(true);
				VodFilter.btn_current
						.setBackground(getResources().getDrawable(
								R.drawable.custom_button_selected));
				VodFilter.btn_current.setTextColor(Color.WHITE);

				iv[number].setImageResource(R.drawable.tick);
				linearLayouts[number].setBackgroundColor(getResources()
						.getColor(R.color.gainsboro));
				tv[number].setTextColor(getResources().getColor(
						R.color.homeButton));

				// Only one id is held at a time, and a new tap replaces the earlier one.
				idSelected = tag_value_id[number];
			}
		});
	}

	private void clearAllColor() {
		for (int i = 0; i < length; i++) {
			iv[i].setImageResource(0);
			linearLayouts[i].setBackgroundColor(getResources().getColor(
					R.color.background));
			tv[i].setTextColor(getResources().getColor(
					R.color.titleAndSubtitleTextColor));
		}
	}

	private void getAllTag() {
		try {
			String URL = "http://vod.example/get_all_tag";
			String response = HttpUtils.post(context, URL, null);
			if (response == null)
				response = HttpUtils.get(context, URL, null);
			// The response is parsed as a JSON array of tag groups, each with tag_name and
			// tag_value; any network or parse failure lands in the catch.
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.getString("tag_name").equals("地點"))
					key = i;
			}
			JSONArray jsonArray2 = jsonArray.getJSONObject(key).getJSONArray(
					"tag_value");
			tag_value_name = new String[jsonArray2.length()];
			tag_value_id = new String[jsonArray2.length()];
			length = jsonArray2.length();
			for (int j = 0; j < jsonArray2.length(); j++) {
				JSONObject jo = jsonArray2.getJSONObject(j);
				tag_value_name[j] = jo.getString("tag_value_name");
				tag_value_id[j] = jo.getString("tag_value_id");
			}
		} catch (Exception e) {
			Log.e("log_tag", e.toString());
			// no rows to draw, whatever an earlier load counted
			length = 0;
		}
	}
}

/*
 * Shows the values of one tag group, fetched from a tag service, as a list of tappable rows, and
 * records which value was picked. onCreateView inflates the layout and then calls three methods in
 * an order that matters. initView reads the display metrics and the list container, getAllTag
 * fills the name and id arrays and length, and setView reads all of these to build one row per
 * value. A tap runs the listener from setClick, which resets every row with clearAllColor,
 * highlights the tapped one, enables the VodFilter buttons and stores the value's id in the static
 * idSelected, where other code can read it.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodFilterTeacher extends Fragment {
	Context context;
	String[] tag_value_name;
	String[] tag_value_id;
	/**
	 * Id of the last tapped value, "0" until a row is tapped. It is static, so it outlives this
	 * fragment and every instance shares it.
	 */
	public static String idSelected = "0";
	/**
	 * Index of the matching group in the response. It starts at 0, so if no group matches, the
	 * first group's values are shown.
	 */
	int key;

	DisplayMetrics mDisplay;

	/**
	 * These static row views run parallel to tv, iv and tag_value_id by index. Each setView call
	 * replaces them, so they always describe the most recently built list.
	 */
	public static LinearLayout[] linearLayouts;
	public static TextView[] tv;
	/**
	 * Row count: it sizes the view arrays and bounds the loops in setView and clearAllColor.
	 */
	public static int length;
	public static ImageView[] iv;
	RelativeLayout[] relativeLayout;
	View vod_filter_teacher;

	LinearLayout mLinearlayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vod_filter_teacher = inflater.inflate(R.layout.vod_filter_teacher,
				container, false);
		context = getActivity().getApplicationContext();
		initView();
		getAllTag();
		setView();

		return vod_filter_teacher;
	}

	private void initView() {
		mDisplay = getActivity().getResources().getDisplayMetrics();
		mLinearlayout = (LinearLayout) vod_filter_teacher
				.findViewById(R.id.mLinearlayout);
	}

	private void setView() {
		linearLayouts = new LinearLayout[length];
		tv = new TextView[length];
		iv = new ImageView[length];
		relativeLayout = new RelativeLayout[length];
		for (int i = 0; i < length; i++) {
			linearLayouts[i] = new LinearLayout(context);
			relativeLayout[i] = new RelativeLayout(context);
			relativeLayout[i].setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			relativeLayout[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			relativeLayout[i].setPadding(0, 0, 20, 0);
			iv[i] = new ImageView(context);
			// The icon side is a fixed share of screen width. A 1080 px wide screen gives 69 px,
			// and the cast truncates.
			iv[i].setLayoutParams(new ViewGroup.LayoutParams(
					(int) (mDisplay.widthPixels * 0.0648148148148148),
					(int) (mDisplay.widthPixels * 0.0648148148148148)));
			relativeLayout[i].addView(iv[i]);

			tv[i] = new TextView(context);
			tv[i].setText(tag_value_name[i]);
			tv[i].setTextColor(getResources().getColor(
					R.color.titleAndSubtitleTextColor));
			tv[i].setGravity(Gravity.CENTER_VERTICAL);
			tv[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv[i].setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// Row height is a sixth of screen width, so a 1080 px wide screen gives 180 px.
			linearLayouts[i].setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int) (mDisplay.widthPixels * 0.1666666666666667)));
			linearLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
			linearLayouts[i].setPadding(20, 0, 0, 0);
			setClick(i);
			linearLayouts[i].addView(tv[i]);
			linearLayouts[i].addView(relativeLayout[i]);
			mLinearlayout.addView(linearLayouts[i]);
		}
	}

	/**
	 * i is final so that the listener keeps the index of the row it was built for.
	 */
	private void setClick(final int i) {
		linearLayouts[i].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing every row first leaves at most one row highlighted.
				clearAllColor();
				VodFilter.btn_reset.setEnabled(true);
				VodFilter.btn_reset.setTextColor(getResources().getColor(
						R.color.ClickedButtonTextColor));
				VodFilter.btn_current.setEnabled(true);
				VodFilter.btn_current
						.setBackground(getResources().getDrawable(
								R.drawable.custom_button_selected));
				VodFilter.btn_current.setTextColor(Color.WHITE);
				iv[i].setImageResource(R.drawable.tick);
				linearLayouts[i].setBackgroundColor(getResources().getColor(
						R.color.gainsboro));
				tv[i].setTextColor(getResources().getColor(R.color.homeButton));
				// The value's id, not its shown name, is what gets recorded.
				idSelected = tag_value_id[i];
			}
		});
	}

	private void clearAllColor() {
		for (int i = 0; i < length; i++) {
			// Resource 0 removes the tick from whichever row held it.
			iv[i].setImageResource(0);
			linearLayouts[i].setBackgroundColor(getResources().getColor(
					R.color.background));
			tv[i].setTextColor(getResources().getColor(
					R.color.titleAndSubtitleTextColor));
		}
	}

	// Loads the values of the "講演者" tag group
	private void getAllTag() {
		try {
			String URL = "http://tags.example/get_all_tag";
			// GET is tried only when POST gives null.
			String response = HttpUtils.post(context, URL, null);
			if (response == null) {
				response = HttpUtils.get(context, URL, null);
			}

			JSONArray jsonArray = new JSONArray(response);
			// The loop does not stop at a match, so if several groups share the name, the last one
			// wins.
			for (int i = 0; i < jsonArray.length(); i++) {
				if (jsonArray.getJSONObject(i).getString("tag_name")
						.equals("講演者")) {
					key = i;

				}
			}
			JSONArray jsonData = jsonArray.getJSONObject(key).getJSONArray(
					"tag_value");
			tag_value_name = new String[jsonData.length()];
			tag_value_id = new String[jsonData.length()];
			// length is set before the values are read, so a failure partway through the loop
			// below still depends on the reset in the catch.
			length = jsonData.length();

			for (int i = 0; i < jsonData.length(); i++) {
				JSONObject jo = jsonData.getJSONObject(i);
				tag_value_name[i] = jo.getString("tag_value_name");
				tag_value_id[i] = jo.getString("tag_value_id");
			}

		} catch (Exception e) {
			// Any failure, such as a missing field, is logged and leaves no rows to draw, whatever
			// an earlier load counted.
			Log.e("log_tag", e.toString());
			length = 0;
		}

	}

}

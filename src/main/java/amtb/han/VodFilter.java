/*
 * Shows four tag panels (teacher, area, year, language) and runs a tag search from the choices
 * made in them. Tapping a side label shows that panel in one fragment transaction and moves a
 * cursor bar. Each panel writes its chosen tag id into its own static idSelected, where "0" means
 * no choice. The apply button joins those ids into a search path, reads the result count, then
 * fetches the results 50 per page into the shared static arrays before switching the host tab. The
 * reset button clears every panel's highlight through the panels' static views and sets every id
 * back to "0".
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodFilter extends Fragment implements OnClickListener {

	/**
	 * Panels are created the first time their tab is chosen and are kept afterwards, so each field
	 * stays null until then; hideFragments relies on that.
	 */
	private VodFilterTeacher vodFilterTeacher;
	private VodFilterLanguage vodFilterLanguage;
	private VodFilterYear vodFilterYear;
	private VodFilterArea vodFilterArea;
	private FragmentManager fragmentManager;
	/**
	 * These result arrays are static and are reallocated on every apply, all sized to the reported
	 * count; the page loop fills filterTitle, pid_cid and mp4 at the same index for each result.
	 */
	public static String filterTitle[];
	public static String pid_cid[];
	public static String mediaPath[];
	public static int episode[];
	public static boolean mp4[];
	/**
	 * Mirrors the reported count, or 0 after a failed count request.
	 */
	public static int length;

	/**
	 * Set when a search is applied; nothing in this class sets it back to false.
	 */
	public static boolean isFilter = false;

	String response;
	JSONObject jsonObject;
	/**
	 * Number of 50-result pages, rounded up from count.
	 */
	private int pageCount;
	Context context;

	DisplayMetrics mDisplay;
	View vod_filter;
	LinearLayout mLinearlayout;

	TextView tv_teacher, tv_area, tv_language, tv_year;
	TextView barText;
	RelativeLayout rl_teacher, rl_area, rl_language, rl_year;
	/**
	 * Static so the panels can enable and restyle these buttons when a row is picked.
	 */
	public static Button btn_reset, btn_current;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vod_filter = inflater.inflate(R.layout.vod_filter, container, false);
		context = getActivity().getApplicationContext();
		// initView must run first, because the listeners below dereference the buttons it looks
		// up.
		initView();
		btn_reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each loop walks the static row arrays built by that panel's setView, bounded by
				// the same panel's static length, and restores the unselected look.
				for (int i = 0; i < VodFilterArea.length; i++) {
					VodFilterArea.iv[i].setImageResource(0);
					VodFilterArea.linearLayouts[i].setBackgroundColor(VodFilter.this.getResources().getColor(R.color.background));
					VodFilterArea.tv[i].setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
				}
				for (int i = 0; i < VodFilterLanguage.length; i++) {
					VodFilterLanguage.iv[i].setImageResource(0);
					VodFilterLanguage.linearLayouts[i].setBackgroundColor(VodFilter.this.getResources().getColor(R.color.background));
					VodFilterLanguage.tv[i].setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
				}
				for (int i = 0; i < VodFilterTeacher.length; i++) {
					VodFilterTeacher.iv[i].setImageResource(0);
					VodFilterTeacher.linearLayouts[i].setBackgroundColor(VodFilter.this.getResources().getColor(R.color.background));
					VodFilterTeacher.tv[i].setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
				}
				for (int i = 0; i < VodFilterYear.length; i++) {
					VodFilterYear.iv[i].setImageResource(0);
					VodFilterYear.linearLayouts[i].setBackgroundColor(VodFilter.this.getResources().getColor(R.color.background));
					VodFilterYear.tv[i].setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
				}
				// Back to the "0" sentinel, which apply treats as no choice.
				VodFilterArea.idSelected = "0";
				VodFilterYear.idSelected = "0";
				VodFilterLanguage.idSelected = "0";
				VodFilterTeacher.idSelected = "0";
				// Both buttons stay disabled until a panel row is picked again.
				btn_reset.setEnabled(false);
				btn_current.setEnabled(false);
				btn_reset.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
				btn_current.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
				btn_current.setBackground(VodFilter.this.getResources().getDrawable(R.drawable.custom_button));
			}
		});
		btn_current.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// An unset id becomes empty, and a set one gets a trailing comma so the parts join
				// into one list; language comes last in the path and gets no comma. For example,
				// teacher "5", area "0", year "7" and language "3" give tag_search/5,7,3/1.
				isFilter = true;
				if (VodFilterArea.idSelected.equals("0"))
					VodFilterArea.idSelected = "";
				else
					VodFilterArea.idSelected += ",";
				if (VodFilterTeacher.idSelected.equals("0"))
					VodFilterTeacher.idSelected = "";
				else
					VodFilterTeacher.idSelected += ",";
				if (VodFilterLanguage.idSelected.equals("0"))
					VodFilterLanguage.idSelected = "";
				if (VodFilterYear.idSelected.equals("0"))
					VodFilterYear.idSelected = "";
				else
					VodFilterYear.idSelected += ",";

				String URL = "http://vod.example/tag_search/" + VodFilterTeacher.idSelected + VodFilterArea.idSelected + VodFilterYear.idSelected + VodFilterLanguage.idSelected + "/1";

				try {
					// A null POST response falls back to a GET on the same URL.
					response = HttpUtils.post(context, URL, null);
					if (response == null) {
						response = HttpUtils.get(context, URL, null);
					}
					jsonObject = new JSONObject(response);
					// count sizes every result array before any page is read.
					filterTitle = new String[jsonObject.getInt("count")];
					pid_cid = new String[jsonObject.getInt("count")];
					mediaPath = new String[jsonObject.getInt("count")];
					episode = new int[jsonObject.getInt("count")];
					mp4 = new boolean[jsonObject.getInt("count")];
					length = jsonObject.getInt("count");
					// Ceiling of count/50: a count of 120 gives 3 pages, 100 gives 2, and 0 gives
					// 0, which skips the page loop.
					if (jsonObject.getInt("count") % 50 == 0) {
						pageCount = jsonObject.getInt("count") / 50;
					} else {
						pageCount = jsonObject.getInt("count") / 50 + 1;
					}
				} catch (Exception e) {
					Log.e("log_tag", e.toString());
					// no count: no pages and no results, rather than the last search's
					pageCount = length = 0;
				}

				// Pages are numbered from 1, so row j of page i lands at (i-1)*50+j; for example,
				// page 3 row 4 goes to index 104. A failed page is logged, and its slots keep
				// their null or false defaults.
				for (int i = 1; i <= pageCount; i++) {
					URL = "http://vod.example/tag_search/" + VodFilterTeacher.idSelected + VodFilterArea.idSelected + VodFilterYear.idSelected + VodFilterLanguage.idSelected + "/" + i;
					try {
						response = HttpUtils.post(context, URL, null);
						if (response == null) {
							response = HttpUtils.get(context, URL, null);
						}
						jsonObject = new JSONObject(response);
						JSONArray jsonArray = jsonObject.getJSONArray("subtable_list");
						for (int j = 0; j < jsonArray.length(); j++) {
							jsonObject = jsonArray.getJSONObject(j);
							filterTitle[(i - 1) * 50 + j] = jsonObject.getString("title");
							pid_cid[(i - 1) * 50 + j] = jsonObject.getString("pid") + "/" + jsonObject.getInt("cid");
							mp4[(i - 1) * 50 + j] = jsonObject.getBoolean("mp4");
						}
					} catch (Exception e) {
						Log.e("log_tag", e.toString());
					}
				}

				// Undoes the edits above so each idSelected again holds the plain id, or "0" for
				// no choice, which reset and the next apply depend on: empty becomes "0" and a
				// trailing comma is removed.
				if (VodFilterArea.idSelected.equals(""))
					VodFilterArea.idSelected = "0";
				else if (VodFilterArea.idSelected.substring(VodFilterArea.idSelected.length() - 1, VodFilterArea.idSelected.length()).equals(",")) {
					VodFilterArea.idSelected = VodFilterArea.idSelected.substring(0, VodFilterArea.idSelected.length() - 1);
				}
				if (VodFilterTeacher.idSelected.equals(""))
					VodFilterTeacher.idSelected = "0";
				else if (VodFilterTeacher.idSelected.substring(VodFilterTeacher.idSelected.length() - 1, VodFilterTeacher.idSelected.length()).equals(",")) {
					VodFilterTeacher.idSelected = VodFilterTeacher.idSelected.substring(0, VodFilterTeacher.idSelected.length() - 1);
				}
				// Language never got a comma, so only the empty case needs undoing.
				if (VodFilterLanguage.idSelected.equals(""))
					VodFilterLanguage.idSelected = "0";
				if (VodFilterYear.idSelected.equals(""))
					VodFilterYear.idSelected = "0";
				else if (VodFilterYear.idSelected.substring(VodFilterYear.idSelected.length() - 1, VodFilterYear.idSelected.length()).equals(",")) {
					VodFilterYear.idSelected = VodFilterYear.idSelected.substring(0, VodFilterYear.idSelected.length() - 1);
				}
				// Asks IndexVod to select tab 0 once the result arrays are filled.
				IndexVod.setTabSelection(0);
			}
		});

		return vod_filter;
	}

	private void initView() {
		 mDisplay = getActivity().getResources().getDisplayMetrics();
		mLinearlayout = (LinearLayout) vod_filter.findViewById(R.id.mLinearlayout);

		tv_teacher = (TextView) vod_filter.findViewById(R.id.tv_teacher);
		tv_area = (TextView) vod_filter.findViewById(R.id.tv_area);
		tv_language = (TextView) vod_filter.findViewById(R.id.tv_language);
		tv_year = (TextView) vod_filter.findViewById(R.id.tv_year);

		barText = (TextView) vod_filter.findViewById(R.id.cursor);

		rl_area = (RelativeLayout) vod_filter.findViewById(R.id.rl_area);
		rl_language = (RelativeLayout) vod_filter.findViewById(R.id.rl_language);
		rl_teacher = (RelativeLayout) vod_filter.findViewById(R.id.rl_teacher);
		rl_year = (RelativeLayout) vod_filter.findViewById(R.id.rl_year);

		rl_area.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		rl_year.setOnClickListener(this);
		rl_teacher.setOnClickListener(this);

		tv_teacher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_area.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_language.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_year.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		btn_reset = (Button) vod_filter.findViewById(R.id.btn_reset);
		btn_current = (Button) vod_filter.findViewById(R.id.btn_current);
		// Each button takes half of the screen width in pixels.
		btn_reset.setWidth(mDisplay.widthPixels/2);
		btn_current.setWidth(mDisplay.widthPixels/2);
		btn_reset.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
		btn_current.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
		// Both buttons start disabled; a row tap in a panel enables them.
		btn_reset.setEnabled(false);
		btn_current.setEnabled(false);
		
		
		

		// The manager must be set before setTabSelection, which opens a transaction on it; the
		// teacher panel is shown first.
		fragmentManager = getFragmentManager();
		setTabSelection(0);
	}

	@Override
	public void onClick(View v) {
		// Index mapping used by setTabSelection: teacher 0, area 1, year 2, language 3.
		switch (v.getId()) {
		case R.id.rl_teacher:
			setTabSelection(0);
			break;
		case R.id.rl_year:
			setTabSelection(2);
			break;
		case R.id.rl_area:
			setTabSelection(1);
			break;
		case R.id.rl_language:
			setTabSelection(3);
			break;
		}
	}

	private void clearSelection() {
		tv_teacher.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
		tv_year.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
		tv_language.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
		tv_area.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
	}

	private void setTabSelection(int index) {
		// Every label is reset and every created panel hidden; then the chosen one is highlighted
		// and added or shown, and one transaction commits it all.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) barText.getLayoutParams();
		switch (index) {
		case 0:
			tv_teacher.setTextColor(getResources().getColor(R.color.homeButton));
			// The cursor bar moves down in steps of its own height: teacher 0, year 1, area 2,
			// language 3, which is not the index order. With a 60 px bar, area gets a topMargin of
			// 120.
			llp.topMargin = 0;
			barText.setLayoutParams(llp);
			if (vodFilterTeacher == null) {
				vodFilterTeacher = new VodFilterTeacher();
				transaction.add(R.id.mLinearlayout, vodFilterTeacher);
			} else {
				transaction.show(vodFilterTeacher);
			}
			break;

		case 1:
			tv_area.setTextColor(getResources().getColor(R.color.homeButton));
			llp.topMargin = barText.getHeight() * 2;
			barText.setLayoutParams(llp);
			if (vodFilterArea == null) {
				vodFilterArea = new VodFilterArea();
				transaction.add(R.id.mLinearlayout, vodFilterArea);
			} else {
				transaction.show(vodFilterArea);
			}
			break;

		case 2:
			tv_year.setTextColor(getResources().getColor(R.color.homeButton));
			llp.topMargin = barText.getHeight();
			barText.setLayoutParams(llp);
			if (vodFilterYear == null) {
				vodFilterYear = new VodFilterYear();
				transaction.add(R.id.mLinearlayout, vodFilterYear);
			} else {
				transaction.show(vodFilterYear);
			}
			break;

		case 3:
			tv_language.setTextColor(getResources().getColor(R.color.homeButton));
			llp.topMargin = barText.getHeight() * 3;
			barText.setLayoutParams(llp);
			if (vodFilterLanguage == null) {
				vodFilterLanguage = new VodFilterLanguage();
				transaction.add(R.id.mLinearlayout, vodFilterLanguage);
			} else {
				transaction.show(vodFilterLanguage);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * The null checks skip panels that have not been created yet.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (vodFilterArea != null) {
			transaction.hide(vodFilterArea);
		}
		if (vodFilterLanguage != null) {
			transaction.hide(vodFilterLanguage);
		}
		if (vodFilterTeacher != null) {
			transaction.hide(vodFilterTeacher);
		}
		if (vodFilterYear != null) {
			transaction.hide(vodFilterYear);
		}
	}
}

/*
 * Hosts the video section's home, classify and filter panes in one frame and switches among them
 * with two buttons. The fragment manager, buttons, context and the three child fragments are kept
 * in static fields. That lets setTabSelection and its helpers be called without an instance, but
 * only after onCreateView has filled those fields. Each switch runs one transaction that first
 * hides every known child, then adds or shows the chosen one. The classify and filter buttons swap
 * highlight colours to mark the active tab.
 */
package amtb.han;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class IndexVod extends Fragment implements View.OnClickListener
{
	public static FragmentManager fragmentManager;
	View index_vod;
	static Context context;
	public static VodClassify vodClassify;
	public static VodFilter vodFilter;	
	public static VodHome vodHome;

	public static Button btn_classify, btn_filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		index_vod = inflater.inflate(R.layout.index_vod, container, false);
		context = this.getActivity().getApplicationContext();

		initView();
		fragmentManager = this.getFragmentManager();
		// Children of an earlier main screen belong to its manager; this one makes its own.
		vodClassify = null;
		vodFilter = null;

		setTabSelection(0);//剛進入會自動開啟影音首頁

		return index_vod;
	}

	private void initView()
	{
		btn_classify = (Button) index_vod.findViewById(R.id.btn_classify);
		btn_filter = (Button) index_vod.findViewById(R.id.btn_filter);
		
		DisplayMetrics mdisplay = new DisplayMetrics();
		Display mdisp = getActivity().getWindowManager().getDefaultDisplay();
		mdisp.getMetrics(mdisplay);
		float screen_height = mdisplay.heightPixels / mdisplay.ydpi;
		float screen_width = mdisplay.widthPixels / mdisplay.xdpi;
		ScreenSize screen_size = new ScreenSize();
		screen_size.setHeight(screen_height);
		screen_size.setWidth(screen_width);		
		
		btn_classify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		btn_filter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

		// Both buttons start with white text, so no tab looks selected while the home pane is
		// showing.
		clearSelection();
		
		btn_classify.setOnClickListener(this);
		btn_filter.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Only tabs 1 and 2 have buttons; in this class the home pane is opened only when the
			// view is created.
			case R.id.btn_classify:
				setTabSelection(1);
				break;
			case R.id.btn_filter:
				setTabSelection(2);
				break;
			default:
				break;
		}
		
	}

	public static void setTabSelection(int index)
	{
		// hideFragments runs before the chosen pane is added or shown, so only that pane is
		// visible once the transaction commits.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		hideFragments(transaction);
		switch (index)
		{
			case 0://影音首頁
				// Index 0 always builds and adds a new VodHome, and vodHome then refers to the
				// newest one, which is the one later hidden.
				vodHome = new VodHome();
				transaction.add(R.id.myframe, vodHome);
				break;
			case 1:
				clearSelection();//先清空顏色設定，再設定目前選取按鈕的顏色與要顯示的畫面
				// The chosen button gets the s1_1 text colour and the selected background, while
				// the other goes back to white text and the plain background; case 2 mirrors this.
				btn_classify.setTextColor(context.getResources().getColor(R.color.s1_1));
				btn_classify.setBackground(context.getResources().getDrawable(R.drawable.my_button_selected_bg));

				btn_filter.setBackground(context.getResources().getDrawable(R.drawable.my_button_bg));
				btn_filter.setTextColor(Color.WHITE);
				
				btn_classify.setText("分類");
				btn_filter.setText("篩選");

				// The classify pane is created once per main screen and only shown afterwards, so
				// it keeps its state between tab switches; the filter pane below follows the same
				// rule.
				if (vodClassify == null)
				{
					vodClassify = new VodClassify();
					transaction.add(R.id.myframe, vodClassify);
				} 
				else
				{
					transaction.show(vodClassify);
				}
				break;

			case 2:
				clearSelection();//先清空顏色設定，再設定目前選取按鈕的顏色與要顯示的畫面
				btn_classify.setBackground(context.getResources().getDrawable(R.drawable.my_button_bg));
				btn_classify.setTextColor(Color.WHITE);	
				btn_filter.setTextColor(context.getResources().getColor(R.color.s1_1));
				btn_filter.setBackground(context.getResources().getDrawable(R.drawable.my_button_selected_bg));

				btn_classify.setText("分類");
				btn_filter.setText("篩選");

				if (vodFilter == null)
				{
					vodFilter = new VodFilter();
					transaction.add(R.id.myframe, vodFilter);
				} 
				else
				{
					transaction.show(vodFilter);
				}
				break;
		}
		transaction.commit();
	}

	//清空按鈕上的所有顏色
	public static void clearSelection()
	{
		btn_classify.setTextColor(Color.WHITE);
		btn_filter.setTextColor(Color.WHITE);
	}

	
	/**隱藏所有Fragment*/
	public static void hideFragments(FragmentTransaction transaction)
	{
		if (vodClassify != null)
		{
			transaction.hide(vodClassify);
		}
		if (vodFilter != null)
		{
			transaction.hide(vodFilter);
		}
		if(vodHome != null)
		{
			transaction.hide(vodHome);
		}
		
	}

}

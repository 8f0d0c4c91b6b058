/*
 * Builds the personal menu screen as a five-row list and sends each tapped row to another
 * activity. The account name is read from the "DATA" shared preferences when the view is created
 * and kept in Account. Both the click listener and the adapter compare it with
 * "anonymousLoginUser", so a guest gets a dialog instead of the download, record and like screens,
 * and sees a different label on the last row. The adapter holds no data and the listener reacts to
 * position only, so the row order in getView's switch and in the listener must stay in step.
 */
package amtb.han;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class IndexIndividual extends Fragment{
	View index_individual;
	Context context;
	ListView lv_individual;
	DisplayMetrics mdisplay;
	/**
	 * Read once per onCreateView, so a login change made elsewhere shows here only after the view
	 * is rebuilt.
	 */
	String Account;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		index_individual = inflater.inflate(R.layout.index_individual, container,false);
		context = this.getActivity().getApplicationContext();
		initView();
		
		VodPlay.settings = getActivity().getSharedPreferences("DATA", 0);
		Account = VodPlay.settings.getString("ACCOUNT", "");
		
		lv_individual.setAdapter(new MyAdapter());
		
		lv_individual.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {	    	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Positions 0 to 2 need a registered account, position 3 opens settings for
				// anyone, and position 4 resets the stored status and restarts at the splash
				// screen.
				if(position == 0)
				{
					if(Account.equals("anonymousLoginUser"))
						showDialog();
					else
					{
						Intent intent = new Intent();
						intent.setClass(getActivity(), IndividualDownload.class);
						startActivity(intent);
					}
				}
				else if (position == 1) 
				{
					if(Account.equals("anonymousLoginUser"))
						showDialog();
					else
					{
						Intent intent = new Intent();
						intent.setClass(getActivity(), IndividualRecord.class);
						startActivity(intent);
					}
				}
				else if (position == 2) 
				{
					if(Account.equals("anonymousLoginUser"))
						showDialog();
					else
					{
						Intent intent = new Intent();
						intent.setClass(getActivity(), IndividualLike.class);
						startActivity(intent);
					}
				}
				else if (position == 3) 
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), IndividualSetting.class);
					startActivity(intent);					
				}
				else if (position == 4) 
				{
					//登出					
					VodPlay.settings = getActivity().getSharedPreferences("DATA", 0);
					// commit() writes synchronously, so STATUS "0" is stored before the splash
					// screen is started below.
					VodPlay.settings.edit().putString("STATUS", "0").commit();
										
					// The hosting activity is finished first so back navigation cannot return to
					// it; getActivity() still works for the new intent because finish() only
					// schedules destruction.
					getActivity().finish();
					Intent intent = new Intent();
					intent.setClass(getActivity(), SplashScreen.class);
					startActivity(intent);
					
				}
		    }
		});
		
		
		return index_individual;
	}
	
	/**
	 * Shows a one-button notice asking the user to register and log in; the button only dismisses
	 * the dialog, so nothing else changes.
	 */
	private void showDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("需要註冊登入後才能使用此功能");
        builder.setTitle("提示");
        builder.setPositiveButton("確定" ,new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
		
	}

	public void initView()
	{
		lv_individual = (ListView) index_individual.findViewById(R.id.lv_individual);
	}
	

	private class MyAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() {
			// Fixed at five to match positions 0 to 4 in the click listener and in getView's
			// switch; a larger count would add rows that getView never labels and the listener
			// ignores.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Holder holder;
			View v = convertView;
			// Sizing is done only when a new row is inflated; a recycled row keeps its Holder and
			// layout params, so only the icon and text are set per position.
			if(v == null) {
				v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.individual_adapter, null);

				holder = new Holder();
				mdisplay = getActivity().getResources().getDisplayMetrics();
				holder.image = (ImageView)v.findViewById(R.id.image);
				holder.text = (TextView)v.findViewById(R.id.text);
				holder.view1 = v.findViewById(R.id.view1);
				holder.view2 = v.findViewById(R.id.view2);
				
				ViewGroup.LayoutParams view1_params = holder.view1.getLayoutParams();
				ViewGroup.LayoutParams view2_params = holder.view2.getLayoutParams();
				
				view1_params.width = mdisplay.widthPixels;
				// Both divider views span the full screen width and are a fixed fraction of it
				// tall; on a 720-pixel-wide screen the height is (int)(720 × 0.0231481…) = 16
				// pixels.
				view1_params.height = (int)(mdisplay.widthPixels * 0.0231481481481481);
				view2_params.width = mdisplay.widthPixels;
				view2_params.height = (int)(mdisplay.widthPixels * 0.0231481481481481);
				
				holder.view1.setLayoutParams(view1_params);
				holder.view2.setLayoutParams(view2_params);
				
				float screen_height = mdisplay.heightPixels / mdisplay.ydpi;
				float screen_width = mdisplay.widthPixels / mdisplay.xdpi;
				ScreenSize screen_size = new ScreenSize();
				screen_size.setHeight(screen_height);
				screen_size.setWidth(screen_width);

				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				
				v.setTag(holder);

			} else {
				holder = (Holder) v.getTag();
			}
			switch(position)
			{
				case 0://下載
					holder.image.setImageResource(R.drawable.i_download);
					holder.text.setText(R.string.i_download);
					break;
					
				case 1://歷史紀錄
					holder.image.setImageResource(R.drawable.i_record);
					holder.text.setText(R.string.i_record);
					break;
					
				case 2://收藏
					holder.image.setImageResource(R.drawable.i_like);					
					holder.text.setText(R.string.i_like);
					break;
					
				case 3://設定
					holder.image.setImageResource(R.drawable.i_setting);
					holder.text.setText(R.string.i_setting);
					break;
					
				case 4://登出
					// no icon, also when the row reuses another row's view
					holder.image.setImageDrawable(null);
					// A guest sees "註冊" on this row, but tapping it still runs the same position 4
					// branch in the click listener.
					if(Account.equals("anonymousLoginUser"))
						holder.text.setText("註冊");
					else
						holder.text.setText(R.string.log_out);				
					break;
					
			}
			
			return v;
		}
		

		class Holder {
			ImageView image;
			TextView text;
			View view1,view2;

		}

	}
	
		
	
}

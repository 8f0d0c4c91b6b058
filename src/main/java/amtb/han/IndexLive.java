/*
 * Loads a list of live channels from a web service and shows each one as a picture with an
 * introduction. Tapping a row builds an HLS playlist address from a chosen relay host and opens
 * the player. The JSON array is fetched synchronously in onCreateView and split into the parallel
 * arrays url and introduce, which the adapter and the click listener both index by list position.
 * The relay host comes from the "LP" entry in the "DATA" shared preferences. The stream address
 * reaches LivePlay through its static VIDEO_URL field, while the introduction travels in the
 * intent.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexLive extends Fragment 
{
	/**
	 * Name of the stream last opened from this list; it is static, so it outlives the fragment.
	 */
	public static String live_playing;
	View index_live;
	Context context;
	ListView lv_live;
	DisplayMetrics mdisplay;
	String live_server;
	/**
	 * Parallel arrays filled from the same JSON element index; both stay null if the fetch or
	 * parse fails before they are allocated.
	 */
	private String[]url , introduce;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		index_live = inflater.inflate(R.layout.index_live, container,false);
		context = getActivity().getApplicationContext();
		mdisplay = getActivity().getResources().getDisplayMetrics();
		initView();
		
		try
		{
			String URL = "http://app.vodservice.example/webservice/live.php";
			// If the POST returns null, the same address is tried once with GET.
			String response_result = HttpUtils.post(context, URL, null);
			if (response_result == null)
				response_result = HttpUtils.get(context, URL, null);
						
			JSONArray picture_result = new JSONArray(response_result); 
			url = new String[picture_result.length()];
			introduce = new String[picture_result.length()];
			// Each element must have both "url" and "introduce" strings; getString throws on a
			// missing key, which ends the loop and lands in the catch below.
			for(int i=0; i<picture_result.length(); i++)
			{
				JSONObject jsonData = picture_result.getJSONObject(i);						
				url[i] = jsonData.getString("url");
				introduce[i] = jsonData.getString("introduce");
			}
		}
		catch(Exception e)
		{
			Log.e("log_tag", e.toString());
		}

		lv_live.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
			{
				SettingLive.settings = IndexLive.this.getActivity().getSharedPreferences("DATA", 0);

				// A missing or empty "LP" value selects the same host as index 0.
				if (SettingLive.settings.getString("LP", "").equals(""))
				{
					live_server = "tw2.streamhost.example";			
				}
				else 
				{
					// Indices 0 to 11 each pick one host, so "LP" must hold a decimal index; any
					// other number keeps the host chosen on an earlier tap.
					switch (Integer.parseInt(SettingLive.settings.getString("LP", "")))
					{
						case 0:							
							live_server = "tw2.streamhost.example";
							break;
						case 1:
							live_server = "tw4.streamhost.example";
							break;
						case 2:
							live_server = "bj2.streamhost.example";
							break;
						case 3:
							live_server = "sd1.streamhost.example";
							break;
						case 4:
							live_server = "bj3.streamhost.example";
							break;
						case 5:
							live_server = "js1.mirrorhost.example";
							break;
						case 6:
							live_server = "sd2.streamhost.example";
							break;
						case 7:
							live_server = "jp1.streamhost.example";
							break;
						case 8:
							live_server = "de1.streamhost.example";
							break;
						case 9:
							live_server = "hk1.streamhost.example";
							break;
						case 10:
							live_server = "hk2.streamhost.example";
							break;
						case 11:
							live_server = "sg1.cloudhost.example";
							break;
						default:
							break;
					}
				}	
			
				if(position == 0)
				{
					LivePlay.VIDEO_URL = "http://" + live_server + ":1935/liveedgelist/livetv/playlist.m3u8";
					live_playing = "livetv";
				}
				else if(position == 1)
				{
					LivePlay.VIDEO_URL = "http://" + live_server + ":1935/liveedge/masterck/playlist.m3u8";
					live_playing = "masterck";
				}
				else if(position == 2)
				{
					LivePlay.VIDEO_URL = "http://" + live_server + ":1935/liveedge/wdmaster/playlist.m3u8";
					live_playing = "wdmaster";
				}
				else if(position == 3)
				{
					LivePlay.VIDEO_URL = "http://" + live_server + ":1935/liveedge/cult/playlist.m3u8";
					live_playing = "cult";
				}
				else if(position == 4)
				{
					LivePlay.VIDEO_URL = "http://" + live_server + ":1935/liveedge/sanshi/playlist.m3u8";
					live_playing = "sanshi";
				}
				else if(position == 5)
				{
					LivePlay.VIDEO_URL = "http://" + live_server + ":1935/liveedge/amtb/playlist.m3u8";
					live_playing = "amtb";
				}
				Log.i("livevideo", "url     " + LivePlay.VIDEO_URL);
				
				Intent intent = new Intent(); 				
				Bundle bundle = new Bundle();
				// The introduction is taken by the same position, so the server's list order must
				// match the stream names chosen above.
				bundle.putString("introduce", introduce[position]);
				intent.putExtras(bundle);
				intent.setClass(IndexLive.this.getActivity(), LivePlay.class);
				startActivity(intent);
					
			}

		});
		
		lv_live.setAdapter(new MyAdapter());
		return index_live;
	}

	public void initView()
	{
		lv_live = (ListView) index_live.findViewById(R.id.lv_live);

	}
	
	/**
	 * Downloads and decodes an image on the calling thread; it returns null when the connection or
	 * stream throws an IOException, or when BitmapFactory cannot decode the data.
	 */
	public static Bitmap getBitmapFromURL(String src)
	{
		Bitmap bitmap = null;
		try 
		{
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {}
		
		return bitmap;
    }

	private class MyAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			// the list stays empty when the live list could not be loaded
			return url == null ? 0 : url.length;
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			View v = convertView;
			if (v == null)
			{
				v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.live_adapter, null);
				holder = new Holder();
				holder.live_picture = (ImageView) v.findViewById(R.id.iv_live_picture);
				ViewGroup.LayoutParams live_picture_params = holder.live_picture.getLayoutParams();
				// The picture is sized from screen width only: on a 720-pixel-wide screen it is
				// (int)(720 × 0.5092…) = 366 wide and (int)(720 × 0.3240…) = 233 tall.
				live_picture_params.height = (int)(mdisplay.widthPixels * 0.3240740740740741);
				live_picture_params.width = (int)(mdisplay.widthPixels * 0.5092592592592593);			
				holder.live_picture.setLayoutParams(live_picture_params);
				
				holder.introduce = (TextView) v.findViewById(R.id.tv_introduce);
				float screen_height = mdisplay.heightPixels / mdisplay.ydpi;
				float screen_width = mdisplay.widthPixels / mdisplay.xdpi;
				ScreenSize screen_size = new ScreenSize();
				screen_size.setHeight(screen_height);
				screen_size.setWidth(screen_width);					
					holder.introduce.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);	

				v.setTag(holder);
			}
			else
			{
				holder = (Holder) v.getTag();
			}
			
			//將URL轉成Bitmap
			Picasso.with(context)
				.load(url[position])
				.fit()
				.into(holder.live_picture);			

			// The Picasso request above runs on every bind, recycled rows included, and fit()
			// scales the image to the ImageView's measured bounds; the text is likewise set on
			// every bind, so a reused row never keeps another channel's introduction.
			holder.introduce.setText(introduce[position]);
			return v;
		}

		class Holder
		{
			ImageView live_picture;
			TextView introduce;
		}

	}
}

/*
 * Builds a home screen fragment. When its view is created it fetches three JSON lists from the web
 * service: up to five featured videos, the topics, and the topic items. The featured pictures fill
 * an endlessly cycling ViewPager with indicator dots and a title, and clicking one fills static
 * fields of the player classes and starts VodPlay. Below the pager, each topic gets a title, a
 * banner image loaded through a shared Volley queue, and a two-column grid of item buttons that
 * open SpecialTopic with the item name. setScrollPicture must run before setTopicView, because it
 * fills count_item, which tells setTopicView how many item names to take for each topic.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own pager, so selecting a page updates the indicator dots and the title.
 */
public class IndexHome extends Fragment implements ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	View index_home;
	RelativeLayout relativeLayout;
	private ImageView[] mImageViews;
	private ImageView[] tips;
	private ViewGroup group;
	/**
	 * Number of items per topic, filled by setScrollPicture by matching each item's parent_id to
	 * the topic id at the same index.
	 */
	private int[] count_item;
	/**
	 * picture_url, picture_title, picture_total_episode, picture_video_url and
	 * picture_introduction are parallel arrays: index i describes the same featured video, and
	 * only the first count entries are filled.
	 */
	private String[] picture_url;
	private String[] picture_title;
	private String[] picture_total_episode;
	private String[] picture_video_url;
	/**
	 * Set true whenever a featured picture is clicked, before VodPlay starts.
	 */
	public static boolean isFive;
	public static String myURL;
	private int[] picture_introduction;
	/**
	 * Number of featured pictures, which is the server's list cut to at most five; pager positions
	 * are reduced modulo this value.
	 */
	private int count;
	Context context;
	/**
	 * Cursor into special_topic_item_name that setTopicView advances by one per button; it is
	 * reset to 0 after each build.
	 */
	private int count_special_topic;
	// One queue, with its threads, for every topic picture.
	private static RequestQueue mQueue;
	private int[] special_topic_id;
	private int[] special_topic_item_id;
	private String[] special_topic;
	private String[] special_topic_item_name;
	private String[] specail_topic_url;
	private TextView tv_picture_title;
	DisplayMetrics mdisplay;
	/**
	 * Scratch values for setTopicView: the number of rows in the current topic's grid, and whether
	 * its last row has a single button.
	 */
	private int rowCount;
	private boolean isOddCount;
	public IndexHome() {
		this.count_special_topic=0;
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		index_home = inflater.inflate(R.layout.index_home, container, false);
		mdisplay = getActivity().getResources().getDisplayMetrics();
		initView();
		context = getActivity().getApplicationContext();
		try {
			// Each request first tries POST and falls back to GET only when POST returns null; a
			// reply that is not a JSON array throws and lands in the catch, which only logs.
			String URL="http://app.videoportal.example/webservice/top_five.php";
			String result="";
			result=HttpUtils.post(context, URL, null);
			if(result==null){
				result=HttpUtils.get(context, URL, null);
			}
			JSONArray json_array = new JSONArray(result);
			count=json_array.length();
			// Example: 7 entries give count 5, while the arrays below still get 7 slots, of which
			// the last two stay empty.
			if(json_array.length()>5){
				count=5;
			}
			picture_url=new String[json_array.length()];
			picture_title=new String[json_array.length()];
			picture_total_episode=new String[json_array.length()];
			picture_video_url=new String[json_array.length()];
			picture_introduction=new int[json_array.length()];
			for(int i=0;i<count;i++){
				JSONObject json_data = json_array.getJSONObject(i);
				picture_url[i]=json_data.getString("url");
				picture_title[i]=json_data.getString("title");
				picture_video_url[i]=json_data.getString("video_url");
				picture_total_episode[i]=json_data.getString("total_episode");
				picture_introduction[i]=json_data.getInt("classification");
			}
		} catch (Exception e) {
			// If this fails before count is assigned, count keeps its earlier value, which is 0 on
			// a new fragment, and the pager then gets no pages.
			Log.e("log_tag", e.toString());
		}
		try {
			String URL="http://app.videoportal.example/webservice/query_special_topic.php";
			String result="";
			result=HttpUtils.post(context, URL, null);
			if(result==null){
				result=HttpUtils.get(context, URL, null);
			}
			// setScrollPicture and setTopicView read special_topic's length, so this block and
			// its catch leave special_topic non-null.
			JSONArray json_array = new JSONArray(result);
			special_topic=new String[json_array.length()];
			specail_topic_url=new String[json_array.length()];
			special_topic_id=new int[json_array.length()];
			for(int i=0;i<json_array.length();i++){
				JSONObject json_data = json_array.getJSONObject(i);
				special_topic[i]=json_data.getString("name");
				specail_topic_url[i]=json_data.getString("url");
				// id arrives as a string and is parsed; a non-numeric id throws and sends the
				// whole list to the catch below.
				special_topic_id[i]=Integer.parseInt(json_data.getString("id"));
			}
		} catch (Exception e) {
			Log.e("log_tag", e.toString());
			// no topics to show rather than half-read ones
			special_topic=new String[0];
		}
		try {
			String URL="http://app.videoportal.example/webservice/query_special_topic_item.php";
			String result="";
			result=HttpUtils.post(context, URL, null);
			if(result==null){
				result=HttpUtils.get(context, URL, null);
			}
			JSONArray json_array = new JSONArray(result);
			special_topic_item_name=new String[json_array.length()];
			special_topic_item_id=new int[json_array.length()];
			for(int i=0;i<json_array.length();i++){
				JSONObject json_data = json_array.getJSONObject(i);
				special_topic_item_name[i]=json_data.getString("item_name");
				// parent_id links an item to the topic whose id equals it.
				special_topic_item_id[i]=Integer.parseInt(json_data.getString("parent_id"));
			}
		} catch (Exception e) {
			Log.e("log_tag", e.toString());
			// the topics are shown without items rather than with half-read ones
			special_topic_item_name=new String[0];
			special_topic_item_id=new int[0];
		}
    	setScrollPicture();
    	setTopicView();
    	// Reset so that a later call to setTopicView starts again from the first item.
    	count_special_topic=0;
		return index_home;
	}
	/**
	 * Creates one indicator dot per picture, fills mImageViews for the pager, attaches click
	 * handlers and the adapter, then counts each topic's items into count_item.
	 */
	private void setScrollPicture() {
		tips = new ImageView[count];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.page_indicator);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			group.addView(imageView, layoutParams);
		}
		if(count==1){
			// A lone picture is loaded into two views so the pager always has a second view to map
			// positions to; its indicator row is hidden.
			mImageViews = new ImageView[2];
			for (int i = 0; i < mImageViews.length; i++) {
				ImageView imageView = new ImageView(context);
				mImageViews[i] = imageView;
				Picasso.with(context).load(picture_url[0]).fit().into(imageView);
				setClick(i);
			}
			group.setVisibility(View.GONE);
			// a single picture must not be swiped
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming every touch keeps swipes from ever reaching the pager.
					return true;
				}
				});	
		}
		else if(count==2||count==3){
		// two or three pictures are shown twice so the endless pager has enough pages
		mImageViews = new ImageView[count*2];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(context);
			mImageViews[i] = imageView;
			// Views after the first count repeat the pictures: with count 3, view 4 shows picture
			// 4 - 3 = 1.
			Picasso.with(context).load((i>count-1)?picture_url[i-count]:picture_url[i]).fit().into(imageView);
			setClick(i);		
		}
			if(count==2){
				setClick(2);
				setClick(3);
			}
			else if(count==3){
				setClick(3);
				setClick(4);
				setClick(5);
			}
	   }
		else{
			// Four or five pictures get one view each; zero pictures give an empty array, and the
			// adapter then reports no pages.
			mImageViews = new ImageView[count];
			for (int i = 0; i < mImageViews.length; i++) {
				ImageView imageView = new ImageView(context);
				mImageViews[i] = imageView;
				Picasso.with(context).load(picture_url[i]).fit().into(imageView);
				setClick(i);
			}
		}
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(IndexHome.this);
		// Starts at a large multiple of the view count so the user can swipe backwards as well as
		// forwards; with 5 views the pager opens at 500, and 500 % 5 = 0 shows the first picture.
		viewPager.setCurrentItem((mImageViews.length) * 100);
		// count_item[i] is the number of items whose parent_id equals special_topic_id[i]; for
		// example, topic id 3 with item parents 3, 3 and 4 gives 2. The match is by value, so the
		// order of items does not change these counts.
		count_item=new int[special_topic.length];
		for(int i=0;i<special_topic.length;i++){
			for(int a=0;a<special_topic_item_name.length;a++){
				if(special_topic_id[i]==special_topic_item_id[a]){
					count_item[i]++;
				}
			}
		}
    }
	private void initView() {
		viewPager = (ViewPager) index_home.findViewById(R.id.pager);
		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		// The pager height is 5/9 of the screen width, so a screen 1080 pixels wide gives 600
		// pixels.
		lp.height=(int)(0.5555555555555556*mdisplay.widthPixels);
		lp.width=mdisplay.widthPixels;
		viewPager.setLayoutParams(lp);
		group = (LinearLayout) index_home.findViewById(R.id.indicator_layout);
		tv_picture_title=(TextView) index_home.findViewById(R.id.tv_picture_title);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Maps the endless pager position back to a picture so the dots and title follow the
		// repeats: with count 2 and four views, position 401 selects picture 1.
		setImageBackground(position % count);
		Log.i("count", "count" + position % count);
	}
	/**
	 * Marks the dot at selectItems as focused and every other dot as plain, and shows that
	 * picture's title at 18sp.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
				tv_picture_title.setText(picture_title[i]);		
		        // Screen size in inches is pixels divided by dots per inch, taken on each axis.
		        float height=((float)mdisplay.heightPixels)/(mdisplay.ydpi);
		        float width=((float)mdisplay.widthPixels)/(mdisplay.xdpi);
		        ScreenSize screenSize=new ScreenSize();
		        screenSize.setHeight(height);
		        screenSize.setWidth(width);
			    tv_picture_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    if(tips.length==1){
			    	tv_picture_title.setPadding(0, 500, 0, 0);
			    }
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}
	
	/**
	 * Downloads and decodes an image on the calling thread, blocking until it is done, so Android
	 * does not allow it on the main thread. It returns null on an IOException, and BitmapFactory
	 * also gives null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {

	    Bitmap bitmap=null;
	    try {
	       
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	    } catch (IOException e) {
	    }
	    return bitmap;
	}
	/**
	 * For each topic, appends a title, an asynchronously loaded banner, a grid of item buttons and
	 * a spacer to the content layout. Buttons take names from special_topic_item_name in list
	 * order through count_special_topic, so a topic shows its own items only when the item list is
	 * grouped by parent in the same order as the topics.
	 */
	public void setTopicView() {
		final Display display =getActivity().getWindowManager().getDefaultDisplay();
		View.OnClickListener mBtnClickListener;  
		View.OnTouchListener mBtnTouchListener; 
		LinearLayout linearLayout=(LinearLayout) index_home.findViewById(R.id.content);
		for(int i=0;i<special_topic.length;i++){
			final ImageView imageView=new ImageView(context);
			TextView textView=new TextView(context);
			textView.setText(special_topic[i]);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
			textView.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
			// Created lazily from the application context; being static, it outlives this fragment
			// instance.
			if (mQueue == null) mQueue = Volley.newRequestQueue(context);
			// A maximum width and height of 0 tell Volley not to scale the bitmap, and RGB_565
			// stores two bytes per pixel.
			ImageRequest imageRequest = new ImageRequest(specail_topic_url[i],new Response.Listener<Bitmap>() {  
	            @Override  
	            public void onResponse(Bitmap response) {  
	                imageView.setVisibility(View.VISIBLE);                
	                imageView.setImageBitmap(response);
	                // getLayoutParams is non-null here because Volley delivers responses on the
	                // main thread, after this method has already added the view to linearLayout
	                // below.
	                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
	            	lp.width=mdisplay.widthPixels;
	            	// The banner height is 7/12 of the screen width, for example 630 pixels on a
	            	// screen 1080 pixels wide.
	            	lp.height=(int)(0.5833333333333333*mdisplay.widthPixels);
	            	imageView.setLayoutParams(lp);	        	
	            }  
	        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	                // On failure the view keeps its default size and shows a stock icon instead.
	                imageView.setImageResource(R.drawable.android_icon);  
	            }  
	        });  
	        mQueue.add(imageRequest);
			linearLayout.addView(textView);
			linearLayout.addView(imageView);
			// items are laid out two per row; an odd count leaves the last cell empty
			if(count_item[i]%2==0){
				// Example: 5 items give rowCount 3 with isOddCount true, so the third row gets one
				// button; 4 items give two full rows.
				rowCount=count_item[i]/2;
				isOddCount=false;
			}
			else{
				rowCount=count_item[i]/2+1;
				isOddCount=true;
			}
			for(int f=0;f<rowCount;f++){
				LinearLayout ll=new LinearLayout(context);
				for(int c=0;c<2;c++){
					if(isOddCount==true){
					// Only the second cell of the last row is skipped, and only when the count is
					// odd.
					if(f==rowCount-1&&c==1){}
					else{
						final Button b=new Button(context);
		    		// The leading space pads the label; the click handler strips the first
		    		// character to recover the item name.
		    		b.setText(" "+special_topic_item_name[count_special_topic]);
		    		count_special_topic++;
		    		b.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		    		b.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    		b.setTextColor(getResources().getColor(R.color.ClickedButtonTextColor));
		    		mBtnClickListener = new View.OnClickListener() {  
		     			@Override  
		     			public void onClick(View v) {  
		     				Intent intent = new Intent();
		     				intent.setClass(getActivity(), SpecialTopic.class);
		     				Bundle bundle = new Bundle();
		     				// subSequence from index 1 drops the padding space, so the "title"
		     				// extra is exactly the item name.
		     				bundle.putString("title", (((Button)v).getText()).subSequence(1,((Button)v).getText().length()).toString());
		     				intent.putExtras(bundle);
		     				startActivity(intent);
		     			}  
		     		};
		    		b.setOnClickListener(mBtnClickListener);
		    		mBtnTouchListener = new View.OnTouchListener() {  
		     			@Override  
		     			public boolean onTouch(View v, MotionEvent event) {  
		     				switch (event.getAction()) {  
		     				case MotionEvent.ACTION_DOWN:  
		     					v.setBackground(getResources().getDrawable(R.drawable.custom_button_clicked));  
		     					break;  
		     				case MotionEvent.ACTION_CANCEL:  
		     				case MotionEvent.ACTION_UP:  
		     					v.setBackground(getResources().getDrawable(R.drawable.custom_button_arrow));
		     					break;  
		     				}  
		     				// Returning false lets the button go on to handle the touch, so the
		     				// click listener still fires after the background swap.
		     				return false;  
		     			}  
		     		};  
		     		b.setOnTouchListener(mBtnTouchListener); 
		     		b.setBackground(getResources().getDrawable(R.drawable.custom_button_arrow));
		    		// Each button is half the display width wide and one sixth of the screen width
		    		// tall, for example 540 by 180 pixels on a screen 1080 pixels wide.
		    		LinearLayout.LayoutParams lp=	new LinearLayout.LayoutParams(display.getWidth()/2, (int)(0.1666666666666667*mdisplay.widthPixels));
		    		b.setLayoutParams(lp);
		     		ll.addView(b);
					}
					}
					else{
						// With an even count, both cells of every row get a button, built the same
						// way as in the odd branch.
						final Button b=new Button(context);
			    		b.setText(" "+special_topic_item_name[count_special_topic]);
			    		count_special_topic++;
			    		b.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			    		b.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    		b.setTextColor(getResources().getColor(R.color.ClickedButtonTextColor));
			    		mBtnClickListener = new View.OnClickListener() {  
			     			@Override  
			     			public void onClick(View v) {  
			     				Intent intent = new Intent();
			     				intent.setClass(getActivity(), SpecialTopic.class);
			     				Bundle bundle = new Bundle();
			     				bundle.putString("title", (((Button)v).getText()).subSequence(1,((Button)v).getText().length()).toString());
			     				intent.putExtras(bundle);
			     				startActivity(intent);
			     			}  
			     		};
			    		b.setOnClickListener(mBtnClickListener);
			    		mBtnTouchListener = new View.OnTouchListener() {  
			     			@Override  
			     			public boolean onTouch(View v, MotionEvent event) {  
			     				switch (event.getAction()) {  
			     				case MotionEvent.ACTION_DOWN:  
			     					v.setBackground(getResources().getDrawable(R.drawable.custom_button_clicked));  
			     					break;  
			     				case MotionEvent.ACTION_CANCEL:  
			     				case MotionEvent.ACTION_UP:  
			     					v.setBackground(getResources().getDrawable(R.drawable.custom_button_arrow));
			     					break;  
			     				}  
			     				return false;  
			     			}  
			     		};  
			     		b.setOnTouchListener(mBtnTouchListener); 
			     		b.setBackground(getResources().getDrawable(R.drawable.custom_button_arrow));
			    		LinearLayout.LayoutParams lp=	new LinearLayout.LayoutParams(display.getWidth()/2, (int)(0.1666666666666667*mdisplay.widthPixels));
			    		b.setLayoutParams(lp);
			     		ll.addView(b);
					}
				}
				linearLayout.addView(ll);
				}
			// A 50-pixel spacer separates this topic's grid from the next topic's title.
			View view=new View(context);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,50);
			view.setLayoutParams(params);
			linearLayout.addView(view);
		}
	}
	/**
	 * Makes a pager view start VodPlay for its picture by writing the shared static fields the
	 * player classes read, with the seek position reset to 0 and the episode set to 1.
	 */
	private void setClick(final int number_count) {
		mImageViews[number_count].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	int number=number_count;
            	// With two or three pictures the views are doubled, so the view index is reduced
            	// modulo count: view 5 of a three-picture set plays picture 2.
            	if(count==3){
            		VodPlay.mSeekPosition=0;
	            	isFive=true;
	            	VodPlay.title=picture_title[number%3];
	            	VodPlay.VIDEO_URL=picture_video_url[number%3];
	    			VodPlayChooseVideo.mEpisode=1;
	    			// Integer.parseInt throws if total_episode is not a decimal integer, and this
	    			// handler does not catch it.
	    			VodClassify.episode=Integer.parseInt(picture_total_episode[number%3]);
	    			VodClassify.introduction=picture_introduction[number%3];
	    			// the media path starts after "/media/mp4/" or "/media/mp3/" of the video URL
	    			// A prefix not listed here leaves VodClassify.media unchanged from its last
	    			// value.
	    			switch(VodPlay.VIDEO_URL.substring(7, 10)){
					case "de1":
		        		VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "hk1":
		        		VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "tw3":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "tw2":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "bj2":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "bj3":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "hwa":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
	        		}        	
	    			// The intent carries no extras; VodPlay gets its values from the static fields
	    			// set above.
	    			Intent intent = new Intent();
	    			intent.setClass(getActivity(), VodPlay.class);
	    			startActivity(intent);
            	}
            	else if(count==2){
            		VodPlay.mSeekPosition=0;
	            	isFive=true;
	            	// Same steps as the three-picture branch, but reduced modulo 2.
	            	VodPlay.title=picture_title[number%2];
	            	VodPlay.VIDEO_URL=picture_video_url[number%2];
	    			VodPlayChooseVideo.mEpisode=1;
	    			VodClassify.episode=Integer.parseInt(picture_total_episode[number%2]);
	    			VodClassify.introduction=picture_introduction[number%2];
	    			switch(VodPlay.VIDEO_URL.substring(7, 10)){
	    				case "de1":
				        		VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
				        		break;
							case "hk1":
				        		VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
				        		break;
							case "tw3":
								VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
				        		break;
							case "tw2":
								VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
				        		break;
							case "bj2":
								VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
				        		break;
							case "bj3":
								VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
				        		break;
							case "hwa":
								VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
				        		break;
			        		}
	    			Intent intent = new Intent();
	    			intent.setClass(getActivity(), VodPlay.class);
	    			startActivity(intent);
            	}
            	else{
            		VodPlay.mSeekPosition=0;
	            	isFive=true;
	            	// Four or five pictures map each view to one picture, so the view index is
	            	// used unchanged.
	            	VodPlay.title=picture_title[number];
	            	VodPlay.VIDEO_URL=picture_video_url[number];
	    			VodPlayChooseVideo.mEpisode=1;
	    			VodClassify.episode=Integer.parseInt(picture_total_episode[number]);
	    			VodClassify.introduction=picture_introduction[number];
	    			switch(VodPlay.VIDEO_URL.substring(7, 10)){
	    			case "de1":
		        		VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "hk1":
		        		VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "tw3":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "tw2":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "bj2":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "bj3":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
					case "hwa":
						VodClassify.media=VodPlay.VIDEO_URL.substring(VodPlay.VIDEO_URL.indexOf("/media/") + 11,VodPlay.VIDEO_URL.length());
		        		break;
	        		}
	    			Intent intent = new Intent();
	    			intent.setClass(getActivity(), VodPlay.class);
	    			startActivity(intent);
	    		}              
            }
        });
	}
	/**
	 * Presents mImageViews as an endless sequence: every position is reduced modulo the array
	 * length, so page p shows view p % length.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages make the pager effectively endless; an empty array reports 0
			// pages, so no position is ever reduced modulo 0.
			return mImageViews.length == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so key and view are
			// compared by identity.
			return arg0 == arg1;
		}

		/**
		 * Detaches the view this page held; the same view is attached again when a later page maps
		 * to it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position
					% mImageViews.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mImageViews[position %mImageViews.length], 0);
			return mImageViews[position % mImageViews.length];
		}
	}
}

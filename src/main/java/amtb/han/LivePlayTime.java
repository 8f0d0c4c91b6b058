/*
 * Shows today's broadcast schedule for the channel named by IndexLive.live_playing and switches
 * the shared LivePlay player between video and audio streams. onCreateView inflates the layout,
 * fills the date header, fetches the playlist once to size parallel arrays of row views, then
 * builds the rows through setProgramList. A background thread posts a message every flushTime
 * milliseconds, and the main-thread Handler reruns setProgramList, which refetches the JSON,
 * recolors rows as past, current or upcoming, and reattaches the same views. The radio group's
 * listener picks an edge host from the saved LP setting and writes the stream URL into the static
 * LivePlay.VIDEO_URL before play() resets the player overlays.
 */
package amtb.han;

import amtb.customRadioButton.SegmentedRadioGroup;
import amtb.livemediaplayer.UniversalMediaController;
import amtb.utils.HttpUtils;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePlayTime extends Fragment{
	/**
	 * Per-entry subject, start time and state (0 started earlier, 1 current, 2 not yet started),
	 * reallocated and refilled by setProgramList.
	 */
	private String content[];
	private String time[];
	private int colorBuild[];
	/**
	 * Number of rows built and shown; fixed by the first fetch in onCreateView and capped at the
	 * row arrays' length on later refreshes.
	 */
	public int total;
	/**
	 * Index of the first entry that has not started yet, or total when every shown entry has
	 * started.
	 */
	public int breakpoint = 0;
	public TextView tv_today;
	
	public String mDate;
	public int mYear;
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMinute;
	
	ImageView[] imageView1;
	TextView[] textView1;
	TextView[] textView2;
	View[] view;
	
	/**
	 * Main-thread handler for refresh messages, and the sleep period in milliseconds taken from
	 * the playlist's flushtime field.
	 */
	private Handler mHandler;
	private int flushTime;
	
	DisplayMetrics mDisplay;
	private String url_date;
	/**
	 * Static, so the refresh thread, its stop flag and the current-entry index are shared by every
	 * instance of this fragment and reachable without one.
	 */
	public static Thread refreshThread;
	public static boolean RUN_THREAD;
	public static int mBreakPoint;
	
	/**
	 * radio
	 */
	SegmentedRadioGroup segmentedRadioGroup;
	RadioButton btn_video, btn_voice;
	private String live_server;

    Context context;
    View live_play_time;
    
    /**
     * Per-row view arrays, index-aligned with content and time; created once in onCreateView and
     * reused by every refresh.
     */
    LinearLayout[] linearLayout_horizontal;
	RelativeLayout[] relativeLayout1;
	RelativeLayout[] relativeLayout1_1;
	RelativeLayout[] relativeLayout1_2;
	RelativeLayout[] relativeLayout2;
    
    public LivePlayTime() {
        // Empty constructor required for fragment subclasses
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        // The inflated root is kept because initView and setProgramList look up their child views
        // through it.
        live_play_time = inflater.inflate(R.layout.live_play_time, container, false);
        context = getActivity().getApplicationContext();
        
        // Set before refreshThread starts, so its loop runs.
        RUN_THREAD = true;
        
        initView();
        setToday();
        
		// Only the playlist length is read here; it fixes how many row views are built. If the
		// request or parsing throws, total keeps its value (0 on a new fragment), every array
		// below is empty, and later refreshes stay capped at zero rows.
		try{
	   
	    	//******************************************************************
			
			String URL = "http://schedule.live-relay.example/mycalendar/api/channel.php?channel_name="+IndexLive.live_playing+"&channel_date="+url_date;
			
	          String json1 = HttpUtils.post(context, URL, null);
	          
	            if (json1 == null) {
	              json1 = HttpUtils.get(context, URL, null);
	            }
		                
	          JSONObject json = new JSONObject(json1);
	          JSONArray jsonArr = json.getJSONArray("channels");
	          // Only the first channel object of the response is used.
	          JSONObject jsonItem = jsonArr.getJSONObject(0);
	          JSONArray jsonArray = jsonItem.getJSONArray("playlist");
	            
		     total=jsonArray.length();
	    	 
		    //******************************************************************
	    }catch(Exception en){
	    	en.printStackTrace();
	    }
	    
		linearLayout_horizontal = new LinearLayout[total];
		relativeLayout1 = new RelativeLayout[total];
		relativeLayout1_1 = new RelativeLayout[total];
		relativeLayout1_2 = new RelativeLayout[total];
		relativeLayout2 = new RelativeLayout[total];
		imageView1 = new ImageView[total];
		textView1 = new TextView[total];
		textView2 = new TextView[total];
		view = new View[total];

		// Each row gets its own set of views, created once here, so setProgramList only updates
		// and reparents them.
		for(int i=0;i<total;i++){
			linearLayout_horizontal[i]=new LinearLayout(context);
			relativeLayout1[i]=new RelativeLayout(context);
			relativeLayout1_1[i]=new RelativeLayout(context);
			relativeLayout1_2[i]=new RelativeLayout(context);
			relativeLayout2[i]=new RelativeLayout(context);
			imageView1[i]=new ImageView(context);
			textView1[i]=new TextView(context);
			textView2[i]=new TextView(context);
			view[i]=new View(context); 
		}
        
        // The first fill runs synchronously; it also sets flushTime, which refreshThread sleeps
        // on.
        setProgramList();

        /**
		 * 直播view
		 */
		segmentedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// The preferences are reread on every check, so a changed LP setting takes effect
				// at the next toggle.
				SettingLive.settings = getActivity().getSharedPreferences("DATA", Context.MODE_PRIVATE);
				
				// An unset LP falls back to the first edge host; otherwise the stored string is
				// parsed as a host index.
				if(SettingLive.settings.getString("LP", "").equals("") ){
					live_server = "edge01.live-relay.example";
				}else{
					// Indexes 0 to 11 each pick one host; any other number leaves live_server at
					// its previous value, and a non-numeric string makes parseInt throw.
					switch(Integer.parseInt(SettingLive.settings.getString("LP", ""))){
						case 0 :
							live_server = "edge01.live-relay.example";
							break;
						case 1 :
							live_server = "edge02.live-relay.example";
							break;
						case 2 :
							live_server = "edge03.live-relay.example";
							break;
						case 3 :
							live_server = "edge04.live-relay.example";
							break;	
						case 4 :
							live_server = "edge05.live-relay.example";
							break;
						case 5 :
							live_server = "edge06.live-relay.example";
							break;
						case 6 :
							live_server = "edge07.live-relay.example";
							break;
						case 7 :
							live_server = "edge08.live-relay.example";
							break;
						case 8 :
							live_server = "edge09.live-relay.example";
							break;
						case 9 :
							live_server = "edge10.live-relay.example";
							break;
						case 10 :
							live_server = "edge11.live-relay.example";
							break;	
						case 11 :
							live_server = "edge12.live-relay.example";
							break;
	
					}
				}
			
				// Each branch recolors the two buttons, then builds a playlist.m3u8 URL on port
				// 1935 of the chosen host. The voice branch appends "audio" to the channel path,
				// which initView later looks for to preselect a button. A channel outside the six
				// listed leaves VIDEO_URL unchanged and does not call play().
				switch(checkedId){
				case R.id.btn_video:
					
					btn_video.setTextColor(Color.WHITE);
					btn_voice.setTextColor(Color.BLACK);
					
					if(IndexLive.live_playing.equals("livetv")){
						
						LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedgelist/livetv/playlist.m3u8" ;
						play();
						// Set after play(), so it replaces the black background that showloading
						// may have applied.
						LivePlay.mVideoView.setBackgroundColor(getResources().getColor(R.color.Transparent));
		            }else if(IndexLive.live_playing.equals("masterck")){
					
		            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/masterck/playlist.m3u8";
		            	play();
		            	LivePlay.mVideoView.setBackgroundColor(getResources().getColor(R.color.Transparent));
					
		            }else if(IndexLive.live_playing.equals("wdmaster")){
					
		            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/wdmaster/playlist.m3u8";
		            	play();
		            	LivePlay.mVideoView.setBackgroundColor(getResources().getColor(R.color.Transparent));
				
		            }else if(IndexLive.live_playing.equals("cult")){
					
		            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/cult/playlist.m3u8";
		            	play();
		            	LivePlay.mVideoView.setBackgroundColor(getResources().getColor(R.color.Transparent));
					
		            }else if(IndexLive.live_playing.equals("sanshi")){
		            		
		            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/sanshi/playlist.m3u8";
		            	play();
		            	LivePlay.mVideoView.setBackgroundColor(getResources().getColor(R.color.Transparent));
		              		
		            }else if(IndexLive.live_playing.equals("amtb")){
					
		            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/amtb/playlist.m3u8";
		            	play();
		            	LivePlay.mVideoView.setBackgroundColor(getResources().getColor(R.color.Transparent));
		            }
					
	               	break;

	               	case R.id.btn_voice: 
	               		
	               		btn_video.setTextColor(Color.BLACK);
	               		btn_voice.setTextColor(Color.WHITE);
	               		
	               		if(IndexLive.live_playing.equals("livetv")){
						
	               			LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedgelist/livetvaudio/playlist.m3u8" ;
							play();
							// getPicture looks up an image URL for LivePlay.title, and
							// LoadImageFromWebOperations turns it into a drawable, null on
							// failure. It is set after play() so it overrides the black
							// background.
							LivePlay.mVideoView.setBackground(LoadImageFromWebOperations(getPicture()));

			             }else if(IndexLive.live_playing.equals("masterck")){
						
			            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/masterckaudio/playlist.m3u8";
							play();
							LivePlay.mVideoView.setBackground(LoadImageFromWebOperations(getPicture()));
							
			             }else if(IndexLive.live_playing.equals("wdmaster")){
						
			            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/wdmasteraudio/playlist.m3u8";
							play();
							LivePlay.mVideoView.setBackground(LoadImageFromWebOperations(getPicture()));
							
			             }else if(IndexLive.live_playing.equals("cult")){
						
			            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/cultaudio/playlist.m3u8";
							play();
							LivePlay.mVideoView.setBackground(LoadImageFromWebOperations(getPicture()));
							
			             }else if(IndexLive.live_playing.equals("sanshi")){
			            		
			            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/sanshiaudio/playlist.m3u8";
							play();
							LivePlay.mVideoView.setBackground(LoadImageFromWebOperations(getPicture()));
							
			              }else if(IndexLive.live_playing.equals("amtb")){
							
			            	LivePlay.VIDEO_URL = "http://"+live_server+":1935/liveedge/amtbaudio/playlist.m3u8";
							play();
							LivePlay.mVideoView.setBackground(LoadImageFromWebOperations(getPicture()));
							
			              }
					
	               		break;
	               		
	             	}		
			}
		});
		
		//FlushTime
		refreshThread = new Thread(){
			@Override
			public void run(){  
				// RUN_THREAD is read once per cycle, so clearing it stops the loop after the
				// current sleep ends.
				while(RUN_THREAD){
					
					try{ 
						
						// Only the code 1 matters; the handler ignores any other value.
						Message msg= new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
						
						// An exception here, including an interrupt, is printed and the loop
						// continues with the next cycle.
						Thread.sleep(flushTime);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		
		// Created on the thread running onCreateView, the main thread. Because of that,
		// setProgramList runs where the views may be touched, rather than on refreshThread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				// Code 1 triggers a full refetch and rebuild of the schedule rows.
				switch(msg.what){
					
					case 1:
						
						setProgramList();
							
						break;
					}
					
               super.handleMessage(msg);
			}
		};
		// Started once mHandler exists, so its first message has a handler.
		refreshThread.start();
        return live_play_time;
    }
    
    /**
     * Binds the header text and the two radio buttons, fixes their text sizes, and checks the
     * button matching the current stream. It must run after inflation and before setToday, which
     * writes into tv_today.
     */
    private void initView(){
    	
    	mDisplay = getActivity().getResources().getDisplayMetrics();
        tv_today = (TextView) live_play_time.findViewById(R.id.tv_today);
        btn_video = (RadioButton) live_play_time.findViewById(R.id.btn_video);
        btn_voice = (RadioButton) live_play_time.findViewById(R.id.btn_voice);
         
        // Physical screen size in inches, as pixels divided by dots per inch; for example, 1920
        // pixels at 480 dpi gives 4.0.
        float height = mDisplay.heightPixels / mDisplay.ydpi;
        float width = mDisplay.widthPixels / mDisplay.xdpi;
 		//====================================size
        ScreenSize screenSize = new ScreenSize();
        screenSize.setHeight(height);
        screenSize.setWidth(width);

        btn_video.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btn_voice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_today.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
     	//====================================size
    	
        segmentedRadioGroup = (SegmentedRadioGroup) live_play_time.findViewById(R.id.segment_text);
        btn_video.setTextColor(getResources().getColor(R.color.white));
		btn_voice.setTextColor(getResources().getColor(R.color.black));
        	
        // VIDEO_URL must be non-null here, since indexOf is called on it directly; a URL
        // containing "audio" selects voice, anything else video.
        if(LivePlay.VIDEO_URL.indexOf("audio")==-1){
			btn_video.setChecked(true);
			btn_voice.setChecked(false);
				
		}else if( LivePlay.VIDEO_URL.indexOf("audio")!=-1 ){
			btn_video.setChecked(false);
			btn_voice.setChecked(true);
		}
    }
    
    
	/**
	 * Records today's date in the m fields and builds url_date for the schedule query. Month and
	 * day are not zero-padded, so March 5 becomes year-3-5.
	 */
	public void setToday() {
	                // 取得現在日期
	             Calendar calendar = Calendar.getInstance();
	             mYear = calendar.get(Calendar.YEAR);
	             mMonth = calendar.get(Calendar.MONTH) + 1; // 第一個月從 0 開始
	             mDay = calendar.get(Calendar.DAY_OF_MONTH);
	             url_date = mYear+"-"+mMonth+"-"+mDay;
	             
	             // Values 1 to 7 map to the weekday character appended after 星期 in the header.
	             switch( calendar.get(Calendar.DAY_OF_WEEK) ) {
		             case 1: // Sunday
		            	 		mDate = "日";
				                break;
		             case 2:
										mDate = "一";
				                break;
		             case 3:
										mDate = "二";
				                break;
		             case 4:
										mDate = "三";
				                break;
		             case 5:
		            	 			mDate = "四";
				                break;
		             case 6:
		            	 			mDate = "五";
									break;
	                case 7:
	                			mDate = "六";
	                			break;
	             }
	
         	// For example, March 5 on a Wednesday (DAY_OF_WEEK 4) reads 今天  3月5日   星期三.
         	tv_today.setText("今天  "+ mMonth +"月"+mDay+"日   星期"+mDate);
    	}
	
	
	/**
	 * Refetches the day's playlist, stores subjects and start times, classifies each shown row
	 * against the current clock, and rebuilds the rows into the content layout. It runs on the
	 * main thread, first from onCreateView and then once per handler message.
	 */
	private void setProgramList(){
    	
    	float height = mDisplay.heightPixels / mDisplay.ydpi;
        float width = mDisplay.widthPixels / mDisplay.xdpi;
 		//====================================size
        ScreenSize screenSize = new ScreenSize();
        screenSize.setHeight(height);
        screenSize.setWidth(width);
     	//====================================size

		//******************************************************************   
	    LinearLayout linearLayout = (LinearLayout) live_play_time.findViewById(R.id.content);
 
		//取得現在時間
		Calendar calendar = Calendar.getInstance();
		// Hour and minute are taken once, before the fetch, so every row is compared against the
		// same moment.
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
        
        try{
	        
        	String URL = "http://schedule.live-relay.example/mycalendar/api/channel.php?channel_name="+IndexLive.live_playing+"&channel_date="+url_date;
			
            String json1 = HttpUtils.post(context, URL, null);
          
            if (json1 == null) {
              json1 = HttpUtils.get(context, URL, null);
            }
                
            JSONObject json = new JSONObject(json1);
            JSONArray jsonArr = json.getJSONArray("channels");
            JSONObject jsonItem = jsonArr.getJSONObject(0);
            JSONArray jsonArray = jsonItem.getJSONArray("playlist");
            // If the fetch fails before this line, flushTime keeps its previous value.
            flushTime = jsonItem.getInt("flushtime");
            
            // These arrays are sized to the full playlist even when fewer rows are shown.
            content =new String[jsonArray.length()];
    		time =new String[jsonArray.length()];
    		colorBuild=new int[jsonArray.length()];
    			
    		// The rows were built for the first fetch; a longer refresh shows as many as there are.
    		total = Math.min(jsonArray.length(), textView1.length);
    		
            // Start times are expected as HH:MM strings. The classification loop reads the hour
            // from characters 0-1 and the minute from 3-4, and a shorter or non-numeric string
            // throws out of this method.
            for(int i=0;i<jsonArray.length();i++){
            	
            	JSONObject jsonObject = jsonArray.getJSONObject(i);
            	content[i]=jsonObject.getString("subject");
            	time[i]=jsonObject.getString("starttime_time");
            }
	                
		}catch(Exception en){
			en.printStackTrace();
		}
    	
		// find the first program that has not started yet (times compared in minutes of the day)
		breakpoint = -1;
		// Example at 10:00 (600 minutes) with starts at 08:00, 09:30 and 11:00: 480 and 570 are
		// not later, so entries 0 and 1 get 0. 660 is later, so breakpoint becomes 2, entry 1 is
		// then marked current and entry 2 upcoming. A start equal to the current minute counts as
		// started.
		for(int i=0;i<total;i++){
			
		    if( mHour * 60 + mMinute <
		      Integer.parseInt(time[i].substring(0, 2)) * 60 + Integer.parseInt(time[i].substring(3, 5)) ){
		    	
		        	breakpoint = i;
		            break;	
		    }else {
		        	colorBuild[i]=0;
		    }	
		}
        
		// A breakpoint of -1 is "no later entry", so the last entry is marked as the current one.
		// A breakpoint of 0 (nothing started yet) marks no entry as current.
		if(breakpoint == -1)
			breakpoint = total;
		
		if(breakpoint > 0)
			colorBuild[breakpoint-1] = 1;
        // Index of the current entry, -1 when nothing has started or no rows are shown.
        mBreakPoint = breakpoint-1;
		for (int i = breakpoint; i < total; i++) {
		    
			colorBuild[i] = 2;          
		}

		// Each row is a horizontal LinearLayout holding a time cell and a title cell, followed by
		// a 3-pixel white divider. On a 1080-pixel-wide display, the time cell is 250 by 140
		// pixels and the title cell is also 140 pixels high.
		for(int i=0;i<total;i++){
		    
			//Time
		    relativeLayout1[i].setLayoutParams(new RelativeLayout.LayoutParams(
				   (int)(mDisplay.widthPixels * 0.2314814814814815),
				   (int)(mDisplay.widthPixels * 0.1296296296296296)));
			
		    imageView1[i].setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		    
			setColor1(relativeLayout1[i], colorBuild[i]);

            // Only the current entry shows the play icon, at alpha 80 of 255. The others clear it,
            // so a row that stops being current loses the icon.
            if (colorBuild[i] == 1) {
            	imageView1[i].setBackground(getResources().getDrawable(R.drawable.uvv_player_player_btn));
            	imageView1[i].getBackground().setAlpha(80);  // 0~255透明度值 
           	} else {
            	imageView1[i].setBackground(null);
           	}
			
			textView1[i].setText(time[i]);
			textView1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			if (colorBuild[i] == 0) {
				textView1[i].setTextColor(getResources().getColor(R.color.timeTextColor));
			} else {
				textView1[i].setTextColor(getResources().getColor(R.color.white));
			} 			
				
			relativeLayout1_1[i].setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));

			relativeLayout1_1[i].setGravity(Gravity.CENTER);
			
			// Views are reused across refreshes, and addView throws IllegalStateException for a
			// view that still has a parent. Each view is therefore detached before being added
			// again, and the same pattern repeats below.
			if (textView1[i].getParent() != null) {
				((ViewGroup) textView1[i].getParent()).removeView(textView1[i]);
			}
			
			relativeLayout1_1[i].addView(textView1[i]);
			
			//Btn
			relativeLayout1_2[i].setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			
		    if (imageView1[i].getParent() != null) {
				((ViewGroup) imageView1[i].getParent()).removeView(imageView1[i]);
			}
			
		    relativeLayout1_2[i].addView(imageView1[i]);
		    
		    if (relativeLayout1_1[i].getParent() != null) {
				((ViewGroup) relativeLayout1_1[i].getParent()).removeView(relativeLayout1_1[i]);
			}
		    
		    if (relativeLayout1_2[i].getParent() != null) {
				((ViewGroup) relativeLayout1_2[i].getParent()).removeView(relativeLayout1_2[i]);
			}
		    
			// Both layers fill the time cell, and the image layer is added second, so it is drawn
			// over the centered time text.
			relativeLayout1[i].addView(relativeLayout1_1[i]);
			relativeLayout1[i].addView(relativeLayout1_2[i]);	
			
			//Title
			relativeLayout2[i]
					.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							(int)(mDisplay.widthPixels * 0.1296296296296296)));
			
			relativeLayout2[i].setGravity(Gravity.CENTER);
			
			setColor2(relativeLayout2[i], colorBuild[i]);
				
			textView2[i].setText(content[i]);
			textView2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			textView2[i].setGravity(Gravity.CENTER);
			

			if (colorBuild[i] == 0) {
				textView2[i].setTextColor(getResources().getColor(R.color.timeTextColor));
				
			} else {
				textView2[i].setTextColor(getResources().getColor(R.color.white));
			
			}
			
			if (textView2[i].getParent() != null) {
				((ViewGroup) textView2[i].getParent()).removeView(textView2[i]);
			}
			
			relativeLayout2[i].addView(textView2[i]);

			//View-Block
			if (relativeLayout1[i].getParent() != null) {
				((ViewGroup) relativeLayout1[i].getParent()).removeView(relativeLayout1[i]);
			}

			linearLayout_horizontal[i].addView(relativeLayout1[i]);
			
			if (relativeLayout2[i].getParent() != null) {
				((ViewGroup) relativeLayout2[i].getParent()).removeView(relativeLayout2[i]);
			}
			linearLayout_horizontal[i].addView(relativeLayout2[i]);
			
			if (linearLayout_horizontal[i].getParent() != null) {
				((ViewGroup) linearLayout_horizontal[i].getParent()).removeView(linearLayout_horizontal[i]);
			}
			
			// Detaching and appending every row in index order leaves the rows in that order at
			// the end of the content layout.
			linearLayout.addView(linearLayout_horizontal[i]);
			
			view[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
			view[i].setBackgroundColor(getResources().getColor(R.color.white));
			
			if (view[i].getParent() != null) {
				((ViewGroup) view[i].getParent()).removeView(view[i]);
			}
			
			linearLayout.addView(view[i]);
	}	
	}
    
    /**
     * Colors the time cell by state; a state other than 0, 1 or 2 leaves the background unchanged.
     */
    private void setColor1(View view, int color) {
    	
    	if (color == 0) {
    		view.setBackgroundColor(getResources().getColor(R.color.s3_1));
		} else if (color == 1) {
			view.setBackgroundColor(getResources().getColor(R.color.homeButton));
		} else if (color == 2) {
			view.setBackgroundColor(getResources().getColor(R.color.s1_1));
		}
	}

    /**
     * Same three states for the title cell, with its own set of colors.
     */
    private void setColor2(View view, int color) {
    	if (color == 0) {
    		view.setBackgroundColor(getResources().getColor(R.color.s3_2));
		} else if (color == 1) {
			view.setBackgroundColor(getResources().getColor(R.color.s2_2));
		} else if (color == 2) {
			view.setBackgroundColor(getResources().getColor(R.color.s1_2));
		}
    }
    
    /**
     * Does not start playback itself: it asks LivePlay to resize the video area and resets the
     * controller overlays. Callers set VIDEO_URL before calling it.
     */
    private void play() {      
	        
        LivePlay.setVideoAreaSize();
	    showloading();
    }
    
    /**
     * Shows the loading overlay and hides the center play button and error overlay, using the
     * static views of UniversalMediaController. Each change also paints the video view black.
     */
    private void showloading() {
	        
	        if(UniversalMediaController.loadingLayout.getVisibility() != View.VISIBLE){
	        	UniversalMediaController.loadingLayout.setVisibility(View.VISIBLE);
	        	LivePlay.mVideoView.setBackgroundColor(Color.BLACK);
	        }
	        if(UniversalMediaController.mCenterPlayButton.getVisibility() == View.VISIBLE){
	        	UniversalMediaController.mCenterPlayButton.setVisibility(View.GONE);
	        	LivePlay.mVideoView.setBackgroundColor(Color.BLACK);
	        }

	        if(UniversalMediaController.errorLayout.getVisibility() == View.VISIBLE){
	        	UniversalMediaController.errorLayout.setVisibility(View.GONE);
	        	LivePlay.mVideoView.setBackgroundColor(Color.BLACK);
	        }
    	}
    
    
    /**
     * Asks the introduce web service about LivePlay.title and returns the url field of the first
     * array element. It returns the empty string when the request or parsing fails.
     */
    private String getPicture(){
    	String text_s = "";
    	
    	try {
    		
    		String URL = "http://app.live-relay.example/webservice/live.php?introduce="+LivePlay.title;
    		
            String text1 = HttpUtils.post(context, URL, null);
          
            if (text1 == null) {
              text1 = HttpUtils.get(context, URL, null);
            }
                
            JSONArray jArray = new JSONArray(text1);
            JSONObject json_data = jArray.getJSONObject(0);
            text_s = json_data.getString("url");

        }catch(Exception e){
            Log.e("log_tag", e.toString());      
        }

		return text_s;
    
    }
    
    /**
     * Passes the download to HttpUtils.waitFor and returns its result; any exception that waitFor
     * throws yields null instead.
     */
    public static Drawable LoadImageFromWebOperations(final String url) {
    	
        try {
            return HttpUtils.waitFor(new Callable<Drawable>() {
                @Override
                public Drawable call() throws Exception {
                    // The result of getContent is cast to InputStream and decoded by
                    // Drawable.createFromStream; the second argument is only a source name label.
                    InputStream is = (InputStream) new URL(url).getContent();
                    return Drawable.createFromStream(is, "src name");
                }
            });
        } catch (Exception e) {
            return null;
        }
    } 
    
}

/*
 * Runs the app's main screen: a toolbar, a four-tab bar with a sliding cursor, and one content
 * area that hosts one fragment per tab. onCreate builds the views, sizes the cursor, opens tab 0,
 * asks for storage permission and starts a background thread. Every five seconds that thread posts
 * a message to a main-thread Handler, which checks connectivity and sends the user back to
 * SplashScreen when the network is gone. setTabSelection creates each tab's fragment only on first
 * use and afterwards hides and shows the existing instances. The back key needs two presses within
 * two seconds to quit.
 */
package amtb.han;

import amtb.utils.Globals;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, Thread.UncaughtExceptionHandler{

	Toolbar toolbar;

	/**
	 * Built in onCreate on the main thread, so checkInternet, which shows a Toast and starts an
	 * activity, runs on the UI thread even though the messages come from networkCheckThread.
	 */
	private Handler mHandler;

	private View index_home;
	private View index_live;
	private View index_vod;
	private View index_individual;
	
	private TextView barText;

	private ImageView iv_home;
	private ImageView iv_live;
	private ImageView iv_vod;
	private ImageView iv_individual;

	Context context;
	private final String TAG = "MainActivityTest";

	/**
	 * Preference key; onCreate stores "1" under it in the "DATA" preferences.
	 */
	public static final String status = "STATUS";

	private IndexHome indexHome;
	private IndexIndividual indexIndividual;
	private IndexLive indexLive;
	private IndexVod indexVod;
	public Thread networkCheckThread;

	private FragmentManager fragmentManager;

	/**
	 * Account name read once in onCreate; the download menu item compares it with the anonymous
	 * user name.
	 */
	String Account;

	/**
	 * Static, so the pending-exit state outlives a single instance; both flags are cleared
	 * together by task two seconds after the first back press.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;

	/**
	 * Used only as a Runnable through Handler.postDelayed in onKeyDown, never through a Timer.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};

	/**
	 * Loop flag for networkCheckThread; onDestroy clears it so the loop ends after its current
	 * pass.
	 */
	public boolean RUN_THREAD;
	/**
	 * Kept as a field but rebuilt by each setTabSelection call, because a FragmentTransaction can
	 * be committed only once.
	 */
	FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		/*** Home 键后重新进 APP 则重新导入 *********/
		if(savedInstanceState != null){
			// Passing null to super.onCreate stops saved fragments from being restored, so the tab
			// fragments are always rebuilt from the empty fields below and never duplicated.
			savedInstanceState = null;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		RUN_THREAD  = true;

		Log.i(TAG,savedInstanceState+"");

		VodPlay.settings = getSharedPreferences("DATA",MODE_PRIVATE);
		// Empty string when nobody has signed in, so the equals check in onOptionsItemSelected
		// never meets null.
		Account = VodPlay.settings.getString("ACCOUNT","");

		context = MainActivity.this;

		setTitle("");

		// initView and InitTextBar must run before setTabSelection, which reads the icons and
		// barText; fragmentManager must also be set first.
		initView();

		InitTextBar();

		fragmentManager = getFragmentManager();

		setTabSelection(0);

		VodPlay.settings =getSharedPreferences("DATA",MODE_PRIVATE);
		// commit() writes synchronously, so the value is on disk before the rest of onCreate runs.
		VodPlay.settings.edit().putString(status,"1").commit();

		RequestPermission();

		/******** 開執行緒檢查網路是否存在  *********/
		Log.i(TAG,"onCreate");

		// Polls only through the Handler: each pass queues a what=0 message and sleeps, and all
		// real work happens on the main thread.
		networkCheckThread =  new Thread(){

			@Override
			public void run() {
				while(RUN_THREAD){
					try{

						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);

						// interrupt() in onDestroy wakes this sleep; the exception is caught and
						// the loop then sees RUN_THREAD false and ends.
						sleep(5000); //睡 5 秒

					}catch(Exception e){e.printStackTrace(); }
				}
			}
		};

		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 0:
						checkInternet();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};

		// 在 Handler 建立後才啟動執行緒
		networkCheckThread.start();

	}

	/**
	 * Called every five seconds from mHandler; when there is no connection it closes this screen
	 * and reopens SplashScreen.
	 */
	private void  checkInternet(){

		if(!Globals.isConnectedToInternet(context)){

			Toast.makeText(context,"連線中斷",Toast.LENGTH_LONG).show();
			finish();
			Intent intent = new Intent();
			intent.setClass(MainActivity.this,SplashScreen.class);
			startActivity(intent);
		}
	}
	
	 public void initView() {
		// 獲取螢幕基本參數
		 DisplayMetrics displayMetrics = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);   
	        //獲取toolbar布局
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.getLayoutParams();
			//獲取螢幕高
			float height = (float)displayMetrics.heightPixels/displayMetrics.ydpi;
			//獲取螢幕寬
			float width = (float)displayMetrics.widthPixels/displayMetrics.xdpi;
			//儲存螢幕尺寸
			ScreenSize inch = new ScreenSize();
			// Stored in ScreenSize's static fields, so any code can read the size or the diagonal
			// later.
			inch.setHeight(height);
			inch.setWidth(width);
				
			index_home = findViewById(R.id.index_home);
	        index_individual = findViewById(R.id.index_individual);
	        index_live = findViewById(R.id.index_live);
	        index_vod = findViewById(R.id.index_vod);
	        iv_home = (ImageView) findViewById(R.id.iv_home);
	        iv_live = (ImageView) findViewById(R.id.iv_live);
	        iv_vod = (ImageView) findViewById(R.id.iv_vod);
	        iv_individual = (ImageView) findViewById(R.id.iv_individual);
	        
	        // All four tabs share onClick, which tells them apart by view id.
	        index_individual.setOnClickListener(this);
	        index_home.setOnClickListener(this);
	        index_live.setOnClickListener(this);
	        index_vod.setOnClickListener(this);

			setSupportActionBar(toolbar);
			
	}
	 
	/**
	 * Steps for tab index 0 to 3: reset every icon, hide every existing fragment, move the cursor
	 * to index times the cursor width, light up the chosen icon, then add that tab's fragment on
	 * first use or show it again. Any other index only resets and hides.
	 */
	private void setTabSelection(int index){
		 //先清楚所有Tab的選取狀態
		 clearSelection();
		 //開啟一個Fragment事務物件
		 transaction = fragmentManager.beginTransaction();
		 //先隱藏所有的Fragment
		 hideFragments(transaction);
		 // barText is the cursor under the tab bar; its left margin decides which tab it sits
		 // under.
		 LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText.getLayoutParams();
		 switch (index) {
		case 0:
			// 當點擊到home tab時，將游標位置調整為 0
			 ll.leftMargin = 0;
			 barText.setLayoutParams(ll);
			 iv_home.setImageResource(R.drawable.home_selected);
			 if (indexHome == null) {
				// 沒有Fragment時,new一個然後開啟
				 indexHome = new IndexHome();
				 transaction.add(R.id.content,indexHome);
			 }
			 else {
				//有Fragment時開啟
				 transaction.show(indexHome);
			}
				break;
		case 1:
			// 當點擊到live tab時，將游標位置調整為 1
			 ll.leftMargin = barText.getWidth();
			 barText.setLayoutParams(ll);
			 iv_live.setImageResource(R.drawable.live_selected);
			 if (indexLive == null) {
				 indexLive =new IndexLive();
				 transaction.add(R.id.content,indexLive);
			 }
			 else {
				 transaction.show(indexLive);
			}
				break;

		case 2:
			// 當點擊到vod tab時，將游標位置調整為 2
			ll.leftMargin = barText.getWidth()*2;
			barText.setLayoutParams(ll);
			iv_vod.setImageResource(R.drawable.vod_selected);
			if (indexVod==null) {
				indexVod = new IndexVod();
				transaction.add(R.id.content, indexVod);
			}
			else {
				transaction.show(indexVod);
			}
			break;
			
		case 3:
			// 當點擊到individual tab時，將游標位置調整為 3
			ll.leftMargin = barText.getWidth()*3;
			barText.setLayoutParams(ll);
			iv_individual.setImageResource(R.drawable.individual_selected);
			if (indexIndividual == null) {
				indexIndividual = new IndexIndividual();
				transaction.add(R.id.content,indexIndividual);
			}
			else {
				transaction.show(indexIndividual);
			}
		default:
			break;
		}
		// Hide, add and show are all applied together here.
		transaction.commit();
		Log.i(TAG,indexHome+" "+indexLive+" "+indexVod+" "+indexIndividual);
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_home:
			setTabSelection(0);
			break;
		case R.id.index_live:
			setTabSelection(1);
			break;
			
		case R.id.index_vod:
			setTabSelection(2);
			break;
		case R.id.index_individual:
			setTabSelection(3);
			break;
		}
		
	}

	/**
	 * 清除掉所有的選中狀態。
	 */
	private void clearSelection() {
		iv_home.setImageResource(R.drawable.home);
		iv_individual.setImageResource(R.drawable.individual);
		iv_live.setImageResource(R.drawable.live);
		iv_vod.setImageResource(R.drawable.vod);
	}

	/**
	 * 將所有的Fragment都置為隱藏狀態。
	 *
	 * @param transaction
	 *            用於對Fragment執行操作的事務
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (indexHome != null) {
			transaction.hide(indexHome);
		}
		if (indexIndividual != null) {
			transaction.hide(indexIndividual);
		}
		if (indexLive != null) {
			transaction.hide(indexLive);
		}
		if (indexVod!=null) {
			transaction.hide(indexVod);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press shows a hint and arms isExit for two seconds; a second press within that
		// window quits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(MainActivity.this, R.string.back,
						Toast.LENGTH_SHORT).show();
				if (!hasTask) {// 如果任務還沒開始執行，開始執行任務
					// hasTask stops a second reset from being queued while one is still pending.
					hasTask = true;
					// posted anew for every first press; a TimerTask could be scheduled only once
					new Handler().postDelayed(task, 2000);
				}
			} else {
				finish();
				// Ends the whole process, not only this activity, so the network thread and other
				// screens stop as well.
				System.exit(0);
			}

		}
		// Returning false leaves the key unconsumed, so the default back handling still runs.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_serach:
			Intent intent1 = new Intent();
			intent1.setClass(MainActivity.this, Search.class);
			startActivity(intent1);
			break;

		case R.id.action_download:
			// The anonymous account may not open downloads; it gets a sign-in prompt instead.
			if(Account.equals("anonymousLoginUser")){
				showDialog();
			}else{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,IndividualDownload.class);
				startActivity(intent);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void InitTextBar() {
		barText = (TextView) super.findViewById(R.id.cursor);
		Display currDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		// Cursor width is a quarter of the screen, one slot per tab: 1080 pixels gives 270.
		int screenW = dm.widthPixels / 4;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		lp.width = screenW;
		barText.setLayoutParams(lp);
	}
	 
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Relaunches the splash screen on a clean back stack and then kills the process.
		Intent crashedIntent = new Intent(MainActivity.this,SplashScreen.class);
		crashedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		crashedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(crashedIntent);
		MainActivity.this.finish();
		System.exit(0);
	}



	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Request code 1 is the one RequestPermission uses.
			case 1:
				// Asked again only while the system would still show the request; a refusal for
				// good is answered at once and would loop.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED
						&& ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
					RequestPermission();
				}
				break;
		}

	}

	public void RequestPermission(){

		// Asks only when write access is missing; the answer arrives in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1);
		}
	}

	/**
	 * Information-only dialog: its single button just dismisses it.
	 */
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("需要註冊登入後才能使用此功能");
		builder.setTitle("提示");
		builder.setPositiveButton("確定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static final boolean isScreenLocked(Context c) {
		android.app.KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		return !mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	@Override
	public void onStart() {

		super.onStart();
		Log.v(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");

	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.v(TAG, "onReStart");

	}

	@Override
	public void onDestroy() {
		Log.v(TAG,"onDestroy");

		super.onDestroy();
		// Stops the poll loop; interrupt() cuts the current five-second sleep short.
		RUN_THREAD = false;
		networkCheckThread.interrupt();
		networkCheckThread = null;
	}

}

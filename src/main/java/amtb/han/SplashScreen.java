/*
 * Runs the launch screen: it starts a LoadingTask with the progress bar, sizes a logo loaded
 * through Picasso from the screen height, and sets a faint background picture whose address comes
 * from a web service. When the STATUS preference is "1", the screen waits for the task, whose
 * onTaskFinished callback calls startApp. Any other value opens a non-cancelable register-or-login
 * dialog instead. That dialog is built around one inflated layout that every rebuild reuses, and
 * the radio group records the choice in status. Skipping, registering or logging in stores an
 * ACCOUNT preference and then calls startApp, which opens MainActivity when online or
 * IndividualDownload when offline.
 */
package amtb.han;

import amtb.utils.Globals;
import amtb.utils.HttpUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends Activity implements LoadingTask.LoadingTaskFinishedListener {

    //////////////////////////////////////////
    // Fields
    private RelativeLayout splash_content;
    /**
     * Register-or-login choice set by the radio group: 0 until one is picked, 1 for register, 2
     * for login. The positive button refuses to go on while it is 0.
     */
    private int status = 0;
    int count = 0;
    private boolean networkSupported = true;

    String picture_url;
    TextView tv_splash1;
    ImageView splashImage;
    ProgressBar progressBar;

    /**
     * STATUS preference read in onCreate, empty when unset. Only the value "1" lets onTaskFinished
     * move on to startApp.
     */
    private String Status;
    /**
     * Dialog content inflated once in onCreate. Every rebuild of the dialog reuses it, so it must
     * be detached from the old dialog first.
     */
    View layout; //範圍
    EditText et_account, et_password; //實體帳號輸入匡
    RadioButton rb_register, rb_login;
    RadioGroup rg;

    /**
     * Result of the account lookup in the dialog. It is kept in a field so the check after the try
     * block can read it.
     */
    private boolean haveData;
    Context context;
    public static final String account = "ACCOUNT";

    //////////////////////////////////////////
    // Override Methods
    /////Life cycle and lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        context = SplashScreen.this;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The task reports back through onTaskFinished, which acts only when STATUS is "1".
        LoadingTask loadingTask = new LoadingTask(progressBar, this);
        loadingTask.execute("");

        final LayoutInflater inflater = getLayoutInflater();
        // Inflated once and shared by every dialog setAlert builds. The listener below records
        // register or login into status.
        layout = inflater.inflate(R.layout.register_or_login_adapter, (ViewGroup) findViewById(R.id.dialog));
        et_account = (EditText) layout.findViewById(R.id.et_account);
        et_password = (EditText) layout.findViewById(R.id.et_password);
        rb_register = (RadioButton) layout.findViewById(R.id.rb_register);
        rb_login = (RadioButton) layout.findViewById(R.id.rb_login);
        rg = (RadioGroup) layout.findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_register:
                        status = 1;
                        break;
                    case R.id.rb_login:
                        status = 2;
                        break;
                    default:
                        break;
                }
            }
        });

        splashImage = (ImageView) findViewById(R.id.splashImage);


        tv_splash1 = (TextView) findViewById(R.id.tv_splash1);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;

        ScreenSize screenSize = new ScreenSize();
        screenSize.setHeight(yInches);
        screenSize.setWidth(xInches);

        tv_splash1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);


        // The logo loads asynchronously. If the load fails, the image view keeps whatever the
        // layout gave it.
        Picasso.with(context)
                .load("http://imgur.com/45T4We7.png")
                .into(new Target() {
                          @Override
                          public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                              splashImage.setImageDrawable(new BitmapDrawable(getBaseContext().getResources(), bitmap));


                          }

                          @Override
                          public void onBitmapFailed(Drawable arg0) {
                          }

                          @Override
                          public void onPrepareLoad(Drawable arg0) {
                          }
                      }

                );

        android.view.ViewGroup.LayoutParams lp = splashImage.getLayoutParams();

        // Width and height both follow screen height, so the logo stays square; a 1000-pixel-high
        // screen gives 101 by 101 pixels.
        lp.width = (int) (metrics.heightPixels * 0.1013513513513514);
        lp.height = (int) (metrics.heightPixels * 0.1013513513513514);

        splashImage.setLayoutParams(lp);

        // VodPlay.settings is a static handle to the DATA preferences. It is reassigned here and
        // again before each write in the dialog.
        VodPlay.settings = getSharedPreferences("DATA", 0);
        Status = VodPlay.settings.getString("STATUS", "");

        // With STATUS "1", the bar shows and the app starts once the task finishes. Otherwise the
        // dialog opens, the bar is hidden, and startApp is left to the dialog buttons.
        if (Status.equals("1")) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            setAlert();
            progressBar.setVisibility(View.GONE);
        }

        try {
            String URL = "http://app.media.example/webservice/picture.php";
            // A null POST reply triggers one GET to the same address.
            String response = HttpUtils.post(context, URL, null);
            if (response == null) {
                response = HttpUtils.get(context, URL, null);
            }
            // The reply must be a JSON array whose first element holds the picture address under
            // url. A non-array reply, an empty array or a missing field throws into the catch,
            // leaving the background unchanged.
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonData = jsonArray.getJSONObject(0);
            picture_url = jsonData.getString("url");

            // The download runs through HttpUtils.waitFor, and the returned Bitmap is used as the
            // background right after.
            Bitmap myImage = HttpUtils.waitFor(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return getBitmapFromURL(picture_url);
                }
            });
            splash_content = (RelativeLayout) findViewById(R.id.splash_content);
            splash_content.setBackgroundDrawable(new BitmapDrawable(myImage));
            // Alpha 50 out of 255 leaves the picture faint behind the content.
            splash_content.getBackground().setAlpha(50);

        } catch (Exception e) {
            Log.e("log_tag", e.toString());
        }

    }

    /**
     * Opens a connection and decodes the response body into a Bitmap. An IOException is printed
     * and null is returned, and BitmapFactory also yields null for data it cannot decode.
     */
    public Bitmap getBitmapFromURL(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //背景執行緒結束後執行startApp();
    @Override
    public void onTaskFinished() {
        // Without STATUS "1", the dialog owns the next step, so task completion does nothing here.
        if (Status.equals("1")) {
            startApp();
        }
    }

    /**
     * finish runs first so this screen leaves the back stack; the activity started next still
     * opens.
     */
    private void startApp() {
        // Do the startup process here
        finish();
        // Online goes to MainActivity, offline to IndividualDownload.
        if (Globals.isConnectedToInternet(this)) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent();
            intent.setClass(this, IndividualDownload.class);
            startActivity(intent);
        }
    }

    //alert
    private void setAlert() {
        // Builds a fresh dialog around the shared layout. Each failed check removes the layout
        // from its parent and calls this method again, because a view can sit in only one parent
        // at a time.
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(
                SplashScreen.this).setTitle("示範協會").setView(layout)
                .setNegativeButton("略過", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        VodPlay.settings = getSharedPreferences("DATA", 0);
                        // Skipping stores a fixed anonymous account name under ACCOUNT before the
                        // app starts.
                        VodPlay.settings.edit().putString("ACCOUNT", "anonymousLoginUser").commit();
                        finish();
                        startApp();

                    }
                })

                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Checks run in order: empty account, empty password, then no radio
                        // choice. Each failure shows a toast and rebuilds the dialog, and the
                        // typed text survives because the fields are shared.
                        if (et_account.getText().toString().equals("")) {
                            Toast.makeText(context, "請輸入帳號", Toast.LENGTH_LONG).show();

                            // Detaching the shared layout lets the next dialog take it as its
                            // view.
                            ViewGroup vg = (ViewGroup) (layout.getParent());
                            vg.removeView(layout);
                            setAlert();

                        } else if (et_password.getText().toString().equals("")) {
                            Toast.makeText(context, "請輸入密碼", Toast.LENGTH_LONG).show();

                            ViewGroup vg = (ViewGroup) (layout.getParent());
                            vg.removeView(layout);
                            setAlert();
                        } else if (status == 0) {
                            Toast.makeText(context, "請選擇註冊或是登入", Toast.LENGTH_LONG).show();

                            ViewGroup vg = (ViewGroup) (layout.getParent());
                            vg.removeView(layout);
                            setAlert();

                        } else if (status == 1) {

                            //Check if there is the same account name
                            try {
                                // Fetches the whole user list, which is then searched here for the
                                // typed account name.
                                String URL = "http://app.media.example/webservice/query_login_user.php";
                                String response = HttpUtils.post(context, URL, null);
                                if (response == null) {
                                    response = HttpUtils.get(context, URL, null);
                                }
								
                                if ("null".equals(response)) haveData = false;
                                JSONArray jsonArray = new JSONArray(response);
                                // A match sets haveData true and stops the loop, while each
                                // non-matching row sets it false. For example, rows "a" and "b"
                                // with input "b" end with haveData true.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonData = jsonArray.getJSONObject(i);
                                    if (et_account.getText().toString().equals(jsonData.getString("account"))) {
                                        haveData = true;
                                        break;
                                    } else {
                                        haveData = false;
                                    }
                                }

								
                            } catch (Exception e) {
                                Log.e("log_tag", e.toString());
                            }

                            // A name already in use reopens the dialog; otherwise registration
                            // goes ahead.
                            if (haveData) {
                                Toast.makeText(context, "此帳號已有人使用!", Toast.LENGTH_LONG).show();

                                ViewGroup vg = (ViewGroup) (layout.getParent());
                                vg.removeView(layout);
                                setAlert();
                            } else {

                                //account doesn't exist, I can register this account
                                String added = null;
                                try {
                                    // Both values are URL-encoded as UTF-8, so spaces or an
                                    // ampersand in them cannot break the query string.
                                    String URL = "http://app.media.example/webservice/add_login_user.php?account=" + URLEncoder.encode(et_account.getText().toString(), "UTF-8") + "&password=" + URLEncoder.encode(et_password.getText().toString(), "UTF-8");
                                    added = HttpUtils.get(context, URL, null);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Only a null reply counts as failure; any returned text is taken
                                // as success.
                                if (added == null) {
                                    Toast.makeText(context, "註冊失敗!", Toast.LENGTH_LONG).show();

                                    ViewGroup vg = (ViewGroup) (layout.getParent());
                                    vg.removeView(layout);
                                    setAlert();
                                    return;
                                }

                                Toast.makeText(context, "註冊成功!", Toast.LENGTH_LONG).show();
                                VodPlay.settings = getSharedPreferences("DATA", 0);
                                // The typed account is saved under ACCOUNT before the app starts.
                                VodPlay.settings.edit().putString("ACCOUNT", et_account.getText().toString()).commit();
                                finish();
                                startApp();
                            }

                        } else if (status == 2) {

                            //check the account name if it is correct, and I can login

                            try {

                                String URL = "http://app.media.example/webservice/query_login_user.php";
                                String response = HttpUtils.post(context, URL, null);
                                if (response == null) {
                                    response = HttpUtils.get(context, URL, null);
                                }
								
                                if ("null".equals(response)) haveData = false;
                                JSONArray jsonArray = new JSONArray(response);
                                // Login needs one row whose account and password both equal the
                                // typed values. The loop uses the same match-or-false rule as the
                                // register check.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonData = jsonArray.getJSONObject(i);

                                    if (et_account.getText().toString().equals(jsonData.getString("account"))
                                            && et_password.getText().toString().equals(jsonData.getString("password"))) {

                                        haveData = true;
                                        break;
                                    } else {
                                        haveData = false;
                                    }
                                }

                            } catch (Exception e) {
                                Log.e("log_tag", e.toString());
                            }

                            if (haveData) {
                                Toast.makeText(context, "登入成功!", Toast.LENGTH_LONG).show();
                                VodPlay.settings = getSharedPreferences("DATA", 0);
                                VodPlay.settings.edit().putString("ACCOUNT", et_account.getText().toString()).commit();

                                finish();
                                startApp();

                            } else {
                                Toast.makeText(context, "帳號或密碼有誤", Toast.LENGTH_LONG).show();

                                ViewGroup vg = (ViewGroup) (layout.getParent());
                                vg.removeView(layout);
                                setAlert();
                            }


                        }


                    }
                });
        // Back presses and outside taps cannot close the dialog, so the only exits are its two
        // buttons.
        alertdialog.setCancelable(false);
        alertdialog.show();
    }


}

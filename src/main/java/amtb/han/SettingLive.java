/*
 * Lets the user pick one of twelve live servers from a single-choice list and saves the tapped row
 * index, as a decimal string under "LP", in the "DATA" shared preferences. When the screen opens,
 * it reads the saved index and checks that row, or the first row if nothing is saved.
 */
package amtb.han;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SettingLive extends AppCompatActivity {
    /**
     * Public static handle to the "DATA" preferences, reassigned in onCreate and on each tap.
     */
    public static SharedPreferences settings;
    Toolbar toolbar;
    Context context;
    ListView lv_live;
    DisplayMetrics mdisplay;
    public static final String data = "DATA";
    /**
     * The position of each label is the value that gets saved, so reordering this array changes
     * what stored indices mean.
     */
    String[] live_server = {"台北1", "台北2", "聯通1", "聯通2", "電信1", "電信2", "電信3", "日本", "歐美", "香港1", "香港2", "新馬"};
    public static final String LIVE_POSITION = "LP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_live);
        initView();
        setTitle("直播服務器選擇");

        lv_live.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        lv_live.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, live_server) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);

                // The inch sizes are computed but the ScreenSize object is discarded; each row's
                // text is fixed at 19 sp.
                mdisplay = getResources().getDisplayMetrics();
                float inches_height = mdisplay.heightPixels / mdisplay.ydpi;
                float inches_width = mdisplay.widthPixels / mdisplay.xdpi;
                ScreenSize screenSize = new ScreenSize();
                screenSize.setHeight(inches_height);
                screenSize.setWidth(inches_width);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                return textView;
            }
        });

        settings = getSharedPreferences(data, 0);
        // An empty value means no choice was saved yet, so row 0 is checked.
        if (settings.getString(LIVE_POSITION, "").equals("")) {
            lv_live.setItemChecked(0, true);
        } else {
            lv_live.setItemChecked(Integer.parseInt(settings.getString(LIVE_POSITION, "")), true);
        }

        lv_live.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                settings = getSharedPreferences(data, 0);
                // Stores the position as a string, e.g. the third row saves "2"; commit writes
                // synchronously.
                settings.edit().putString(LIVE_POSITION, position + "").commit();
            }
        });
    }

    /**
     * Sets the toolbar as the action bar and makes its up arrow act as the back button.
     */
    private void initView() {
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lv_live = (ListView) findViewById(R.id.lv_live);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}

/*
 * Lets the user pick one of seven on-demand servers from a single-choice list and saves the tapped
 * row index, as a string under "VP", in the same "DATA" preferences file that SettingLive uses.
 * SearchResult reads this index to choose its playback host, so row order here must match the case
 * numbers there.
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

public class SettingVod extends AppCompatActivity {

    /**
     * Public static handle to the "DATA" preferences; SearchResult also assigns it before reading
     * VOD_POSITION.
     */
    public static SharedPreferences settings;
    Toolbar toolbar;
    Context context;
    ListView lv_vod;
    DisplayMetrics mdisplay;
    public static final String data = "DATA";
    /**
     * Index 0 to 6 of these labels is the value SearchResult maps to a host, e.g. saving 1 selects
     * mirror2 for mp4 files.
     */
    String[] vod_server = {"台北", "日本", "聯通", "電信", "德國", "香港", "華藏"};
    public static final String VOD_POSITION = "VP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_vod);
        initView();
        setTitle("點播服務器選擇");

        lv_vod.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        lv_vod.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, vod_server) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);

                // The inch sizes go into a ScreenSize object that is then dropped; each row's text
                // is fixed at 19 sp.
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
        // With no saved value, row 0 is checked, which matches SearchResult's default host.
        if (settings.getString(VOD_POSITION, "").equals("")) {
            lv_vod.setItemChecked(0, true);
        } else {
            lv_vod.setItemChecked(Integer.parseInt(settings.getString(VOD_POSITION, "")), true);
        }

        lv_vod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                settings = getSharedPreferences(data, 0);
                // Stores the position as a decimal string, e.g. "3" for the fourth row, and
                // commits it synchronously.
                settings.edit().putString(VOD_POSITION, position + "").commit();
            }
        });
    }

    /**
     * Sets the toolbar as the action bar and makes its navigation icon call onBackPressed.
     */
    private void initView() {
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lv_vod = (ListView) findViewById(R.id.lv_vod);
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

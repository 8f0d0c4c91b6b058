/*
 * Shows the settings screen as a fixed five-row list and turns a tap into an action by row
 * position. The rows open the live or on-demand player choice, run an update check, share the
 * store link, or open the about page. MyAdapter supplies the labels in the same position order the
 * click handler expects, so both must change together.
 */
package amtb.han;

import amtb.updateApk.UpdateChecker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

//個人資料->設定

public class IndividualSetting extends AppCompatActivity {
    //宣告
    Context context;
    /**
     * Filled by MyAdapter in initView; the click listener is set on it in onCreate.
     */
    ListView lv_setting;
    Toolbar toolbar;
    DisplayMetrics mdisplay;



    /**
     * A new checker is created on each tap of the update row.
     */
    UpdateChecker updateChecker;
    private ArrayAdapter<String> listAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_setting);
        context=IndividualSetting.this;
        initView();
        setTitle(R.string.i_setting);

        lv_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0–4 match the label order in MyAdapter.getView, so reordering one
                // requires reordering the other.
                if(i==0){//選直播
                    Intent intent=new Intent();
                    intent.setClass(IndividualSetting.this,SettingLive.class);
                    startActivity(intent);
                }else if(i==1){//選點播
                    Intent intent=new Intent();
                    intent.setClass(IndividualSetting.this,SettingVod.class);
                    startActivity(intent);
                }else if(i==2){//檢查更新
                    // The check URL must be set before checkForUpdates runs.
                    updateChecker = new UpdateChecker(context);
                    updateChecker.setCheckUrl("http://app.example/webservice/update_version.php");
                    updateChecker.checkForUpdates();
                }else if(i==3){//推薦給好友

                        String url="https://play.google.com/store/apps/details?id=amtb.han";

                        // ACTION_SEND with plain text is wrapped in a chooser so the user picks
                        // which app shares the message and link.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "和我一起使用示例協會視頻播放軟件吧,可以通過直播、點播的方式收聽淨空老法師等高僧大德開示。         "+"還可以下載視頻到本地，下載地址:"+url);
                        startActivity(Intent.createChooser(sendIntent, "分享到"));

                }else if(i==4){
                    Intent intent=new Intent();
                    intent.setClass(IndividualSetting.this,IndividualAbout.class);
                    startActivity(intent);
                }


            }
        });


    }

    private void initView() {
        lv_setting = (ListView)findViewById(R.id.lv_setting);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        TextView tv=(TextView)getWindow().getDecorView().findViewById(R.id.tv);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        lv_setting.setAdapter(new MyAdapter());
    }

    /**
     * Always reports five rows. getItem returns null and every id is 0, because the click handler
     * uses only the position.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // Inflating, looking up views and sizing the dividers happen only for a new view. A
            // recycled view brings its Holder back through its tag.
            if(view==null){
                view= LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_adapter,null);
                holder=new Holder();
                mdisplay = getResources().getDisplayMetrics();
                holder.tv=(TextView)view.findViewById(R.id.tv);
                float h = mdisplay.heightPixels / mdisplay.ydpi;
                float w = mdisplay.widthPixels / mdisplay.xdpi;
                holder.view3 = view.findViewById(R.id.view3);
                holder.view4 = view.findViewById(R.id.view4);

                ViewGroup.LayoutParams v3 = holder.view3.getLayoutParams();
                ViewGroup.LayoutParams v4 = holder.view4.getLayoutParams();
                // Both divider views span the full screen width, and their height is a fixed
                // fraction of that width.
                v3.width = mdisplay.widthPixels;
                v3.height = (int) (mdisplay.widthPixels*0.0231481481481481);
                v4.width = mdisplay.widthPixels;
                v4.height = (int) (mdisplay.widthPixels*0.0231481481481481);
                holder.view3.setLayoutParams(v3);
                holder.view4.setLayoutParams(v4);

                holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);


                view.setTag(holder);
            }else{
                holder=(Holder)view.getTag();
            }
            // Sets the label by position; positions outside 0–4 keep whatever text the view
            // already had.
            switch (i){
                case 0:holder.tv.setText("選擇直播點播器");
                    break;
                case 1:holder.tv.setText("選擇點播點播器");
                    break;
                case 2:holder.tv.setText("檢查更新");
                    break;
                case 3:holder.tv.setText("推薦給好友");
                    break;
                case 4:holder.tv.setText("關於");
                    break;
            }
            return view;
        }
        class Holder{
            TextView tv;
            View view3;
            View view4;
        }
    }
}

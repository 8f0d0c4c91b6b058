/*
 * Shows the play history of the signed-in account. onCreate reads the account from the "DATA"
 * preferences and asks the web service for that account's records, sending a POST and falling back
 * to GET when POST returns null. It copies each JSON row into parallel public static arrays, and
 * setRecordItem then builds the screen by hand from those arrays. setClick makes each episode row
 * open VodPlay, first setting the static Record, mPosition, VodPlay.mSeekPosition and
 * VodClassify.introduction fields. The edit area opens IndividualRecordEditMode.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndividualRecord extends AppCompatActivity {

    private RelativeLayout layout_edit;
    /**
     * Set to true when a record row is clicked, just before VodPlay starts; nothing in this class
     * sets it back to false.
     */
    public static boolean Record = false;
    /**
     * Parallel arrays in which index i holds field values of the i-th JSON row. They are static so
     * other classes can read them by index, and each onCreate replaces them with new arrays.
     */
    public static String[] record_date , record_time , record_endtime , record_title ,
            record_episode , record_totalepisode , record_position , record_url;
    /**
     * record_length is the number of rows read and drops to 0 on a read failure; mPosition is the
     * index of the last clicked row.
     */
    public static int record_length = 0 , mPosition;

    private String Account;
    /**
     * Mirrors record_length and decides whether setRecordItem runs.
     */
    public int length = 0;

    Toolbar toolbar;
    /**
     * One value per row from the "introduction" key, copied into VodClassify.introduction when
     * that row is clicked.
     */
    private int[] introduction;

    LinearLayout content;
    Context context;
    DisplayMetrics mdisplay;
    /**
     * Episode rows, one per record, kept by index so setClick can attach each listener to its own
     * row.
     */
    LinearLayout [] linearLayouts;
    /**
     * Second cursor into the record arrays used by setRecordItem. It must be 0 when that method
     * starts because it advances in step with the loop index.
     */
    private int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_record);


        context = this;
        // Read before setRecordItem, which sizes icons and rows from widthPixels.
        mdisplay = getResources().getDisplayMetrics();

        initView();


        // Stored in VodPlay's static field so this screen and VodPlay use the same preferences;
        // ACCOUNT is "" if it was never saved.
        VodPlay.settings = getSharedPreferences("DATA", Context.MODE_PRIVATE);
        Account = VodPlay.settings.getString("ACCOUNT", "");

        setTitle(R.string.i_record);
        try {
            // The account is appended without URL encoding.
            String URL = "http://app.example/webservice/query_my_play_record.php?account=" + Account;
            String response = HttpUtils.post(context, URL, null);
            if (response == null){
                response = HttpUtils.get(context, URL, null);
            }
            // A response that is not a JSON array throws here and lands in the catch, leaving an
            // empty screen.
            JSONArray jsonArray = new JSONArray(response);


            // Every array is sized before the loop so the loop can fill indices 0 to length-1.
            record_length = jsonArray.length();
            length = jsonArray.length();
            record_endtime = new String[record_length];
            record_time = new String[record_length];
            record_title = new String[record_length];
            record_episode = new String[record_length];
            record_totalepisode = new String[record_length];
            record_position = new String[record_length];
            record_url = new String[record_length];
            record_date = new String[record_length];
            introduction = new int[record_length];
            linearLayouts = new LinearLayout[record_length];


            // getString and getInt throw when a key is missing, so one bad row ends the whole read
            // in the catch.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                record_endtime[i] = jsonData.getString("endtime");
                record_time[i] = jsonData.getString("time");
                record_title[i] = jsonData.getString("title");
                record_episode[i] = jsonData.getString("episode");
                record_totalepisode[i] = jsonData.getString("total_episode");
                record_position[i] = jsonData.getString("position");
                record_url[i] = jsonData.getString("url");
                record_date[i] = jsonData.getString("date");
                introduction[i] = jsonData.getInt("introduction");
            }

        } catch (Exception e) {
            Log.e("log_tag", e.toString());
            // rows left unread would show as empty records
            record_length = length = 0;
        }
        // With no rows, nothing is added and the content container stays empty.
        if(length!=0) {
            setRecordItem();
        }
        // setRecordItem leaves count equal to record_length, so it is reset here for any later
        // build.
        count = 0;
    }
    private void initView(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        content = (LinearLayout)findViewById(R.id.content);
        layout_edit = (RelativeLayout)findViewById(R.id.layout_edit);
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an edit-mode instance that is
        // already on the back stack, instead of stacking a second one.
        layout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IndividualRecord.this, IndividualRecordEditMode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        // getSupportActionBar returns this toolbar only after setSupportActionBar, so the two
        // calls after it depend on this order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar's up arrow acts like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A list adapter over the same static arrays. getCount follows record_length, so that value
     * must match the array lengths or getView indexes out of range.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return record_length;
        }

        @Override
        public Object getItem(int position) {
            // Placeholders: row data is read from the static arrays by position, not through
            // getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h = null;
            View rowView = convertView;

            // Inflates only when no recycled view is given, and caches the looked-up TextViews in
            // a Holder stored as the view's tag.
            if (rowView == null) {
                rowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_adapter, null);
                h = new Holder();
                mdisplay = getResources().getDisplayMetrics();
                // Screen size in inches, computed as pixels divided by dots per inch; for example,
                // 1920 px at 480 dpi gives 4.0.
                float height = mdisplay.heightPixels / mdisplay.ydpi;
                float width = mdisplay.widthPixels / mdisplay.xdpi;
                ScreenSize screen = new ScreenSize();
                screen.setHeight(height);
                screen.setWidth(width);

                h.tv_episode = (TextView) rowView.findViewById(R.id.tv_episode);
                h.tv_title = (TextView) rowView.findViewById(R.id.tv_title);
                h.tv_position = (TextView) rowView.findViewById(R.id.tv_position);
                h.tv_date = (TextView)rowView.findViewById(R.id.tv_date);

                h.tv_episode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                h.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                h.tv_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                h.tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                rowView.setTag(h);
            } else {
                h = (Holder) rowView.getTag();
            }

            h.tv_title.setText(record_title[position]);
            h.tv_episode.setText("第" + record_episode[position] + "集");

            String time = record_time[position];
            String endTime = record_endtime[position];
            // Equal watched time and end time count as finished. parseInt throws if either string
            // is not an integer.
            if (Integer.parseInt(time) == Integer.parseInt(endTime)) {
                h.tv_position.setText("觀看完畢");
            } else {

                // Splits the seconds value; for example, 3725 gives second 5, minute 3725/60=62,
                // 62%60=2, and hour 1, shown as 觀看至1時2分5秒.
                int second = Integer.parseInt(time) % 60;
                int minute = Integer.parseInt(time) / 60 % 60;
                int hour = Integer.parseInt(time) / 3600;

                // The hour part is left out when it is zero; for example, 125 shows as 觀看至2分5秒.
                if (hour == 0) {
                    h.tv_position.setText("觀看至" + minute + "分" + second + "秒");
                } else {
                    h.tv_position.setText("觀看至" + hour + "時" + minute + "分" + second + "秒");
                }
            }

            h.tv_date.setText(record_date[position]);

            return rowView;
        }
        class Holder {
            TextView tv_episode, tv_title, tv_position , tv_date;
        }
    }
    /**
     * For each record, appends a title row, a divider, an episode row and a second divider to
     * content, so the container ends with four children per record.
     */
    private void setRecordItem() {
        for (int i = 0 ; i < record_length ; i++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setBackgroundColor(Color.TRANSPARENT);


            ImageView iv = new ImageView(context);
            // Icon side is a fixed fraction of the screen width; for example, a 1080 px wide
            // screen gives 100 px squares.
            iv.setLayoutParams(new ViewGroup.LayoutParams((int)(0.0925925925925926*mdisplay.widthPixels),
                    (int)(0.0925925925925926*mdisplay.widthPixels)));
            iv.setImageResource(R.drawable.play);

            TextView textView = new TextView(context);
            // Indexes by count rather than i; both are the same because count rises by one each
            // pass.
            textView.setText(record_title[count]);
            textView.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            layout.addView(iv);
            layout.addView(textView);


            content.addView(layout);

            View view1 = new View(context);
            view1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3));
            view1.setBackgroundColor(getResources().getColor(R.color.lightgray));
            content.addView(view1);

            //設置下方所呈現第幾集
            linearLayouts[count] = new LinearLayout(context);
            linearLayouts[count].setGravity(Gravity.CENTER);
            linearLayouts[count].setBackgroundColor(Color.TRANSPARENT);
            linearLayouts[count].setPadding(50, 0, 0, 0);
            // Row height also scales with screen width, about 140 px on a 1080 px wide screen,
            // plus a 10 px top margin.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(0.1296296296296296*mdisplay.widthPixels));
            param.setMargins(0,10,0,0);
            linearLayouts[count].setLayoutParams(param);

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int)(0.0925925925925926*mdisplay.widthPixels),
                    (int)(0.0925925925925926*mdisplay.widthPixels)));

            //第幾集的字串
            TextView textView1 = new TextView(context);
            textView1.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);

            //影片或音樂
            String url = record_url[count];
            // The URL's last character picks the icon: "3" (as in a URL ending ".mp3") shows
            // music, and anything else shows video.
            String ans = url.substring(url.length() - 1, url.length());

            if (ans.equals("3")){
                imageView.setImageResource(R.drawable.music);
            }else {
                imageView.setImageResource(R.drawable.video);
            }
            // Same finished and hour/minute/second rules as the adapter, with the episode number
            // shown in front.
            if (Integer.parseInt(record_time[count]) == Integer.parseInt(record_endtime[count])) {
                textView1.setText("第" + record_episode[count] + "集" + "     觀看完畢");
            } else {

                int second = Integer.parseInt(record_time[count]) % 60;
                int minute = Integer.parseInt(record_time[count]) / 60 % 60;
                int hour = Integer.parseInt(record_time[count]) / 3600;

                if (hour == 0) {
                    textView1.setText("第" + record_episode[count] + "集" + "     觀看至" + minute + "分" + second + "秒");
                } else {
                    textView1.setText("第" + record_episode[count] + "集" + "     觀看至" + hour + "時" + minute + "分" + second + "秒");
                }
            }
            textView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView1.setPadding(15,0,0,0);
            // Called before count is increased, so the listener captures this row's own index.
            setClick(count);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setGravity(Gravity.CENTER);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));



            TextView tv_date = new TextView(context);
            tv_date.setText(record_date[count]);
            tv_date.setTextColor(getResources().getColor(R.color.timeTextColor));
            tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            tv_date.setLayoutParams(layoutParams);
            // The date fills the relative layout and is pushed to its bottom-right corner, below
            // the arrow that is pinned to the right edge.
            tv_date.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

            ImageView image = new ImageView(context);
            image.setLayoutParams(new RelativeLayout.LayoutParams((int)(0.0925925925925926*mdisplay.widthPixels),
                    (int)(0.0925925925925926*mdisplay.widthPixels)));
            image.setImageResource(R.drawable.arrow);
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) image.getLayoutParams();
            para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            relativeLayout.addView(image);
            relativeLayout.addView(tv_date);

            linearLayouts[count].addView(imageView);
            linearLayouts[count].addView(textView1);
            linearLayouts[count].addView(relativeLayout);

            content.addView(linearLayouts[count]);

            // Increased only after every use of this index, including the episode row added just
            // above.
            count++;

            View view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,3));
            view.setBackgroundColor(getResources().getColor(R.color.lightgray));
            content.addView(view);
        }
    }

    /**
     * The index is copied into a final local so each anonymous listener keeps its own row number.
     */
    private void setClick(final int count) {
        final int number = count;
        linearLayouts[number].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before launch, clears VodPlay's static seek position and records the chosen row
                // in static fields; the same index also travels as the "position" extra.
                VodPlay.mSeekPosition = 0;
                Record = true;
                mPosition = number;
                VodClassify.introduction = introduction[number];
                Intent intent = new Intent();
                intent.setClass(IndividualRecord.this, VodPlay.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", mPosition);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}

/*
 * Builds a delete screen for the play history held in IndividualRecord's static arrays. The user
 * marks rows and the matching titles are removed by web requests. onCreate calls initView, which
 * sizes the per-record arrays and wires the buttons, and then setRecordItem, which adds one title
 * row and one detail row with a radio button per record. The radio listeners, select-all and
 * delete all share the isChecked flags and count_select. checkDeleteButton turns those flags into
 * the delete button's state. Confirming a delete sends one request per marked record and then
 * returns to IndividualRecord.
 */
package amtb.han;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import amtb.utils.HttpUtils;

import java.net.URLEncoder;

//個人資料->播放記錄->刪除器

public class IndividualRecordEditMode extends AppCompatActivity {

    //宣告
    private int count=0;
    /**
     * Sized to record_length in initView, with every slot set to -1.
     */
    private int[] index;
    /**
     * Selection flag for each record, 0 for unmarked and 1 for marked, at the same index as the
     * record arrays and rb. It is read and written by the radio listeners, select-all,
     * checkDeleteButton and the delete loop.
     */
    private int[] isChecked;
    /**
     * Index of the record whose title goes into the current delete request.
     */
    private int position;
    /**
     * Running number of marked rows, kept by the radio listeners and select-all. It sets how many
     * delete requests the confirm handler sends.
     */
    private int count_select=0;
    /**
     * One radio button per record, indexed like IndividualRecord's arrays.
     */
    private RadioButton rb[];
    private String Account;
    /**
     * True means the next select-all press marks every row, and false means it clears them.
     */
    private boolean isClick=true;
    DisplayMetrics mdisplay;
    LinearLayout content;
    Button btn_select_all,btn_delete;
    Context context;
    private RelativeLayout layout_cancel;
    Toolbar toolbar;
    DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_record_edit_mode);
        setTitle(R.string.i_record);
        mdisplay = getResources().getDisplayMetrics();
        context=IndividualRecordEditMode.this;
        metrics = new DisplayMetrics();
        // Real display size, used to give each bottom button half the screen width.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initView();
        // With no records no rows are built, and the arrays from initView have length zero.
        if(IndividualRecord.record_length!=0){
            setRecordItem();
        }
        // count served as the running row index inside setRecordItem and is reset once the rows
        // exist.
        count=0;//初始 播放紀錄 將count歸0
    }

    /**
     * Must run before setRecordItem, because rows write into the rb array and the listeners read
     * isChecked, and both are allocated here.
     */
    private void initView(){
        rb=new RadioButton[IndividualRecord.record_length];
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        content=(LinearLayout)findViewById(R.id.content);
        btn_select_all=(Button)findViewById(R.id.btn_select_all);
        btn_delete=(Button)findViewById(R.id.btn_delete);
        layout_cancel=(RelativeLayout)findViewById(R.id.layout_cancel);
        layout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(IndividualRecordEditMode.this,IndividualRecord.class);
                // CLEAR_TOP finishes any activities above an IndividualRecord that is already in
                // the task, so leaving edit mode does not stack a second list.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Both buttons take half of the screen width so they share one row.
        btn_select_all.setWidth(metrics.widthPixels/2);
        btn_delete.setWidth(metrics.widthPixels/2);

        float h = metrics.heightPixels / metrics.ydpi;
        float w = metrics.widthPixels / metrics.xdpi;
        ScreenSize s = new ScreenSize();
        s.setHeight(h);
        s.setWidth(w);

        btn_select_all.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
        btn_select_all.setOnClickListener(mSelectAllListener);
        btn_delete.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
        btn_delete.setOnClickListener(mDeleteListener);
        btn_delete.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
        // The delete button stays disabled until checkDeleteButton sees at least one marked row.
        btn_delete.setEnabled(false);

        index = new int[IndividualRecord.record_length];
        isChecked=new int[IndividualRecord.record_length];
        for (int i = 0; i < IndividualRecord.record_length; i++)
            index[i] = -1;


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * For each record this adds a title row (play icon and title) and a detail row (media icon,
     * progress text, and a date with a radio button), each followed by a 3 px gray divider. count
     * indexes the record arrays and advances once per record, so it matches i.
     */
    private void setRecordItem(){
        for(int i=0;i< IndividualRecord.record_length;i++){
            //4-1 新增item
            LinearLayout linearLayout1=new LinearLayout(context);
            linearLayout1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            linearLayout1.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout1.setBackgroundColor(Color.TRANSPARENT);

            //4-2 新增ImageView
            ImageView iv=new ImageView(context);
            iv.setLayoutParams(new ViewGroup.LayoutParams((int)(0.0925925925925926*mdisplay.widthPixels),
                    (int)(0.0925925925925926*mdisplay.widthPixels)));
            iv.setImageResource(R.drawable.play);


            //4-3 動態新增TextView
            TextView textView=new TextView(context);
            textView.setText(IndividualRecord.record_title[count]);
            textView.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            linearLayout1.addView(iv);
            linearLayout1.addView(textView);
            content.addView(linearLayout1);
            View view=new View(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,3));
            view.setBackgroundColor(getResources().getColor(R.color.lightgray));
            content.addView(view);


            //4-4 新增item
            LinearLayout linearLayouts=new LinearLayout(context);
            linearLayouts.setGravity(Gravity.CENTER);
            linearLayouts.setBackgroundColor(Color.TRANSPARENT);
            linearLayouts.setPadding(50,0,0,0);

            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,(int)(0.1296296296296296*mdisplay.widthPixels));
            layoutParams.setMargins(0,10,0,0);
            linearLayouts.setLayoutParams(layoutParams);

            //5 新增ImageView
            ImageView imageView=new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int)(0.0925925925925926*mdisplay.widthPixels),
                    (int)(0.0925925925925926*mdisplay.widthPixels)));

            TextView tv2=new TextView(context);
            tv2.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);

            // Only the URL's last character decides the icon: "3", as in a URL ending "mp3", shows
            // the music icon, and anything else shows the video icon.
            if(IndividualRecord.record_url[count].substring(
                    IndividualRecord.record_url[count].length()-1,
                    IndividualRecord.record_url[count].length()).equals("3")){
                imageView.setImageResource(R.drawable.music);
            }else{
                imageView.setImageResource(R.drawable.video);
            }

            // A saved position equal to the end time prints the finished text. Otherwise the
            // seconds are split into hours, minutes and seconds. A non-numeric value makes
            // parseInt throw NumberFormatException, which aborts building the rows.
            if(Integer.parseInt(IndividualRecord.record_time[count])==Integer.parseInt(IndividualRecord.record_endtime[count])){
                tv2.setText("第"+IndividualRecord.record_episode[count]+"集     觀看完畢");
            }else {
                // Example: 3725 gives 5 s, 2 min and 1 h, printed as 1時2分5秒. 125 gives 0 h, so the
                // hour part is left out and the text reads 2分5秒.
                int mSecond=Integer.parseInt(IndividualRecord.record_time[count])%60;//秒
                int mMinute=Integer.parseInt(IndividualRecord.record_time[count])/60%60;//分
                int mHour=Integer.parseInt(IndividualRecord.record_time[count])/3600;//時
                if(mHour==0){//小於1小時
                    tv2.setText("第"+IndividualRecord.record_episode[count]+"集     觀看至"+mMinute+"分"+mSecond+"秒");
                }else{
                    tv2.setText("第" + IndividualRecord.record_episode[count] + "集     觀看至" + mHour + "時" + mMinute + "分" + mSecond + "秒");
                }
            }
            tv2.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            tv2.setPadding(15,0,0,0);
            //6.新增RelativeLayout
            RelativeLayout relativeLayout=new RelativeLayout(context);
            relativeLayout.setGravity(Gravity.CENTER);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


            TextView tv_date=new TextView(context);
            tv_date.setText(IndividualRecord.record_date[count]);
            tv_date.setTextColor(getResources().getColor(R.color.timeTextColor));
            tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            tv_date.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tv_date.setGravity(Gravity.BOTTOM | Gravity.RIGHT);


            rb[count]=new RadioButton(context);
            rb[count].setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // Attaches the toggle listener for this index before the button is placed in the
            // layout.
            setClick(count);
            rb[count].setId(0);
            RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) rb[count].getLayoutParams();
            // The radio button is pinned to the right, while the date fills the rest of the
            // RelativeLayout with bottom-right gravity.
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            RelativeLayout.LayoutParams layoutParams1=(RelativeLayout.LayoutParams)tv_date.getLayoutParams();



            relativeLayout.addView(rb[count]);
            relativeLayout.addView(tv_date);

            linearLayouts.addView(imageView);
            linearLayouts.addView(tv2);
            linearLayouts.addView(relativeLayout);

            content.addView(linearLayouts);
            // Advances only after the row is complete, so the rb and record indexes used above all
            // refer to the same record.
            count++;

            View view2=new View(context);
            view2.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,3));
            view2.setBackgroundColor(getResources().getColor(R.color.lightgray));
            content.addView(view2);
        }
    }
    /**
     * Copies the index into a final local so each listener toggles its own row. A press flips
     * isChecked between 0 and 1, moves count_select up or down by one, and then refreshes the
     * delete button.
     */
    private void setClick(int count){
        final int number=count;
        rb[number].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isChecked[number]==0){
                    rb[number].setChecked(true);
                    isChecked[number]=1;
                    count_select++;
                }else if(isChecked[number]==1){
                    rb[number].setChecked(false);
                    isChecked[number]=0;
                    count_select--;
                }
                checkDeleteButton();
            }
        });
    }

    /**
     * Recounts the marked rows from isChecked rather than reading count_select. Example: three
     * marked rows enable the button with the label 確定刪除(3), and zero marked rows reset it to 刪除
     * and disable it.
     */
    private void checkDeleteButton(){
        int totalClickNumber=0;
        for(int count=0;count<IndividualRecord.record_length;count++){
            if(isChecked[count]==1){
                totalClickNumber++;
            }
        }

        if(totalClickNumber>0) {
            btn_delete.setTextColor(Color.WHITE);
            btn_delete.setBackground(getResources().getDrawable(R.drawable.custom_button_selected2));
            btn_delete.setEnabled(true);
            btn_delete.setText("確定刪除("+totalClickNumber+")");
        }else{
            btn_delete.setBackground(getResources().getDrawable(R.drawable.custom_button));
            btn_delete.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
            btn_delete.setEnabled(false);
            btn_delete.setText("刪除");
        }
    }

    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The account comes from the "DATA" preferences under "ACCOUNT" and is empty if unset.
            // The preferences object is also stored in VodPlay's static settings field.
            VodPlay.settings = getSharedPreferences("DATA", MODE_PRIVATE);
            Account = VodPlay.settings.getString("ACCOUNT", "");
            new AlertDialog.Builder(context)
                    .setTitle("警告")
                    .setMessage("確定要删除嗎?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Each pass takes the lowest index still marked and clears its flag,
                            // so the next pass finds the next one. Example: rows 1 and 4 marked
                            // with count_select 2 means the first pass deletes row 1 and the
                            // second deletes row 4.
                            for (int j=0;j<count_select;j++) {
                                for (int k = 0; k < IndividualRecord.record_length; k++) {
                                    if (isChecked[k] == 1) {
                                        position = k;
                                        isChecked[k]=0;
                                        break;
                                    }
                                }
                                try {
                                    // Title and account are URL-encoded as UTF-8 so that spaces
                                    // and CJK text survive in the query string.
                                    String URL = "http://app.example/webservice/delete_my_play_record.php?title=" +
                                            URLEncoder.encode(IndividualRecord.record_title[position], "UTF-8") +
                                            "&account=" + URLEncoder.encode(Account, "UTF-8");
                                    // A null reply from HttpUtils.get counts as a failure and
                                    // shows a toast. The loop still goes on to the remaining
                                    // marked records.
                                    if (HttpUtils.get(context, URL, null) == null) {
                                        Toast.makeText(context, "刪除失敗!", Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception e) {
                                    // Encoding or request exceptions are only printed, and the
                                    // next marked record is still tried.
                                    e.printStackTrace();
                                }
                            }
                            // After all requests, control returns to IndividualRecord through
                            // CLEAR_TOP, as the cancel area does.
                            Intent intent=new Intent();
                            intent.setClass(IndividualRecordEditMode.this,IndividualRecord.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }
    };

    private View.OnClickListener mSelectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Toggles between marking and clearing every row. The button label is swapped so it
            // names the next action.
            if(isClick){
                for(int count=0;count<IndividualRecord.record_length;count++){
                    rb[count].setChecked(true);
                    isChecked[count]=1;
                }
                btn_select_all.setText(R.string.cancel_select_all);
                // count_select is set straight to the total so the delete loop covers every
                // record.
                count_select=IndividualRecord.record_length;
                isClick=false;
            }else if(!isClick){
                for(int count=0;count<IndividualRecord.record_length;count++){
                    rb[count].setChecked(false);
                    isChecked[count]=0;
                }
                btn_select_all.setText(R.string.select_all);
                count_select=0;
                isClick=true;
            }
            checkDeleteButton();
        }
    };
}

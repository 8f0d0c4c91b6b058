/*
 * Shows the liked episodes held in IndividualLike's static arrays as a list grouped under their
 * titles, with a radio button on each episode, and deletes the selected ones through web service
 * calls. onCreate sizes rb and isChecked to item_id's length; setLikeItem then walks like_id
 * titles and item_count episodes per title, using the running index count to line each row up with
 * the flat item arrays. isChecked holds 0 or 1 per item and is shared by the per-item toggles, the
 * select-all listener and the delete listener, while checkDeleteButton recounts it to enable or
 * disable deletion. Confirming deletion sends requests for each checked item and then returns to
 * IndividualLike.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

public class IndividualLikeEditMode extends AppCompatActivity {
    Toolbar toolbar ;
    RelativeLayout layout_cancel;
    Button btn_select_all, btn_delete;
    DisplayMetrics metrics;
    DisplayMetrics mdisplay;
    LinearLayout content;
    Context context;
    /**
     * One radio button per flat item index, so rb[k] matches item_id[k], item_url[k] and the other
     * item arrays.
     */
    RadioButton[] rb;
    /**
     * Selection state per item: 1 means checked and 0 means unchecked.
     */
    private int[] isChecked;
    /**
     * count is the running item index while rows are built; position is the item being deleted;
     * count_select is the number of checked items; count_item counts matching rows returned by the
     * query service.
     */
    private int count=0, position, count_select = 0, count_item;
    /**
     * True means the next select-all press checks every item, and false means it clears them.
     */
    private boolean isClick = true;
    private String Account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_like_edit_mode);
        context=this;

        // The metrics must be filled before initView, which uses widthPixels to give each bottom
        // button half the screen width.
        metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        initView();

        setTitle(R.string.i_like);

        // setLikeItem indexes rb and isChecked, so it relies on item_id being non-null whenever
        // like_id is.
        if(IndividualLike.item_id!=null){
            rb=new RadioButton[IndividualLike.item_id.length];
            isChecked=new int[IndividualLike.item_id.length];
        }

        if(IndividualLike.like_id!=null){
            setLikeItem();
        }

        // setLikeItem leaves count equal to the total number of items, and it is zeroed once the
        // list is built.
        count=0;
    }

    private void setLikeItem() {
        mdisplay = getResources().getDisplayMetrics();
        // Physical size in inches is pixels divided by dots per inch, e.g. 1080 px at 420 dpi
        // gives about 2.57 in.
        float h = mdisplay.heightPixels / mdisplay.ydpi;
        float w = mdisplay.widthPixels / mdisplay.xdpi;
        ScreenSize s = new ScreenSize();

        s.setHeight(h);
        s.setWidth(w);

        for (int i = 0; i < IndividualLike.like_id.length; i++) {
            LinearLayout groupLayout = new LinearLayout(context);
            // Each title header spans the full screen width in pixels, with its play icon and
            // title text laid out left to right.
            LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(mdisplay.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            groupLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            groupLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));
            groupLayout.setLayoutParams(groupLayoutParams);

            ImageView groupImageview = new ImageView(context);
            // The icon is square, with a side of 0.0925925925925926 of the screen width, which is
            // 100 px on a 1080 px wide screen.
            groupImageview.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));

            groupImageview.setImageResource(R.drawable.play);

            TextView groupText = new TextView(context);
            groupText.setText(IndividualLike.like_title[i]);
            groupText.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));

            groupText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            groupText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            groupLayout.addView(groupImageview);
            groupLayout.addView(groupText);

            content.addView(groupLayout);

            View v = new View(context);
            // A 3 px light gray divider separates the header from its episodes.
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
            v.setBackgroundColor(getResources().getColor(R.color.lightgray));
            content.addView(v);

            // Items must be stored title by title: with item_count {2, 3}, flat indexes 0 and 1
            // fall under the first title and 2 to 4 under the second.
            for (int j = 0; j < IndividualLike.item_count[i]; j++) {
                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setGravity(Gravity.CENTER);
                // Each episode row is 0.1296296296296296 of the screen width tall (140 px on a
                // 1080 px screen), with a 10 px top margin and 50 px left padding.
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(mdisplay.widthPixels, (int) (0.1296296296296296*mdisplay.widthPixels));
                itemLayoutParams.setMargins(0, 10, 0, 0);
                itemLayout.setLayoutParams(itemLayoutParams);
                itemLayout.setPadding(50, 0, 0, 0);
                itemLayout.setBackgroundColor(Color.TRANSPARENT);

                ImageView typeImageview = new ImageView(context);
                typeImageview.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));
                // the last character of the item URL tells audio ("3") from video
                String type = IndividualLike.item_url[count].substring(IndividualLike.item_url[count].length() - 1, IndividualLike.item_url[count].length());
                if (type.equals("3")) {
                    typeImageview.setImageResource(R.drawable.music);
                } else {
                    typeImageview.setImageResource(R.drawable.video);
                }


                TextView episodeTextView = new TextView(context);

                rb[count] = new RadioButton(context);

                // item_time and item_endtime are parsed as whole numbers, and equal values mark
                // the episode as fully watched.
                if (Integer.parseInt(IndividualLike.item_time[count]) == Integer.parseInt(IndividualLike.item_endtime[count])) {
                    episodeTextView.setText("第" + IndividualLike.item_episode[count] + "集" + "     觀看完畢");
                } else {
                    // The watched position is split into hours, minutes and seconds: 3725 gives 5
                    // s (3725 % 60), 2 min (62 % 60) and 1 h (3725 / 3600).
                    int second = Integer.parseInt(IndividualLike.item_time[count]) % 60;
                    int minute = (Integer.parseInt(IndividualLike.item_time[count]) / 60) % 60;
                    int hour = Integer.parseInt(IndividualLike.item_time[count]) / 3600;
                    // When the position is under an hour, the hour part is left out of the label.
                    if (hour == 0)
                        episodeTextView.setText("第" + IndividualLike.item_episode[count] + "集" + "     觀看至" + minute + "分" + second + "秒");
                    else
                        episodeTextView.setText("第" + IndividualLike.item_episode[count] + "集" + "     觀看至" + hour + "時" + minute + "分" + second + "秒");
                }
                episodeTextView.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                episodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                episodeTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // This layout fills the rest of the row with right and vertical-center gravity, so
                // the radio button sits at the row's right edge.
                RelativeLayout rr = new RelativeLayout(context);
                rr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rr.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                rr.addView(rb[count]);

                // Every item starts unchecked and gets a toggle listener bound to its own index.
                isChecked[count] = 0;
                setClick(count);

                itemLayout.addView(typeImageview);
                itemLayout.addView(episodeTextView);
                itemLayout.addView(rr);

                // count advances only after every use for this item, so rb, isChecked and the item
                // arrays all share one index.
                count++;

                content.addView(itemLayout);

                View vl = new View(context);
                vl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
                vl.setBackgroundColor(getResources().getColor(R.color.lightgray));
                content.addView(vl);
            }
        }

        // The listeners are attached only when the list is built, that is, when like_id is
        // non-null.
        btn_select_all.setOnClickListener(mSelectAllListener);
        btn_delete.setOnClickListener(mDeleteListener);
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        content=findViewById(R.id.content);
        layout_cancel=findViewById(R.id.layout_cancel);
        layout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to IndividualLike; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
                // instance in the task and finishes the activities above it, this one included.
                Intent intent=new Intent();
                intent.setClass(IndividualLikeEditMode.this, IndividualLike.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btn_select_all=findViewById(R.id.btn_select_all);
        btn_delete=findViewById(R.id.btn_delete);

        btn_select_all.setWidth(metrics.widthPixels/2);
        btn_delete.setWidth(metrics.widthPixels/2);

        float h = metrics.heightPixels / metrics.ydpi;
        float w = metrics.widthPixels / metrics.xdpi;

        ScreenSize s=new ScreenSize();
        s.setHeight(h);
        s.setWidth(w);

        btn_select_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        btn_delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        // Delete starts gray and disabled until checkDeleteButton finds at least one checked item.
        btn_delete.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
        btn_delete.setEnabled(false);

        setSupportActionBar(toolbar) ;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true) ;
        getSupportActionBar().setHomeButtonEnabled(true) ;

        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The index is copied into a final local so the anonymous listener keeps the index of the item
     * it was built for.
     */
    private void setClick(int count) {
        final int number = count;
        rb[number].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is handled by hand because a RadioButton does not uncheck itself when
                // tapped again; isChecked and count_select are updated together.
                if (isChecked[number] == 0) {
                    rb[number].setChecked(true);

                    isChecked[number] = 1;

                    count_select++;
                } else if (isChecked[number] == 1) {
                    rb[number].setChecked(false);
                    isChecked[number] = 0;
                    count_select--;
                }

                checkDeleteButton();
            }
        });
    }

    /**
     * Recounts the checked items from isChecked instead of reading count_select, then styles the
     * delete button to match.
     */
    private void checkDeleteButton() {
        int count=0;
        for(int i=0;i<IndividualLike.item_id.length;i++){
            if(isChecked[i]==1)
                count++;
        }

        // With any selection the button turns white and enabled and shows the count, e.g. three
        // checked items give a label ending in "(3)"; with none it goes back to the gray disabled
        // state.
        if(count>0) {
            btn_delete.setTextColor(Color.WHITE);
            btn_delete.setBackground(getResources().getDrawable(R.drawable.custom_button_selected2));
            btn_delete.setEnabled(true);
            btn_delete.setText("確定刪除(" + count + ")");
        }else {
            btn_delete.setBackground(getResources().getDrawable(R.drawable.custom_button));
            btn_delete.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
            btn_delete.setEnabled(false);
            btn_delete.setText("刪除");
        }
    }

    private View.OnClickListener mSelectAllListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Select-all flips on isClick. The first press checks everything, sets count_select to
            // the item total and relabels the button to cancel; the next press clears everything.
            // Individual taps never change isClick.
            if (isClick) {
                for (int i = 0; i < IndividualLike.item_id.length; i++) {
                    rb[i].setChecked(true);
                    isChecked[i] = 1;
                }
                btn_select_all.setText(R.string.cancel_select_all);
                count_select = IndividualLike.item_id.length;
                isClick = false;
            } else if (!isClick) {
                for (int i = 0; i < IndividualLike.item_id.length; i++) {
                    rb[i].setChecked(false);
                    isChecked[i] = 0;
                }
                btn_select_all.setText(R.string.select_all);
                count_select = 0;
                isClick = true;
            }

            checkDeleteButton();
        }
    };

    private View.OnClickListener mDeleteListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The account name comes from the "DATA" preferences and is sent with every request
            // below.
            VodPlay.settings = getSharedPreferences("DATA", 0);
            Account = VodPlay.settings.getString("ACCOUNT", "");
            new AlertDialog.Builder(context)
                    .setTitle("警告")
                    .setMessage("確定要删除嗎?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Each of the count_select passes takes the lowest-index item that is
                            // still checked and clears its mark, so items are removed in index
                            // order: checked {1, 4} gives position 1 and then position 4.
                            for (int j = 0; j < count_select; j++) {
                                // take the next checked item and clear its mark
                                for (int k = 0; k < IndividualLike.item_id.length; k++) {
                                    if (isChecked[k] == 1) {
                                        position = k;
                                        isChecked[k] = 0;
                                        break;
                                    }
                                }

                                // count how many liked episodes this account has under the same title
                                try {
                                    String URL="http://app.likes-service.example/webservice/query_like_item.php";
                                    // The query is sent as a POST first and repeated as a GET only
                                    // if the POST result is null.
                                    String result=HttpUtils.post(context,URL,null);

                                    if(result==null)
                                        result=HttpUtils.get(context,URL,null);

                                    JSONArray json=new JSONArray(result);
                                    for(int i=0;i<json.length();i++){
                                        JSONObject data = json.getJSONObject(i);
                                        // item_id holds each episode's parent title id, which is
                                        // compared with parent_id, and only rows for this account
                                        // are counted.
                                        if(IndividualLike.item_id[position]==Integer.parseInt(data.getString("parent_id"))&&data.getString("account").equals(Account))
                                            count_item++;
                                    }
                                } catch (Exception e) {
                                    Log.e("log_tag", e.toString());
                                }

                                // the title goes too when this was its last episode
                                if(count_item==1){
                                    try {
                                        // The title id and the URL-encoded account identify the
                                        // title entry to remove.
                                        String URL="http://app.likes-service.example/webservice/delete_like_title.php?"+
                                                "id="+IndividualLike.item_id[position]+
                                                "&account="+URLEncoder.encode(Account, "UTF-8");
                                        HttpUtils.get(context, URL, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    // The episode is identified by its parent title id, its
                                    // episode number and the URL-encoded account.
                                    String URL="http://app.likes-service.example/webservice/delete_like_item.php?"+
                                            "parent_id="+IndividualLike.item_id[position]+
                                            "&episode="+IndividualLike.item_episode[position]+
                                            "&account="+URLEncoder.encode(Account, "UTF-8");
                                    HttpUtils.get(context, URL, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // count_item is reset so the next pass counts matches for its own
                                // title from zero.
                                count_item=0;
                            }

                            // After every selected item has been handled, the user is sent back to
                            // IndividualLike with this screen cleared from above it.
                            Intent intent=new Intent();
                            intent.setClass(IndividualLikeEditMode.this, IndividualLike.class);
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


    /**
     * Builds a spinner-style progress dialog with a wait message and shows it; setCancelable(true)
     * lets the user dismiss it with back.
     */
    private void showDialog() {
        ProgressDialog pd = new ProgressDialog(context);

        pd.setCancelable(true);

        pd.setMessage("请稍后...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }
}

/*
 * Lets the user choose downloaded items to delete. onCreate rebuilds the grouped rows of
 * IndividualDownload from its static arrays, download_title and download_item_count, with a radio
 * button per row. Each radio button's state is mirrored in isChecked. Per-row clicks and the
 * select-all button update isChecked, and each change calls checkDeleteButton to enable the delete
 * button and show the count. Confirming the delete removes the checked rows from the table and
 * their files, then returns to IndividualDownload. Indices line up only while the table still
 * holds the rows IndividualDownload loaded, in the same order.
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

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

public class IndividualDownloadEditMode extends AppCompatActivity {
    Context context;
    LinearLayout content;
    /**
     * Row count read from the table. It sizes rb and isChecked and is assumed to equal the length
     * of IndividualDownload's arrays.
     */
    private int number ;
    RadioButton[] rb;
    /**
     * Selection per row index; the radio buttons are set from it, never read back.
     */
    private boolean[] isChecked;
    Toolbar toolbar;
    private int count = 0;
    Button btn_select_all;
    Button btn_delete;
    /**
     * True after select-all has checked every row, so the next press clears them; single-row
     * clicks leave it unchanged.
     */
    private boolean isClicked = false;
    private String Account;
    download download;
    RelativeLayout layout_cancel;
    @SuppressWarnings("deprecation")
    DisplayMetrics mdisplay;
    DisplayMetrics metrics;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedStateInstance){
        super.onCreate(savedStateInstance);
        setContentView(R.layout.individual_download_edit_mode);
        download = new download();
        context = this;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initView();
        setTitle(R.string.i_download);
        number = DataSupport.count(download.class);
        // With no rows, rb and isChecked stay null and no rows are built.
        if(number != 0) {
            rb = new RadioButton[number];
            isChecked = new boolean[number];
            setDownloadItem();
            // setDownloadItem advances count past the last row; this puts it back to zero.
            count=0;
        }
    }

    private void setDownloadItem(){
        mdisplay = getResources().getDisplayMetrics();
        float height = (float)mdisplay.heightPixels/mdisplay.ydpi;
        float width = (float)mdisplay.widthPixels/mdisplay.xdpi;

        ScreenSize screenSize = new ScreenSize();
        screenSize.setHeight(height);
        screenSize.setWidth(width);

        // Walks the headers and per-title counts computed by IndividualDownload, so layout and
        // index order match that screen.
        for(int i = 0;i<IndividualDownload.download_title.length;i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mdisplay.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));
            linearLayout.setLayoutParams(layoutParams);
            ImageView bookmarkImage = new ImageView(context);
            bookmarkImage.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));
            bookmarkImage.setImageResource(R.drawable.play);
            TextView textView1 = new TextView(context);
            textView1.setText(IndividualDownload.download_title[i]);
            textView1.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView1.setLayoutParams(layoutParams2);
            linearLayout.addView(bookmarkImage);
            linearLayout.addView(textView1);
            content.addView(linearLayout);

            View line = new View(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
            line.setBackgroundColor(getResources().getColor(R.color.lightgray));
            content.addView(line);
            for (int j = 0; j < IndividualDownload.download_item_count[i]; j++) {
                LinearLayout items = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(mdisplay.widthPixels, (int) (0.1296296296296296 * mdisplay.widthPixels));
                layoutParams1.setMargins(0, 10, 0, 0);
                items.setPadding(50, 0, 0, 0);
                items.setBackgroundColor(Color.TRANSPARENT);
                items.setGravity(Gravity.CENTER);
                items.setLayoutParams(layoutParams1);
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));
                TextView textView = new TextView(context);
                // count is the global row index shared by the static arrays, rb and isChecked.
                rb[count] = new RadioButton(context);
                if(IndividualDownload.format[count] == 3) {
                    imageView.setImageResource(R.drawable.music);
                    textView.setText(" 第" + IndividualDownload.episode[count]+"集");
                }
                else if(IndividualDownload.format[count] == 4) {
                    imageView.setImageResource(R.drawable.video);
                    textView.setText(" 第" + IndividualDownload.episode[count]+"集");
                }
                textView.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                textView.setPadding(15, 0, 0, 0);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                RelativeLayout rl = new RelativeLayout(context);
                RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rl.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                rl.setLayoutParams(rl_params);
                // The radio button sits at the right of the row on its own, outside any
                // RadioGroup.
                rl.addView(rb[count]);
                isChecked[count]=false;
                // setClick captures count before it is incremented below.
                setClick(count);
                items.addView(imageView);
                items.addView(textView);
                items.addView(rl);
                count++;
                content.addView(items);
                View line1 = new View(context);
                line1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
                line1.setBackgroundColor(getResources().getColor(R.color.lightgray));
                content.addView(line1);

            }
        }
    }

    private void initView() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // 取消鍵
        layout_cancel = (RelativeLayout)findViewById(R.id.layout_cancel);
        layout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(IndividualDownloadEditMode.this,IndividualDownload.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above IndividualDownload in the
                // task, this screen included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        content = (LinearLayout)findViewById(R.id.content);
        //新增全選&刪除鍵
        btn_select_all = (Button)findViewById(R.id.btn_select_all);
        btn_delete = (Button)findViewById(R.id.btn_delete);
        // Each button takes half the screen width.
        btn_select_all.setWidth(metrics.widthPixels/2);
        btn_delete.setWidth(metrics.widthPixels/2);
        float h = (float)metrics.heightPixels/metrics.ydpi;//直的屏幕size,單位in;
        float w = (float)metrics.widthPixels/metrics.xdpi;//橫的屏幕size,單位in;
        ScreenSize s = new ScreenSize();
        s.setHeight(h);
        s.setWidth(w);
        btn_select_all.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        btn_delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        // Delete starts disabled and greyed; checkDeleteButton enables it once any row is checked.
        btn_delete.setEnabled(false);
        btn_delete.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消全選
                if(isClicked) {
                    for(int i = 0;i<number;i++) {
                        isChecked[i] = false;
                        rb[i].setChecked(false);
                    }
                    isClicked = (isClicked == true ? false : true);
                    btn_select_all.setText("全選");
                }
                // 全選
                else
                    if(isClicked == false){
                        for(int i = 0;i<number;i++) {
                            isChecked[i] = true;
                            rb[i].setChecked(true);
                        }
                        isClicked = (isClicked == true ? false : true);
                        btn_select_all.setText("取消全選");
                    }
                // Refreshes the delete button after either branch.
                checkDeleteButton();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VodPlay.settings = getSharedPreferences("DATA", 0);
                Account = VodPlay.settings.getString("ACCOUNT", "");
                // Deletion happens only through the dialog's positive button; the negative button
                // does nothing.
                new AlertDialog.Builder(context)
                        .setTitle("警告")
                        .setMessage("確定要删除嗎?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
                            // Same query and order as IndividualDownload, so downloadList.get(i) is
                            // the row shown at index i.
                            List<download> downloadList = DataSupport.select("*").order("title asc , format asc , episode asc").find(download.class);
                            // Deletes by the id at the same index as the checkbox. The list is
                            // read once before the loop, so deleting does not shift later indices.
                            for(int i = 0; i<number;i++){
                                if(isChecked[i]){
                                    DataSupport.delete(download.class, downloadList.get(i).getId());
                                    // The file location is the stored path with its first seven
                                    // characters removed; a path shorter than seven characters
                                    // makes substring throw StringIndexOutOfBoundsException.
                                    File file = new File (IndividualDownload.path[i].substring(7,IndividualDownload.path[i].length()));
                                    file.delete();
                                }
                            }
                            // After deleting, goes back to IndividualDownload with CLEAR_TOP, so
                            // that screen replaces this one in the task.
                            Intent intent = new Intent();

                            intent.setClass(IndividualDownloadEditMode.this,IndividualDownload.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();

            }
        });
    }

    /**
     * A RadioButton clicked while checked stays checked, so the listener sets the state itself
     * from isChecked; this lets a second click uncheck the row.
     */
    private void setClick(final int number){
        rb[number].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果沒勾
                if(isChecked[number] == false) {
                    rb[number].setChecked(true);
                    isChecked[number] = true;
                }
                // 有勾起
                else
                    if(isChecked[number] == true) {
                        rb[number].setChecked(false);
                        isChecked[number] = false;
                    }
                checkDeleteButton();
            }
        });
    }
    /**
     * Counts the checked rows. For example, three checked gives the enabled label 確定刪除(3) with
     * white text and the selected background; zero disables the button and restores the plain 刪除
     * label.
     */
    private void checkDeleteButton(){
        int total = 0;
        for(int i=0;i<number;i++){
            if(isChecked[i]){
                total++;
            }
        }
        if(total>0){
            btn_delete.setTextColor(Color.WHITE);
            btn_delete.setBackground(getResources().getDrawable(R.drawable.custom_button_selected2));
            btn_delete.setEnabled(true);
            btn_delete.setText("確定刪除("+total+")");
        }
        else{
            btn_delete.setBackground(getResources().getDrawable(R.drawable.custom_button));
            btn_delete.setTextColor(getResources().getColor(R.color.unClickedButtonTextColor));
            btn_delete.setEnabled(false);
            btn_delete.setText("刪除");
        }
    }
}

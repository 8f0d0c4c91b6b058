/*
 * Shows the downloaded recordings grouped by title. onCreate first deletes table rows whose file
 * is missing from external storage. It then loads the remaining rows into static parallel arrays
 * sorted by title, format and episode. setDownloadItem draws one header per distinct title,
 * followed by one clickable row per download; a click hands that row's path, title and episode to
 * VodPlay through static fields and opens it. IndividualDownloadEditMode reads the same static
 * arrays plus download_title and download_item_count, so it depends on this screen having loaded
 * them. When offline, the back key must be pressed twice within two seconds to end the process.
 */
package amtb.han;

import amtb.utils.Globals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class IndividualDownload extends AppCompatActivity{

    /**
     * Parallel arrays indexed by row, in "title asc, format asc, episode asc" order.
     * IndividualDownloadEditMode relies on this order to map its checkboxes back to paths and
     * database rows.
     */
    public static String[] title_episode;
    public static String[] title;
    public static String[] path;
    public static int[] episode;
    public static int[] format;
    LinearLayout content;
    Context context;
    /**
     * Row count of the download table after missing files are pruned; it sizes every static array
     * and bounds the row loops.
     */
    public int number;
    Toolbar toolbar;
    DisplayMetrics mdisplay;
    /**
     * Distinct titles in sorted order, one header each; filled by setDownloadItem and read by the
     * edit screen to draw the same headers.
     */
    public static String[] download_title;
    /**
     * temp and count are scratch state for setDownloadItem: temp starts at the sentinel "0", and
     * count is zeroed again at the end of onCreate.
     */
    private String temp = "0";
    private int count = 0;
    /**
     * One clickable row view per download, indexed like the parallel arrays.
     */
    LinearLayout[] linearLayouts;
    /**
     * Number of downloads under each entry of download_title, at the same index.
     */
    public static int[] download_item_count;
    /**
     * Offline back-key state: isExit is true from the first back press until the timer task runs,
     * and hasTask records that the task has run.
     */
    private static Boolean isExit = false;
    private static Boolean hasTask = false;
    /**
     * Set true when a row starts playback; nothing in this class sets it back to false.
     */
    public static boolean isDownloaded = false;
    Timer timerExit = new Timer();
    /**
     * A TimerTask instance can be scheduled only once, which is why onKeyDown checks hasTask
     * before scheduling this one.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            isExit = false;
            hasTask = true;
        }
    };

    download download;

    @SuppressWarnings("deprecation")
    RelativeLayout layout_edit;

    @SuppressWarnings("deprecation")
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_download);
        download = new download();
        setTitle(R.string.i_download);
        context = this;
        initView();
        number = DataSupport.count(download.class);
        if(number != 0) {
            // Pruning runs before loading, so rows whose file is gone never reach the arrays; it
            // loops up to the count just read.
            deleteNoExistsFile();
            // entries may have been removed, so count again
            number = DataSupport.count(download.class);
        }
        // With no rows, the static arrays keep whatever they held before and no rows are drawn.
        if(number != 0) {
            title_episode  = new String[number];
            path = new String[number];
            title = new String[number];
            episode = new int[number];
            format = new int[number];
            // Sorting by title first keeps each title's rows together. The header grouping in
            // setDownloadItem and the index mapping in the edit screen both rely on that.
            List<download> downloadList = DataSupport.select("*").order("title asc , format asc , episode asc").find(download.class);
            for(int i=0;i<number;i++){
                // Each field re-fetches the row by its id, so every row costs five lookups on top
                // of the ordered query.
                title[i] = DataSupport.find(download.class,downloadList.get(i).getId()).getTitle();
                episode[i] = DataSupport.find(download.class,downloadList.get(i).getId()).getEpisode();
                format[i] = DataSupport.find(download.class,downloadList.get(i).getId()).getFormat();
                path[i] = DataSupport.find(download.class,downloadList.get(i).getId()).getPath();
                title_episode[i] = DataSupport.find(download.class,downloadList.get(i).getId()).getTitle_episode();
            }
        }
        if(number != 0)
            setDownloadItem();
        // setDownloadItem leaves count at the number of rows drawn; this puts the field back to
        // zero.
        count=0;
    }

    private void initView() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        content = (LinearLayout)findViewById(R.id.content);
        layout_edit = (RelativeLayout)findViewById(R.id.layout_edit);
        // The edit button is wired even when there are no downloads.
        layout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IndividualDownload.this, IndividualDownloadEditMode.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Up navigation appears only when online; offline, the back key is handled by onKeyDown
        // instead.
        if(Globals.isConnectedToInternet(this)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void setDownloadItem(){

        mdisplay = getResources().getDisplayMetrics();
        float height = (float)mdisplay.heightPixels/mdisplay.ydpi;
        float width = (float)mdisplay.widthPixels/mdisplay.xdpi;

        ScreenSize screenSize = new ScreenSize();
        screenSize.setHeight(height);
        screenSize.setWidth(width);

        // A single row yields a single header without scanning.
        if (number==1){
            download_title = new String[1];
            download_title[0] = title[0];
        }
        else {
            // First pass counts titles other than title[0]. Since titles are sorted, comparing
            // with the last new title found is enough to skip repeats. Example: A, A, B, B, C
            // gives count 2, so download_title gets three slots.
            for (int i = 1; i < title.length; i++)
                if (!temp.equals(title[i]) && !title[0].equals(title[i])) {
                    temp = title[i];
                    count++;
                }
            download_title = new String[count + 1];
            download_title[0] = title[0];
            count = 1;
            // The second pass repeats the same scan, now storing each new title after title[0];
            // for the example it leaves [A, B, C] with count at 3.
            temp = "0";
            for (int i = 1; i < title.length; i++)
                if (!temp.equals(title[i]) && !title[0].equals(title[i])) {
                    temp = title[i];
                    download_title[count] = temp;
                    count++;
                }
        }

        // Counts the rows under each header title; for A, A, B, B, C this gives [2, 2, 1].
        download_item_count = new int[download_title.length];
        for(int i = 0;i<download_title.length;i++){
            for(int j=0;j<number;j++)
                if (download_title[i].equals(title[j]))
                    download_item_count[i]++;
        }
        linearLayouts = new LinearLayout[number];
        // count now walks every row index across all headers. Because rows are sorted by title,
        // the j-th row under header i is always the next index.
        count = 0;
        for(int i = 0;i<download_title.length;i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mdisplay.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.Transparent));
            linearLayout.setLayoutParams(layoutParams);
            ImageView bookmarkImage = new ImageView(context);
            // Icons are square, with a side that is a fixed fraction of the screen width; on a
            // 1080-pixel-wide screen that is 100 pixels.
            bookmarkImage.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));
            bookmarkImage.setImageResource(R.drawable.play);
            TextView textView1 = new TextView(context);
            textView1.setText(download_title[i]);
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
            for(int j=0;j<download_item_count[i];j++) {
                linearLayouts[count] = new LinearLayout(context);
                // Row height is also a fraction of the width: 140 pixels at 1080 wide, with a
                // 10-pixel top margin.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(mdisplay.widthPixels, (int) (0.1296296296296296 * mdisplay.widthPixels));
                layoutParams1.setMargins(0, 10, 0, 0);
                linearLayouts[count].setLayoutParams(layoutParams1);
                linearLayouts[count].setBackgroundColor(getResources().getColor(R.color.Transparent));
                linearLayouts[count].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                linearLayouts[count].setPadding(50, 0, 0, 0);
                TextView textView2 = new TextView(context);
                textView2.setTextColor(getResources().getColor(R.color.titleAndSubtitleTextColor));
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                textView2.setPadding(15, 0, 0, 0);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView2.setLayoutParams(layoutParams3);
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));
                // Format 3 shows the music icon and 4 the video icon, each with an episode label;
                // any other value leaves both icon and label empty.
                if (IndividualDownload.format[count] == 3) {
                    imageView.setImageResource(R.drawable.music);
                    textView2.setText(" 第" + IndividualDownload.episode[count] + "集");
                } else if (IndividualDownload.format[count] == 4) {
                    imageView.setImageResource(R.drawable.video);
                    textView2.setText(" 第" + IndividualDownload.episode[count] + "集");
                }


                // Binds the click before count advances, so the listener captures this row's
                // index.
                setClick(count);
                RelativeLayout rl = new RelativeLayout(context);
                rl.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView arrow = new ImageView(context);
                arrow.setLayoutParams(new ViewGroup.LayoutParams((int) (0.0925925925925926 * mdisplay.widthPixels), (int) (0.0925925925925926 * mdisplay.widthPixels)));
                arrow.setImageResource(R.drawable.arrow);
                rl.addView(arrow);
                linearLayouts[count].addView(imageView);
                linearLayouts[count].addView(textView2);
                linearLayouts[count].addView(rl);
                content.addView(linearLayouts[count]);
                // The increment follows the last use of count for this row, so the divider below
                // belongs to the same row.
                count++;
                View line1 = new View(context);
                line1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
                line1.setBackgroundColor(getResources().getColor(R.color.lightgray));
                content.addView(line1);

            }
        }
    }

    /**
     * The parameter shadows the field number: here it is a row index, not the row count.
     */
    private void setClick(final int number){
        linearLayouts[number].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the chosen download to the player through static fields, then opens
                // VodPlay. Path, title and episode all come from the same index.
                VodPlay.mSeekPosition = 0;
                IndividualDownload.isDownloaded = true;
                VodPlay.VIDEO_URL = path[number];
                VodPlay.title = title[number];
                VodPlayChooseVideo.mEpisode = episode[number] ;
                VodClassify.episode = 0;
                Intent intent =new Intent();
                intent.setClass(IndividualDownload.this, VodPlay.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Deletes database rows whose file is no longer at vodapp/download/<title_episode> on
     * external storage. The ids are read up front, so deleting inside the loop does not shift the
     * list.
     */
    private void deleteNoExistsFile(){
        File extStore = Environment.getExternalStorageDirectory();
        List<download> newList = DataSupport.findAll(download.class);
        // The bound is number, the count read just before this call, which matches the size of
        // newList.
        for(int i=0;i<number;i++) {
            File myFile = new File(extStore,"vodapp/download/" + DataSupport.find(download.class, newList.get(i).getId()).getTitle_episode());
            if (myFile.exists() == false){
                DataSupport.delete(download.class, newList.get(i).getId());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is intercepted only when offline; online, every key goes to the default
        // handling.
        if (!Globals.isConnectedToInternet(this)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // First press shows the warning and arms the two-second timer; a second press
                    // while isExit is still true finishes the activity and ends the process.
                    if (isExit == false) {
                        isExit = true; // 準備退出
                        Toast.makeText(this, R.string.back, Toast.LENGTH_SHORT).show();
                        if (!hasTask) {
                            timerExit.schedule(task, 2000);
                        }
                    } else {
                        finish();
                        System.exit(0);
                    }
                    break;
            }
        } else{
            result = super.onKeyDown(keyCode, event);
        }
        // Offline, result stays false for every key, the back key included.
        return result;
    }
}

/*
 * Holds a search box. The button stores the typed text in the static etText and switches the
 * content area to SearchLoading. setTabSelection is static and uses the FragmentManager saved in
 * onCreate, so other classes can switch the screen without a reference to the activity.
 */
package amtb.han;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

//搜尋: 送出後先顯示 SearchLoading, 結束後顯示 SearchResult

public class Search extends AppCompatActivity {
    public static String etText;
    /**
     * Set in each onCreate, so it belongs to the most recently created Search. Calling
     * setTabSelection before any onCreate throws NullPointerException.
     */
    private static FragmentManager fragmentManager;
    Toolbar toolbar;
    EditText et_search;
    Button btn_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        fragmentManager = getFragmentManager();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_search = (Button) findViewById(R.id.btn_search);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // etText is stored before the switch so the fragments shown next can read it.
                // Empty text passes through too.
                etText = et_search.getText().toString();
                setTabSelection(1);
            }
        });
    }

    /**
     * 1 shows SearchLoading, 0 shows a new SearchResult for etText.
     */
    public static void setTabSelection(int index) {
        // replace leaves a single fragment in R.id.content. Any index other than 1 builds a new
        // SearchResult.
        fragmentManager.beginTransaction()
                .replace(R.id.content, index == 1 ? new SearchLoading() : new SearchResult())
                .commit();
    }
}

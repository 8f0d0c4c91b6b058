/*
 * Shows the About screen with a toolbar whose up arrow acts as Back. The version line is filled
 * with the installed versionName through the about_version format string.
 */
package amtb.han;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

//個人資料->設定->關於

public class IndividualAbout extends AppCompatActivity {
    Toolbar toolbar;
    TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.individual_about);
        setTitle(R.string.about_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_version = (TextView) findViewById(R.id.tv_version);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through onBackPressed, so it behaves exactly like the Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The app looks up its own package name, so the lookup should find it. On
        // NameNotFoundException the version text keeps whatever the layout holds.
        try {
            tv_version.setText(getString(R.string.about_version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

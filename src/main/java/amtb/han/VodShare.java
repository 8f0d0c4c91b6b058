package amtb.han;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares the URL in the extra "url" through a chooser, then closes.
 */
public class VodShare extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getExtras().getString("url"));
        startActivity(Intent.createChooser(sendIntent, "分享到"));
        finish();
    }
}

package amtb.han;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's part: the app targets SDK 27, so a device keeps it on the legacy storage model,
 * where it may download into any folder of the external storage (its own vodapp/download/).
 * Robolectric at SDK 35 allows only the standard folders whatever the target; this gives it the
 * device's behaviour for such an app. Registered for the tests and the start in
 * robolectric.properties.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject private DownloadManager.Request request;

    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        setDestinationFromBase(new File(Environment.getExternalStorageDirectory(), dirType), subPath);
        return request;
    }
}

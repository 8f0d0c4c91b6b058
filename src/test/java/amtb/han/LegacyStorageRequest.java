package amtb.han;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's part: an app of the legacy storage model may download into any folder of the
 * external storage (Robolectric at SDK 35 allows only the standard ones). Registered for the
 * tests and the start in robolectric.properties.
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

/*
 * Opens a URL through an ACTION_VIEW intent, and logs instead of crashing when nothing can handle
 * it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/** Opens a web address in the browser. */
public final class LinkOpener {
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // When no installed app handles the intent, the exception is caught and logged, and
            // the call returns with nothing opened.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("LinkOpener", "No app opens " + url, e);
        }
    }
}

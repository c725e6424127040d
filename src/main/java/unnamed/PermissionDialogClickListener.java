/*
 * Handles the buttons of a permission rationale dialog. The positive button notifies the rationale
 * listener and then requests the permissions through the host it holds, either a fragment or an
 * activity. Any other button reports the denial to the rationale listener and then to the denied
 * listener. request must be set before a click, while both listeners may be null.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.Arrays;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    public Object host;
    public PermissionRequest request;
    public PermissionCallbacks.RationaleListener positiveCallback;
    public PermissionCallbacks.DeniedListener negativeCallback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int requestCode = request.requestCode;
        String[] perms = request.permissions;
        // Only BUTTON_POSITIVE leads to a request; the negative, neutral or any other button value
        // takes the denial path.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (positiveCallback != null) {
                positiveCallback.onRationaleAccepted();
            }
            if (host instanceof BaseFragment) {
                BaseFragment fragment = (BaseFragment) host;

                // A fragment whose host is null counts as not attached and reaches
                // StateChecks.fail.
                if (fragment.host != null) {
                    BaseFragmentManager fragmentManager = fragment.getParentManager();
                    if (fragmentManager.permissionLauncher != null) {
                        // Each launch appends one entry, made of the fragment's who and the
                        // request code, to the manager's launchedRequests queue.
                        BaseFragmentManager.LaunchedRequest requestInfo = new BaseFragmentManager.LaunchedRequest(fragment.who, requestCode);
                        fragmentManager.launchedRequests.addLast(requestInfo);
                        fragmentManager.permissionLauncher.launch(perms, null);
                    } else {
                        fragmentManager.host.getClass();
                    }
                    return;
                }
                StateChecks.fail(TextJoiner.join("Fragment ", fragment, " not attached to Activity"));
            } else if (host instanceof Activity) {
                PermissionHelper.forActivity((Activity) host).request(requestCode, perms);
            } else {
                ArgumentChecks.fail("Host must be an Activity or Fragment!");
            }
        } else {
            if (positiveCallback != null) {
                positiveCallback.onRationaleDenied();
            }
            if (negativeCallback != null) {
                Arrays.asList(perms);
                negativeCallback.onPermissionsDenied();
            }
        }
    }
}

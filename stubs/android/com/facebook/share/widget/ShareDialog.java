// Plain stand-in for the Facebook SDK (com.facebook.share.widget): no dialog and no network.
// show() records what would be shared in ShareDialog.lastShared, where tests read it.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final String TAG = "ShareDialog";

    /** The content of the last show(), or null when nothing was shared. */
    public static volatile ShareLinkContent lastShared;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The stand-in can always "show" link content. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void show(ShareLinkContent content) {
        lastShared = content;
        Log.d(TAG, activity.getClass().getSimpleName() + " shares " + content.getContentTitle()
                + " " + content.getContentUrl());
    }
}

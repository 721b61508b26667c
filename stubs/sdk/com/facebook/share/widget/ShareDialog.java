package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK (the sign-in service and Graph server are not rebuilt here).
 * Showing the dialog starts the share screen with the content in its intent.
 */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";

    public static void show(Activity activity, ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("url", String.valueOf(content.getContentUrl()));
        intent.putExtra("title", content.getContentTitle());
        intent.putExtra("description", content.getContentDescription());
        intent.putExtra("image_url", String.valueOf(content.getImageUrl()));
        activity.startActivity(intent);
    }
}

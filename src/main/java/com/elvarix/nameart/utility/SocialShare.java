/*
 * Builds ACTION_SEND intents that carry an image URI and text. It either sends one to a named app
 * or lets the user pick one through the system chooser. Both share methods go through
 * buildShareIntent, so both grant the receiving app read access to the URI.
 */
package com.elvarix.nameart.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class SocialShare {

    private static Intent buildShareIntent(String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The wildcard MIME type lets any app that accepts images receive the intent.
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, image);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    // Sends the image and text to one app; a toast tells when that app is not installed.
    public static void shareImage(Activity activity, String targetPackage, String text, Uri image) {
        Intent intent = buildShareIntent(text, image);
        intent.setPackage(targetPackage);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "App not installed", Toast.LENGTH_SHORT).show();
        }
    }

    // Sends the image and text to any app the user picks.
    public static void shareImage(Activity activity, String text, Uri image) {
        activity.startActivity(Intent.createChooser(buildShareIntent(text, image), "Share via"));
    }
}

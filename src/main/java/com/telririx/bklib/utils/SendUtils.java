/*
 * Turns each file into a content URI through FileProvider and offers them all in one multi-image
 * share chooser.
 */
package com.telririx.bklib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class SendUtils {

    /**
     * Shares images through the app's FileProvider (authority: package + ".file.provider").
     */
    public static void shareMulti(File[] files, Activity activity) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // The authority must match the provider declared for this package, or getUriForFile
            // fails.
            uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".file.provider", file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this flag the receiving app can't open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}

/*
 * Holds a download URL and an isNew flag that callers set. checkUpdateInfo opens the URL with
 * ACTION_VIEW only when isNew is true, and otherwise does nothing.
 */
package com.tz.iotseal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// 版本更新：有新版本时把下载地址交给系统下载
public class UpdateManager {
    private final Context context;
    public String apkUrl = "";
    public Boolean isNew = false;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void checkUpdateInfo() {
        if (isNew) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
        }
    }
}

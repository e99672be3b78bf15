/*
 * Wraps a Dialog showing the loading layout that the back key cannot cancel, so every showLoading
 * needs a matching hideLoading to close it.
 */
package com.tz.iotseal;

import android.app.Dialog;
import android.content.Context;

// 加载中对话框；hideLoading 可在网络回调线程中调用（Dialog 会把关闭交给自己的线程）
public class LoadingDialog {
    private final Dialog dialog;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
    }

    public void showLoading() {
        dialog.show();
    }

    public void hideLoading() {
        dialog.dismiss();
    }
}

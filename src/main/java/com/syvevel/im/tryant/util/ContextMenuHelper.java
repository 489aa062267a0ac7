package com.syvevel.im.tryant.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Context menu of a web page: on a long press of a link or a picture it offers an item that
 * copies the link's or picture's address to the clipboard.
 */
public class ContextMenuHelper {
    private final Activity activity;
    private final WebView webView;

    public ContextMenuHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void addMenuItem(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int itemId, String title) {
        if (v != webView) {
            return;
        }
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null || TextUtils.isEmpty(result.getExtra())) {
            return;
        }
        final String extra = result.getExtra();
        menu.add(0, itemId, 0, title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, extra));
                Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }
}

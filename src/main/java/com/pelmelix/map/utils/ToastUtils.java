package com.pelmelix.map.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the screens and the HTTP helpers.
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

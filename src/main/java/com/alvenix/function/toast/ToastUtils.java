/*
 * Shows a short toast only on the first call, guarded by a public static flag; its text is the
 * "msg" field of an asset that is stored as hex and decoded to JSON first.
 */
package com.alvenix.function.toast;

import android.content.Context;
import android.widget.Toast;

import com.alvenix.utils.ContextUtils;
import com.alvenix.utils.HexUtils;
import com.alvenix.utils.IoUtils;
import com.alvenix.utils.JsonUtils;

public class ToastUtils {

    public static boolean sInitialization = false;

    public static void show() {
        if (sInitialization) return;
        // The flag is set before any work, so a later call returns early even if this one throws.
        sInitialization = true;

        Context context = ContextUtils.getContext();
        String jsonString = IoUtils.readAssetsString("alvenix/toast.json");
        String message = JsonUtils.getNodeString(HexUtils.hexStringToString(jsonString), "msg");
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }
}

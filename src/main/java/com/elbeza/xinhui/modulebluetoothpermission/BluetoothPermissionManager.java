package com.elbeza.xinhui.modulebluetoothpermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothPermissionManager extends UZModule {

    /**
     * A field reused across calls, so it must be cleared before each check.
     */
    List<String> permissions = new ArrayList<>();
    /**
     * The call that a permission request is answering, kept until the host hands on its result.
     */
    private UZModuleContext permissionCallback;
    public BluetoothPermissionManager(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_checkBluetoothPermissions(UZModuleContext context) {

        // Only Android 12 and later are checked. Earlier versions grant Bluetooth at install time,
        // so they answer 0 at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Start from an empty list so permissions granted earlier are not requested again
            permissions.clear();
            if (ContextCompat.checkSelfPermission(context(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH);
            }
            if (ContextCompat.checkSelfPermission(context(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }

            // When a request is made, no reply is sent here. The outcome arrives through the
            // activity's permission callback with request code 1, which the host hands on.
            if (permissions.size() > 0) {
                permissionCallback = context;
                String[] permissionsStr = new String[permissions.size()];
                permissions.toArray(permissionsStr);
                // The cast requires the module's context to be an Activity.
                ActivityCompat.requestPermissions((Activity) context(), permissionsStr, 1);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    // 0 means both permissions are already granted.
                    jsonObject.put("hasPermission", 0);
                    context.success(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            sendPermission(0, context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && permissionCallback != null) {
            // An interrupted request hands on no results: nothing was granted.
            int hasPermission = grantResults.length == 0 ? 1 : 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = 1;
                }
            }
            sendPermission(hasPermission, permissionCallback);
            permissionCallback = null;
        }
    }

    // 0 means both permissions are granted, 1 that they were not.
    private void sendPermission(int hasPermission, UZModuleContext context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hasPermission", hasPermission);
            context.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

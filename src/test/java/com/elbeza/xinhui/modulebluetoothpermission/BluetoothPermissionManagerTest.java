/*
 * Checks the answer of checkBluetoothPermissions. When the Bluetooth permissions are held it
 * answers hasPermission 0; otherwise it makes a runtime request with code 1 for only the missing
 * ones. The host passes that request's result to onRequestPermissionsResult, which answers the
 * waiting call. On releases below Android 12 it answers 0 without asking.
 */
package com.elbeza.xinhui.modulebluetoothpermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.rt250.bt4demo.PhoneTest;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPermissionManagerTest extends PhoneTest {

    @Test
    public void answersWhenGrantedElseAsksTheActivityForWhatIsMissing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothPermissionManager manager = new BluetoothPermissionManager(new UZWebView(host));
        List<String> answers = new ArrayList<>();
        manager.jsmethod_checkBluetoothPermissions(new UZModuleContext(ret -> answers.add(ret.toString())));
        // Here 0 means granted, since PhoneTest granted every Bluetooth permission.
        assertEquals(List.of("{\"hasPermission\":0}"), answers);

        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        manager.jsmethod_checkBluetoothPermissions(new UZModuleContext(ret -> answers.add(ret.toString())));
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // Only the denied permission is requested, not the ones already held.
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);
        // There is no answer yet, because the call waits for the user's choice.
        assertEquals(1, answers.size());

        // The host hands the user's choice on; the waiting call is answered with it.
        manager.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // BLUETOOTH_CONNECT is still denied, so a new check asks again, and the granted result
        // that follows answers 0.
        manager.jsmethod_checkBluetoothPermissions(new UZModuleContext(ret -> answers.add(ret.toString())));
        manager.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("{\"hasPermission\":0}", "{\"hasPermission\":1}", "{\"hasPermission\":0}"), answers);
    }

    @Test
    public void answersGrantedBelowAndroid12WhereInstallGrantsThem() {
        // API 30 comes before BLUETOOTH_CONNECT became a runtime permission in API 31, so the
        // manager answers 0 even though that permission is denied.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        new BluetoothPermissionManager(new UZWebView(host))
                .jsmethod_checkBluetoothPermissions(new UZModuleContext(ret -> answers.add(ret.toString())));
        assertEquals(List.of("{\"hasPermission\":0}"), answers);
    }
}

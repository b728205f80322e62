package com.elbeza.xinhui.modulebluetoothpermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.rt250.bt4demo.PhoneTest;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPermissionManagerTest extends PhoneTest {

    @Test
    public void answersWhenGrantedElseAsksTheActivityForWhatIsMissing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothPermissionManager manager = new BluetoothPermissionManager(new UZWebView(host));
        List<String> answers = new ArrayList<>();
        manager.jsmethod_checkBluetoothPermissions(new UZModuleContext(ret -> answers.add(ret.toString())));
        assertEquals(List.of("{\"hasPermission\":0}"), answers);

        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        manager.jsmethod_checkBluetoothPermissions(new UZModuleContext(ret -> answers.add(ret.toString())));
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);
        assertEquals(1, answers.size());
    }
}

package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;
import android.widget.ListView;

import com.rt250.bt4demo.R;
import com.rt250.bt4demo.activity.MainActivity;
import com.rt250.bt4demo.util.DataUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.Rt250Reader;

/**
 * Plays the APICloud host for the two modules, on a phone with a stand-in RT250 reader in range,
 * and prints each JS answer. Not a test: start it with mvn -B test -Dtest=HostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The phone: permissions granted, Bluetooth on, a reader in range.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        new Rt250Reader("RT250-0001", "00:11:22:33:44:55", DataUtil.RT250_UART_SERVICE_UUID,
                DataUtil.FDXB, 982, 123456789L, 200).place();

        // The engine: a web view over an Activity, and each module that module.json names.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(host);
        Map<String, UZModule> modules = new HashMap<>();
        try (InputStream in = app.getAssets().open("uzmap/module.json")) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("modules");
            for (int i = 0; i < list.length(); i++) {
                modules.put(list.getJSONObject(i).getString("name"), (UZModule) Class.forName(list.getJSONObject(i)
                        .getString("class")).getConstructor(UZWebView.class).newInstance(webView));
            }
        }
        UZModule reader = modules.get("RT250BT4Module");

        call(modules.get("BluetoothPermissionManager"), "checkBluetoothPermissions");
        call(reader, "requestConnectStatus");
        call(reader, "readData");
        call(reader, "searchDevice");
        // The search screen that searchDevice started: search, then tap the reader listed.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.btn_search).performClick();
        ListView devices = screen.findViewById(R.id.lv_bleList);
        shadowOf(devices).populateItems();
        devices.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reader.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), null);

        call(reader, "requestConnectStatus");
        call(reader, "readData");
        call(reader, "disconnectDevice");
        call(reader, "requestConnectStatus");
    }

    /** A JS call: the method with a context whose callback prints the answer. */
    private static void call(UZModule module, String method) throws Exception {
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
                .invoke(module, new UZModuleContext(ret -> System.out.println(method + ": " + ret)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Drives RT250BT4Module the way the JS side would: each jsmethod call gets a context whose answers
 * are collected as JSON strings. searchDevice is finished by running the search screen it
 * launches, tapping a reader and handing the screen's result back through onActivityResult. The
 * tests check the codes each JS method answers before and after connecting. They also check that
 * tags and active reports go only to the most recent readData context, and that disconnecting
 * clears the connection state held in RTUtil.
 */
package com.elbeza.xinhui.bluetooth.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.rt250.bt4demo.PhoneTest;
import com.rt250.bt4demo.R;
import com.rt250.bt4demo.RTUtil;
import com.rt250.bt4demo.activity.MainActivity;
import com.rt250.bt4demo.util.DataUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.Rt250Reader;

public class RT250BT4ModuleTest extends PhoneTest {
    /**
     * The answer for the reader that PhoneTest places: its 982 and 123456789 joined, the second
     * padded to twelve digits, with tagType 4 as the scan answer gives it.
     */
    private static final String TAG = "{\"id\":\"982000123456789\",\"tagType\":4,\"code\":0}";

    private Activity host;
    private RT250BT4Module module;

    @Before
    public void load() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a fresh host Activity and module, while RTUtil's connection state is
        // shared and is reset in PhoneTest's setup instead.
        module = new RT250BT4Module(new UZWebView(host));
    }

    /** A JS call's context; its answers land in the list. */
    private static UZModuleContext js(List<String> answers) {
        return new UZModuleContext(ret -> answers.add(ret.toString()));
    }

    /** searchDevice, then the user searches and taps the reader on the screen it opens. */
    private Rt250Reader searchAndConnect(List<String> answers) {
        Rt250Reader reader = reader("RT250-A", "00:11:22:33:44:55", DataUtil.RT250_UART_SERVICE_UUID);
        module.jsmethod_searchDevice(js(answers));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // This is the request code the module starts the search screen with, and onActivityResult
        // answers only for it.
        assertEquals(100034, started.requestCode);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.btn_search).performClick();
        tap(screen, "RT250-A");
        // Lets the connection and its first command finish on the main looper before the result
        // goes back.
        idle();
        // After connecting, the screen finishes with RESULT_CANCELED (0), which the module answers
        // as code 0.
        module.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), null);
        return reader;
    }

    @Test
    public void searchDeviceAnswersCode0WhenTheScreenConnected() {
        List<String> answers = new ArrayList<>();
        searchAndConnect(answers);
        assertEquals(List.of("{\"code\":0}"), answers);
        assertTrue(RTUtil.getInstance().isConnect());
    }

    @Test
    public void onActivityResultAnswersCode1ForAnotherResultAndNothingForAnotherRequest() {
        List<String> answers = new ArrayList<>();
        module.jsmethod_searchDevice(js(answers));
        // A foreign request code is ignored, so the JS call is still waiting afterwards.
        module.onActivityResult(1, 0, null);
        assertEquals(List.of(), answers);
        // A result of RESULT_FIRST_USER on the module's own request answers code 1.
        module.onActivityResult(100034, Activity.RESULT_FIRST_USER, null);
        assertEquals(List.of("{\"code\":1}"), answers);
    }

    @Test
    public void requestConnectStatusNamesTheConnectedReader() {
        List<String> answers = new ArrayList<>();
        // Asked before connecting, so the answer is code 1 with no name.
        module.jsmethod_requestConnectStatus(js(answers));
        searchAndConnect(new ArrayList<>());
        module.jsmethod_requestConnectStatus(js(answers));
        assertEquals(List.of("{\"code\":1}", "{\"code\":0,\"name\":\"RT250-A\"}"), answers);
    }

    @Test
    public void readDataAnswersTheTagWhenConnectedElseTheMistake() {
        List<String> answers = new ArrayList<>();
        // While not connected, the call is answered at once, with no idle needed, with code 1 and
        // a message.
        module.jsmethod_readData(js(answers));
        searchAndConnect(new ArrayList<>());
        module.jsmethod_readData(js(answers));
        idle();
        assertEquals(List.of("{\"code\":1,\"msg\":\"device disconnected\"}", TAG), answers);
    }

    @Test
    public void tagsAndActiveReportsReachOnlyTheLatestReadCall() {
        Rt250Reader reader = searchAndConnect(new ArrayList<>());
        List<String> first = new ArrayList<>();
        List<String> latest = new ArrayList<>();
        module.jsmethod_readData(js(first));
        // The second call replaces the first context before any answer arrives, so both scans'
        // tags and the later active report, which carries tagType 0, all go to it.
        module.jsmethod_readData(js(latest));
        idle();
        reader.sendActiveReport();
        idle();
        assertEquals(List.of(), first);
        assertEquals(List.of(TAG, TAG, "{\"id\":\"982000123456789\",\"tagType\":0,\"code\":0}"), latest);
    }

    @Test
    public void disconnectDeviceAnswersAndTheReaderIsNoLongerConnected() {
        searchAndConnect(new ArrayList<>());
        List<String> answers = new ArrayList<>();
        // The "disconnect" answer arrives only after the idle, and the status asked next is code
        // 1.
        module.jsmethod_disconnectDevice(js(answers));
        idle();
        module.jsmethod_requestConnectStatus(js(answers));
        assertEquals(List.of("{\"code\":0,\"msg\":\"disconnect\"}", "{\"code\":1}"), answers);
    }
}

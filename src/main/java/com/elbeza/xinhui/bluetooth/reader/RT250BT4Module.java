/*
 * Bridges an RFID reader reached over Bluetooth to script calls from the hosting web view. Script
 * methods keep their UZModuleContext in fields, and the module, registered as the reader API's
 * callback, answers through them later when an activity result or tag event arrives. Device search
 * is handed to a separate activity, and its result re-registers this module as the callback. Tag
 * reads need a connected reader, and tags from both scan results and active reports go to the last
 * readData caller. Every reply is a JSON object whose "code" is 0 for success and 1 otherwise.
 */
package com.elbeza.xinhui.bluetooth.reader;

import android.content.Intent;
import android.util.Log;

import com.clj.fastble.data.BleDevice;
import com.rt250.bt4demo.RTUtil;
import com.rt250.bt4demo.activity.MainActivity;
import com.rt250.bt4demo.api.IRfidCallBack;
import com.rt250.bt4demo.api.RfidApi;
import com.rt250.bt4demo.bean.TagInfo;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RT250BT4Module extends UZModule implements IRfidCallBack {


    /**
     * Request code for the search activity; onActivityResult ignores results carrying any other
     * code.
     */
    public static int request = 100034;
    private UZModuleContext searchCallback;

    public RT250BT4Module(UZWebView webView) {
        super(webView);
        // Registration is skipped when no API exists yet; it is then done in onActivityResult
        // after a successful search.
        RfidApi rfidApi = RTUtil.getInstance().getApi();
        if (rfidApi != null) {
            rfidApi.setCallBack(this);
        }
    }

    /**
     * No reply is sent here; onActivityResult answers through searchCallback. A second call before
     * the result overwrites the stored context, so only the latest caller hears back.
     */
    public void jsmethod_searchDevice(UZModuleContext moduleContext) {
        this.searchCallback = moduleContext;
        Intent intent = new Intent(context(), MainActivity.class);
        startActivityForResult(intent, request);
    }

    public void jsmethod_disconnectDevice(UZModuleContext moduleContext) {
        if (RTUtil.getInstance().getApi() != null) {
            RTUtil.getInstance().getApi().DisconnectReader();
        }
        // Replies code 0 even when no API existed and nothing was disconnected.
        sendMsg(0, "disconnect", moduleContext);
    }

    /**
     * A connected reader answers code 0 with the current device's name; otherwise code 1 with no
     * name.
     */
    public void jsmethod_requestConnectStatus(UZModuleContext moduleContext) {
        if (RTUtil.getInstance().isConnect()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("name", RTUtil.getInstance().getCurrentDevice().getName());
                moduleContext.success(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 1);
                moduleContext.success(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == request) {
            // A result code of 0 counts as a completed search and replies 0; any other code
            // replies 1.
            if (resultCode == 0) {
                RfidApi rfidApi = RTUtil.getInstance().getApi();
                if (rfidApi != null) {
                    // Registering again here sends later reader events to this module even when
                    // the API did not exist at construction.
                    rfidApi.setCallBack(this);
                }
                if (searchCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 0);
                        searchCallback.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (searchCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 1);
                        searchCallback.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private UZModuleContext readCallback;

    public void jsmethod_readData(UZModuleContext moduleContext) {
        // The context is stored before the connection check, so it keeps receiving every later tag
        // event, not just the result of this scan.
        readCallback = moduleContext;
        if (RTUtil.getInstance().isConnect()) {
            RTUtil.getInstance().getApi().ScanTag((byte) 0x0f);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 1);
                jsonObject.put("msg", "device disconnected");
                readCallback.success(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void PrintLog(String s) {

    }

    @Override
    public void onScanDevice(BleDevice bleDevice) {

    }

    @Override
    public void onStartConnect() {

    }

    @Override
    public void onConnectSuccess(boolean isSuccess) {

    }

    @Override
    public void onConnectFail(String error) {

    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected) {
        // Clearing the shared flag makes requestConnectStatus report code 1 and readData refuse to
        // scan, whichever side ended the link.
        RTUtil.getInstance().setConnect(false);
    }

    @Override
    public void onScanFinished(List<BleDevice> list) {

    }

    @Override
    public void onQueryBatteryResult(float percentage) {

    }

    @Override
    public void onScanTagResult(TagInfo tagInfo) {

        // A null tag produces no reply, and a tag arriving before any readData call is dropped
        // because readCallback is still null.
        if (tagInfo != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", tagInfo.getId());
                jsonObject.put("tagType", tagInfo.getTagType());
                jsonObject.put("code", 0);
                if (readCallback != null) {
                    readCallback.success(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActiveReport(TagInfo tagInfo) {

        // Builds the same reply as onScanTagResult, so the script cannot tell a reader-initiated
        // report from a requested scan.
        Log.i("onActiveReport", String.valueOf(tagInfo));
        if (tagInfo != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", tagInfo.getId());
                jsonObject.put("tagType", tagInfo.getTagType());
                jsonObject.put("code", 0);
                if (readCallback != null) {
                    readCallback.success(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared reply helper; a JSONException is printed and the caller then gets no reply.
     */
    private void sendMsg(int code, String msg, UZModuleContext moduleContext) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            moduleContext.success(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

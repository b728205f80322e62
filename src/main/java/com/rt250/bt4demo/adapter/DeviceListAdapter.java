/*
 * Feeds a ListView one row per BleDevice in the list it was given, showing each device's name and
 * MAC, and turns a tap on a row into a connectDevice call on whichever listener is set when the
 * tap happens. The adapter reads the caller's list directly, so the caller owns that list and must
 * notify the adapter after changing it.
 */
package com.rt250.bt4demo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.rt250.bt4demo.R;

import java.util.List;

/**
 * Lists the readers found, by name and MAC. Tapping a row hands its reader to the listener.
 */
public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so the caller's later changes show here after
     * notifyDataSetChanged.
     */
    private List<BleDevice> deviceList;
    /**
     * May stay null, and taps are then ignored.
     */
    private ConnectDeviceListener connectDeviceListener;

    public DeviceListAdapter(Context context, List<BleDevice> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    public void setConnectDeviceListener(ConnectDeviceListener connectDeviceListener) {
        this.connectDeviceListener = connectDeviceListener;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a row, not a device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so only a fresh row is inflated, and every field below is set again
        // on each bind so that a reused row never keeps its old device.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        final BleDevice device = deviceList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.tv_mac)).setText(device.getMac());
        // A new listener is set on each bind and captures this position's device, so a tap reaches
        // the device now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one set after the rows were drawn still
                // gets the taps.
                if (connectDeviceListener != null) {
                    connectDeviceListener.connectDevice(device);
                }
            }
        });
        return convertView;
    }

    public interface ConnectDeviceListener {
        void connectDevice(BleDevice device);
    }
}

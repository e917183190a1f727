/*
 * Lets the user pick a stored BLE device from a list in a popup anchored to the bottom of the
 * screen, and makes that device the default. The constructor inflates the layout, binds a
 * BaseAdapter to the deviceList field and loads the list from the DAO, so show only has to display
 * it. notiChange can reload the list at any time, and the adapter picks the new list up because it
 * reads the field on every call. Tapping a row stores the device in MyApp, saves its id to
 * preferences, sends a broadcast and closes the popup. Tapping Cancel or the area above the dialog
 * box closes it without a choice.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.service.BroadCast;

import java.util.ArrayList;
import java.util.List;

public class PopupWindow_SelectDevice {
    private PopupWindow pop;
    private Ble_DeviceDAO bleDeviceDAO;
    private List<BleDevice> deviceList;
    private View selectDialog;
    private ListView lvDeviceList;
    private DeivceListAdapter deviceListAdapter;
    private LinearLayout llCancel;
    private OnClickListener btnOnClickListener;
    private Context mContext;
    private View parent;

    public PopupWindow_SelectDevice(View parent) {
        // This reads pop only when clicked, after the constructor has assigned it further down.
        this.btnOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.llCancel){
                    pop.dismiss();
                }
            }
        };
        this.parent = parent;
        mContext = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        bleDeviceDAO= DAOFactory.getBleDeviceDAOInstance();
        // The empty list gives the adapter something to count until notiChange loads the stored
        // devices.
        deviceList= new ArrayList<BleDevice>();
        selectDialog = inflater.inflate(R.layout.dialog_select_device, null);
        lvDeviceList=(ListView)selectDialog.findViewById(R.id.lvDeivceList);
        llCancel=(LinearLayout)selectDialog.findViewById(R.id.llCancel);
        llCancel.setOnClickListener(btnOnClickListener);
        deviceListAdapter=new DeivceListAdapter();
        lvDeviceList.setAdapter(deviceListAdapter);
        pop = new PopupWindow();
        pop.setContentView(selectDialog);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full screen height means touches above the dialog box land on selectDialog, where the
        // touch listener can close the popup.
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.ImgPopupAnimation);
        selectDialog.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above llDeviceDialog's top edge closes the popup. Touches that child
                // views such as list rows consume never reach this listener.
                int height = selectDialog.findViewById(R.id.llDeviceDialog).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        pop.dismiss();
                    }
                }
                return true;
            }
        });

        notiChange();
    }

    public void show(){
        // parent only supplies the window to show in; the popup sits at its bottom centre with no
        // offset.
        pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void notiChange() {
        // Replaces the list object rather than filling it, which works because the adapter reads
        // deviceList on every call.
        deviceList=bleDeviceDAO.queryAll(mContext);
        deviceListAdapter.notifyDataSetChanged();
    }
    private class DeivceListAdapter extends BaseAdapter {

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
            // The stored device id serves as the row id, so ids follow devices rather than
            // positions.
            return deviceList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder kept in the row's tag saves repeating findViewById when the ListView
            // hands back a recycled row.
            DeivceItem deviceItem=null;
            View view=convertView;
            if(convertView==null){
                deviceItem=new DeivceItem();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_device_list, null);
                deviceItem.setTvDeviceName((TextView)view.findViewById(R.id.tvDeviceName));
                deviceItem.setLlDeivceItem((LinearLayout)view.findViewById(R.id.llDeivceItem));
                view.setTag(deviceItem);
            }else {
                deviceItem=(DeivceItem)convertView.getTag();
            }
            deviceItem.getTvDeviceName().setText(deviceList.get(position).getDeviceName());
            // A new listener on each bind captures the device now at this position, so a recycled
            // row never acts for the device it showed before.
            deviceItem.getLlDeivceItem().setOnClickListener(new BtnDeviceClickListener(deviceList.get(position)));
            return view;
        }

        private class DeivceItem{
            private TextView tvDeviceName;
            private LinearLayout llDeivceItem;

            public TextView getTvDeviceName() {
                return tvDeviceName;
            }

            public void setTvDeviceName(TextView tvDeviceName) {
                this.tvDeviceName = tvDeviceName;
            }

            public LinearLayout getLlDeivceItem() {
                return llDeivceItem;
            }

            public void setLlDeivceItem(LinearLayout llDeivceItem) {
                this.llDeivceItem = llDeivceItem;
            }
        }
        private class BtnDeviceClickListener implements OnClickListener {
            private BleDevice chooseDevice;
            public BtnDeviceClickListener(BleDevice chooseDevice) {
                this.chooseDevice=chooseDevice;
            }
            @Override
            public void onClick(View v) {
                MyApp.setmDevice(chooseDevice);

                // commit writes to the "sp" preferences file synchronously, so the saved
                // DefaultDeviceid is on disk before the broadcast goes out.
                SharedPreferences prefs=mContext.getSharedPreferences("sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=prefs.edit();
                editor.putInt("DefaultDeviceid", chooseDevice.getId());
                editor.commit();
                BroadCast.Update(mContext,"com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI" );
                // The popup closes only after the choice has been stored and announced.
                pop.dismiss();
            }

        }

    }
}

/*
 * Supplies rows to an AdapterView from a list of network entries, each a map with the keys
 * wifiNameOri, wifiName and wifiMac. getView recycles row views through a WifiItem holder stored
 * as the view's tag. It picks a device image from substrings of wifiNameOri, then shows wifiName
 * and wifiMac in the shared typeface from TypeFaceModel.
 */
package com.ralrenex.www.mt45f.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrenex.www.mt45f.R;

import java.util.List;
import java.util.Map;

public class WifiAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;

    /**
     * The list is kept by reference, so caller changes to it show up at the next getView.
     */
    public WifiAdapter(Context context , List<Map<String,Object>> data){
        this.context=context;
        this.data=data;
        this.layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with an entry when the list changes.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiItem wifiItem = null;//item的緩存
        // Only a new row is inflated and its views looked up; a recycled row takes its holder from
        // the tag.
        if (convertView == null)
        {
            wifiItem =new WifiItem();
            convertView = layoutInflater.inflate(R.layout.list_item, null);
            wifiItem.image=convertView.findViewById(R.id.image);
            wifiItem.wifiName=convertView.findViewById(R.id.SSIDText);
            wifiItem.wifiMac=convertView.findViewById(R.id.BSSIDText);
            convertView.setTag(wifiItem);
        } else {
            wifiItem = (WifiItem) convertView.getTag();
        }
        // The unedited name goes into the view first only so the model checks can read it; the
        // display name set further down overwrites it.
        wifiItem.wifiName.setText((String)data.get(position).get("wifiNameOri"));
        // Each model code has one image for its COMBI variant and another otherwise; names
        // matching neither code get the generic image.
        if(wifiItem.wifiName.getText().toString().contains("MT60J"))
        {
            if(wifiItem.wifiName.getText().toString().contains("MT60J-COMBI")) wifiItem.image.setImageResource(R.drawable.engelmt60jblack);
            else  wifiItem.image.setImageResource(R.drawable.engelmt60jred);
        }
        else if(wifiItem.wifiName.getText().toString().contains("MT45J"))
        {
            if(wifiItem.wifiName.getText().toString().contains("MT45J-COMBI")) wifiItem.image.setImageResource(R.drawable.engelmt45jblack);
            else  wifiItem.image.setImageResource(R.drawable.engelmt45jred);
        }
        else  wifiItem.image.setImageResource(R.drawable.engeldevice);
        wifiItem.wifiName.setText((String) data.get(position).get("wifiName"));
        wifiItem.wifiMac.setText((String)data.get(position).get("wifiMac"));
        wifiItem.wifiName.setTypeface(TypeFaceModel.getsInstance().getM_typeFace());
        return convertView;
    }
    /**
     * A null list is ignored, and the view is not notified here, so new data shows only after a
     * notify or a redraw.
     */
    public void update(List<Map<String, Object>> data) {
        if (data == null)
            return;
        this.data = data;
    }

        /**
         * Holds a row's three child views so a recycled row skips findViewById.
         */
        public final class WifiItem {
            public ImageView image;     //设备型号图片
            public TextView wifiName;   //wifi名称
            public TextView wifiMac;    //wifi物理位址

        }

}

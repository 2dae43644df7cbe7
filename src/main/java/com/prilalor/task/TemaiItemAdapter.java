/*
 * Builds item list rows from string-keyed maps: ID, name, unit price, SALECOUNT, distance, area
 * and a picture from PIC. getView inflates temailist_item only for new rows and keeps the child
 * views in a ViewHolder tag. On every call it rebinds all of those views from the map at the
 * position. The picture goes through a new AsyncImageLoader: a drawable returned at once is shown,
 * otherwise a large placeholder stays until the callback sets one. SetSource only swaps the list
 * reference.
 */
package com.prilalor.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TemaiItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;// 轉換View
    /**
     * A null value makes getCount return 0, but getItem and getView index it without a check.
     */
    private ArrayList<HashMap<String, Object>> list; // ArrayList集合
    private Context context;

    private AsyncImageLoader asy;// 非同步讀取圖片

    /*
     * 回調,圖片讀取完成後更新圖片
     */
    interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, ImageView imageView,
                                String imageUrl);
    }

    // 構造方法
    public TemaiItemAdapter(Context context,
                            ArrayList<HashMap<String, Object>> mlist) {
        this.mInflater = LayoutInflater.from(context);
        this.list = mlist;
        this.context = context;
    }

    public void SetSource(ArrayList<HashMap<String, Object>> mlist) {
        list = mlist;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;// 如果list不為空則取得筆數
    }

    @Override
    public Object getItem(int position) {
        // Returns the row map; a position outside the list throws IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            /* 取得xml物件轉成view物件 */
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.temailist_item, null);

            // 宣告及取得Item的UI組件
            holder.txtId = (TextView) convertView.findViewById(R.id.txtTemaiId);
            holder.txtName = (TextView) convertView
                    .findViewById(R.id.txtTemaiName);
            holder.txtUnitprice = (TextView) convertView
                    .findViewById(R.id.txtTemaiUNITPRICE);
            holder.txtSALECOUNT = (TextView) convertView
                    .findViewById(R.id.txtTemaiSALECOUNT);
            holder.txtAREA = (TextView) convertView
                    .findViewById(R.id.txtTemaiAREA); // 區域
            holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
            holder.txtFAR = (TextView) convertView.findViewById(R.id.txtTemaiFAR); // 距離
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 取得目前Position使用的HashMap物件
        HashMap<String, Object> map = list.get(position);

        // 將Item的UI組件設定內容

        holder.txtId.setText(map.get("ID").toString());
        // ID, NAME, UNITPRICE, SALECOUNT, FAR, AREA and PIC must all map to non-null values, since
        // each is read with toString().
        holder.txtName.setText(map.get("NAME").toString());
        holder.txtUnitprice.setText(map.get("UNITPRICE").toString());
        holder.txtSALECOUNT.setText(map.get("SALECOUNT").toString());
        holder.txtFAR.setText(map.get("FAR").toString()); // 距離
        holder.txtAREA.setText(map.get("AREA").toString());// 區域

        // 非同步讀取圖片丟進ImageView
        holder.imgPic.setDrawingCacheEnabled(true);

        // A fresh loader is created for each bound row, and the field keeps only the latest one.
        asy = new AsyncImageLoader();

        // No try block surrounds this call, so any exception from the loader leaves getView and
        // reaches its caller.
        Drawable cachedImage = asy.loadTemaiDrawable(
                map.get("PIC").toString(), holder.imgPic,
                new ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable,
                                            ImageView imageView, String imageUrl) {
                        imageView.setImageDrawable(imageDrawable);
                    }
                });

        // A null return means no drawable yet, so the placeholder appears. The callback, if
        // invoked, later sets the picture on the same ImageView.
        if (cachedImage == null) {
            holder.imgPic.setImageResource(R.drawable.default_image_big); // 如果沒有圖片設置預設圖片
        } else {

            holder.imgPic.setImageDrawable(cachedImage);
        }

        return convertView;
    }

    /**
     * Holds the child views of one temailist_item row, looked up once at inflation and kept as the
     * row's tag.
     */
    static class ViewHolder {

        public TextView txtId; // id
        public TextView txtName; // 名稱
        public TextView txtUnitprice; // 單價
        public TextView txtFAR; // 距離
        public TextView txtAREA; // 區域
        public TextView txtSALECOUNT; // 已搶

        public ImageView imgPic;
    }
}

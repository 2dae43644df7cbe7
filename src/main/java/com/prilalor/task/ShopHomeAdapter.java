/*
 * Fills grid cells for shops: each cell shows the SHOPID and AVERAGE values and a logo loaded from
 * LOGO. getView inflates grid_item_shop only when no view is recycled. It looks the child views up
 * again on every call and stores them in the mImage, mName and txtContext fields. Those fields
 * therefore point at the most recently bound cell, and a null list yields zero items.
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
import java.util.Map;

public class ShopHomeAdapter extends BaseAdapter {

    // 必須參數
    private AsyncImageLoader asy;// 非同步讀取圖片
    // ArrayList集合
    private ArrayList<HashMap<String, Object>> lstData;
    // 宣告變數
    private Context context;

    interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, ImageView imageView,
                                String imageUrl);
    }

    // 構造方法
    public ShopHomeAdapter(Context mContext, ArrayList<HashMap<String, Object>> list) {
        this.context = mContext;
        this.lstData = list;
    }

    // 自定義UI組件
    private ImageView mImage;
    private TextView mName;
    private TextView txtContext;

    public int getCount() {
        return lstData != null ? this.lstData.size() : 0;

    }

    public Object getItem(int position) {
        // Returns the row map for the position, or null when no list is set.
        return lstData != null ? this.lstData.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // 取得grid_item_shop.xml的佈局檔
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.grid_item_shop, null);
        }

        // 將元件設定值（重用的View也要重新取得其元件）
        mImage = (ImageView) convertView.findViewById(R.id.image_item);
        // Each map needs non-null SHOPID, AVERAGE and LOGO values, because toString() on a missing
        // entry throws NullPointerException.
        mName = (TextView) convertView.findViewById(R.id.txtValue);
        txtContext = (TextView) convertView
                .findViewById(R.id.txt_grid_context);

        // 取得目前Position使用的HashMap物件
        Map<String, Object> map = lstData.get(position);
        // 將元件設定內容值
        mName.setText(map.get("SHOPID").toString());// 商家ID
        txtContext.setText(map.get("AVERAGE").toString());// 均價
        txtContext.setPadding(0, 0, 0, 16);// 設定文字離邊界距離

        // 非同步讀取圖片丟進ImageView
        mImage.setDrawingCacheEnabled(true);
        // A new loader object is created for every cell bound, and the field keeps only the latest
        // one.
        asy = new AsyncImageLoader();
        try {
            Drawable cachedImage = asy.loadShopHomeDrawable(map.get("LOGO")
                    .toString(), mImage, new ImageCallback() {
                public void imageLoaded(Drawable imageDrawable,
                                        ImageView imageView, String imageUrl) {
                    imageView.setImageDrawable(imageDrawable);
                }

            });

            // A null return shows the small placeholder until the callback, if invoked, sets the
            // loaded drawable on mImage. Exceptions from the loader are caught and ignored, so a
            // recycled cell keeps whatever image it showed before.
            if (cachedImage == null) {
                mImage.setImageResource(R.drawable.default_image_small);
            } else {
                mImage.setImageDrawable(cachedImage);
            }
        } catch (Exception ex) {

        }

        return convertView;

    }
}

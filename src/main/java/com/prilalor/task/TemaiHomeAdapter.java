/*
 * Fills grid cells from string-keyed maps using the grid_item_shop layout. Each cell shows the ID
 * and UNITPRICE values and a picture loaded from PIC. getView inflates only when no view is
 * recycled and looks the child views up again on every call. It keeps them in the mImage, mName
 * and txtContext fields, which refer to the last bound cell. A null list gives a count of zero and
 * makes getItem return null.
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

public class TemaiHomeAdapter extends BaseAdapter {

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
    public TemaiHomeAdapter(Context mContext,
                            ArrayList<HashMap<String, Object>> list) {
        this.context = mContext;
        this.lstData = list;
    }

    // 自定義UI組件
    private ImageView mImage;
    private TextView mName;
    private TextView txtContext;

    /**
     * SIZE is not referenced anywhere.
     */
    public static final int SIZE = 6;

    public int getCount() {
        return lstData != null ? this.lstData.size() : 0;

    }

    public Object getItem(int position) {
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
        mName = (TextView) convertView.findViewById(R.id.txtValue);
        txtContext = (TextView) convertView
                .findViewById(R.id.txt_grid_context);

        // 取得目前Position使用的HashMap物件
        Map<String, Object> map = lstData.get(position);


        // 將元件設定內容值
        mName.setText(map.get("ID").toString());// ID
        // ID, UNITPRICE and PIC must be present with non-null values, since toString() on a
        // missing entry throws NullPointerException.
        txtContext.setText(map.get("UNITPRICE").toString());// 單價設置
        // The bottom padding of 16 is in pixels, as setPadding takes raw pixels, and it is set
        // again on every bind.
        txtContext.setPadding(0, 0, 0, 16);// 設定文字離邊界距離

        // 非同步讀取圖片丟進ImageView
        mImage.setDrawingCacheEnabled(true);

        // A new loader is created for each cell bound.
        asy = new AsyncImageLoader();

        try {
            Drawable cachedImage = asy.loadTemaiHomeDrawable(map.get("PIC")
                    .toString(), mImage, new ImageCallback() {
                public void imageLoaded(Drawable imageDrawable,
                                        ImageView imageView, String imageUrl) {
                    imageView.setImageDrawable(imageDrawable);
                }

            });

            // A null return shows the small placeholder until the callback, if invoked, puts the
            // loaded drawable into mImage. Exceptions from the loader are caught and ignored, so a
            // reused cell keeps its previous image.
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

/*
 * Builds shop list rows from string-keyed maps. Each row shows ID, name, HPL, average, area, a
 * shortened CLASS label, distance, a logo and a badge controlled by KEYWORDS. getView inflates
 * shop_item only for new rows and caches their child views in a ViewHolder tag. Every call rebinds
 * all fields from the map at the position, so reused rows never keep stale text. The badge bitmap
 * comes from SystemClass.getBitmap during binding, the logo goes through a new AsyncImageLoader,
 * and SetSource replaces the list reference without notifying observers.
 */
package com.prilalor.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.activity.R;
import com.prilalor.entity.SystemClass;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;// 轉換View
    /**
     * May be null, in which case getCount reports 0, but getItem and getView index it directly.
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
    public ShopItemAdapter(Context context,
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
            convertView = mInflater.inflate(R.layout.shop_item, null);

            // 宣告及取得Item的UI組件
            holder.txtShopId = (TextView) convertView
                    .findViewById(R.id.txtShopId);
            holder.txtShopName = (TextView) convertView
                    .findViewById(R.id.txtShopName);
            holder.txtShopHPL = (TextView) convertView
                    .findViewById(R.id.txtShopHPL);
            holder.txtShopAREA = (TextView) convertView
                    .findViewById(R.id.txtShopAREA); // 區域
            holder.txtShopCLASS = (TextView) convertView
                    .findViewById(R.id.txtCLASS); // 類別
            holder.txtShopFAR = (TextView) convertView
                    .findViewById(R.id.txtFAR); // 距離
            holder.txtShopAVERAGE = (TextView) convertView
                    .findViewById(R.id.txtAVERAGE);
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
            holder.imgTemai = (ImageView) convertView
                    .findViewById(R.id.imgTemai);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 取得目前Position使用的HashMap物件
        HashMap<String, Object> map = list.get(position);

        // 將Item的UI組件設定內容

        holder.txtShopId.setText(map.get("SHOPID").toString());
        // SHOPID, SHOPNAME, HPL, AVERAGE, AREA, CLASS, FAR, KEYWORDS and LOGO must all map to
        // non-null values, since each is read with toString().
        holder.txtShopName.setText(map.get("SHOPNAME").toString());
        holder.txtShopHPL.setText(map.get("HPL").toString());
        holder.txtShopAVERAGE.setText(map.get("AVERAGE").toString()); //均價
        holder.txtShopAREA.setText(map.get("AREA").toString());// 區域

        /************** 判斷類別名稱長度，不到5個字全部顯示超過5個就截斷顯示 ********************/
        String className = map.get("CLASS").toString();
        // Longer names keep their first five characters plus "...", so "ABCDEFG" becomes
        // "ABCDE...", while "ABCDE" stays unchanged. The length is counted in UTF-16 units.
        if (className.length() > 5)
            className = className.substring(0, 5) + "...";

        holder.txtShopCLASS.setText(className); // 類別
        holder.txtShopFAR.setText(map.get("FAR").toString()); // 距離

        // 判斷是否是特賣商家,特賣標籤適用
        String keywords = map.get("KEYWORDS").toString();
        // Empty keywords skip the search and hide the badge. Every path sets imgTemai's
        // visibility, because a recycled row may still show the badge from its previous item.
        if (!keywords.equals("")) {
            // The search runs on the trimmed text, and any index from 0 up counts as a match.
            // indexOf never returns below -1, so the else-if below covers every other case.
            int number = keywords.trim().indexOf("特卖");
            if (number > -1) {
                // 存在
                Bitmap bitmap = SystemClass.getBitmap("http://www.shopapp.example/image/biaozi_003.gif");

                // The bitmap is obtained by a direct call during binding, once per matching row,
                // and nothing is kept between rows.
                holder.imgTemai.setImageBitmap(bitmap);
                holder.imgTemai.setVisibility(View.VISIBLE);
            } else if (number == -1) {
                // 不存在
                holder.imgTemai.setVisibility(View.GONE);
            }

        } else {
            holder.imgTemai.setVisibility(View.GONE);
        }

        // 非同步讀取圖片丟進ImageView
        holder.imgLogo.setDrawingCacheEnabled(true);

        // A new loader is created per bound row, and the field holds only the latest one.
        asy = new AsyncImageLoader();

        try {
            Drawable cachedImage = asy.loadShopDrawable(
                    map.get("LOGO").toString(), holder.imgLogo,
                    new ImageCallback() {

                        @Override
                        public void imageLoaded(Drawable imageDrawable,
                                                ImageView imageView, String imageUrl) {
                            imageView.setImageDrawable(imageDrawable);
                        }
                    });

            // A null return shows the large placeholder until the callback, if invoked, sets the
            // logo on imgLogo. Exceptions from the loader are swallowed, so imgLogo keeps whatever
            // it showed before.
            if (cachedImage == null) {
                holder.imgLogo.setImageResource(R.drawable.default_image_big); // 如果沒有圖片設置預設圖片
            } else {

                holder.imgLogo.setImageDrawable(cachedImage);
            }
        } catch (Exception ex) {

        }
        return convertView;
    }

    /**
     * Holds the child views of one shop_item row, looked up once at inflation and reused through
     * the row's tag.
     */
    static class ViewHolder {

        public TextView txtShopId; // ID
        public TextView txtShopName; // 商家名稱
        public TextView txtShopHPL; // 好評度
        public TextView txtShopFAR; // 距離
        public TextView txtShopCLASS; // 類別
        public TextView txtShopAREA; // 區域
        public TextView txtShopAVERAGE; // 均價

        public ImageView imgLogo;
        public ImageView imgTemai;
    }
}

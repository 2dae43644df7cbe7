/*
 * Binds a list of string-keyed maps to post rows: title, time, summary, ID, picture URL text, a
 * picture and three counters. getView inflates circle_item only for new rows and keeps the child
 * views in a ViewHolder tag. On every call it refills those views from the map at the position.
 * Counters equal to "0" are hidden. The picture goes through the loader's shared instance, and
 * SetSource only replaces the list reference without calling notifyDataSetChanged.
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

public class CircleAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Must be non-null, because getCount and getView read it without a check. Each map needs
	 * non-null TOPIC, POSTED, MINCONTENT, TOPICTURE, READS, FORWARD, RESPONSENUM and ID values,
	 * since each is read with toString().
	 */
	private ArrayList<HashMap<String, Object>> list;
	private Context context;

	public CircleAdapter(Context context,
			ArrayList<HashMap<String, Object>> mlist) {
		this.mInflater = LayoutInflater.from(context);
		list = mlist;
		this.context = context;
	}

	public void SetSource(ArrayList<HashMap<String, Object>> mlist) {
		list = mlist;
	}
	
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself rather than the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder lookups run only when no recycled row is passed in, so reused rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();

			/* 取得xml物件轉成view物件 */
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.circle_item, null);

			holder.txtCircleTitle = (TextView) convertView
					.findViewById(R.id.txtCircleTitle);
			holder.txtCircleTime = (TextView) convertView
					.findViewById(R.id.txtCircleTime);
			holder.txtCircleContent = (TextView) convertView
					.findViewById(R.id.txtCircleContent);
			holder.txtID = (TextView) convertView.findViewById(R.id.txtID);

			holder.imgCircle = (ImageView) convertView
					.findViewById(R.id.imgCircle);

			holder.txtBrowse = (TextView) convertView
					.findViewById(R.id.txtBrowse);
			holder.txtShare = (TextView) convertView.findViewById(R.id.txtShare);
			holder.txtComment = (TextView) convertView
					.findViewById(R.id.txtComment);
			holder.txtImgUrl = (TextView) convertView
					.findViewById(R.id.txtImgUrl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/* 取得MAP組件、設定資料 */
		HashMap<String, Object> map = list.get(position);
		String TOPIC = map.get("TOPIC").toString();
		String POSTED = map.get("POSTED").toString();
		String MINCONTENT = map.get("MINCONTENT").toString();
		String TOPICTURE = map.get("TOPICTURE").toString();
		String READS = map.get("READS").toString();
		String FORWARD=map.get("FORWARD").toString();
		String RESPONSENUM=map.get("RESPONSENUM").toString();
		
		holder.txtCircleTitle.setText(TOPIC);
		holder.txtCircleTime.setText(POSTED);
		holder.txtCircleContent.setText(MINCONTENT);
		holder.txtID.setText(map.get("ID").toString());
		
		// This is a string comparison, so only exactly "0" hides the label; READS "12" shows
		// "浏览：12". Both branches set visibility because a recycled row may still carry the
		// previous item's state.
		if (READS.equals("0")) {
			holder.txtBrowse.setVisibility(View.GONE);
		} else {
			holder.txtBrowse.setVisibility(View.VISIBLE);
			holder.txtBrowse.setText("浏览：" + READS);
		}
		
		if (FORWARD.equals("0")) {
			holder.txtShare.setVisibility(View.GONE);
		} else {
			holder.txtShare.setVisibility(View.VISIBLE);
			holder.txtShare.setText("分享："+FORWARD);
		}
		
		if (RESPONSENUM.equals("0")) {
			holder.txtComment.setVisibility(View.GONE);
		} else {
			holder.txtComment.setVisibility(View.VISIBLE);
			holder.txtComment.setText("评论：" + RESPONSENUM);
		}
		
		holder.txtImgUrl.setText(TOPICTURE);
		
		// 非同步讀取圖片丟進ImageView
		holder.imgCircle.setDrawingCacheEnabled(true);

		AsyncImageLoader asy;

		try {
			asy = AsyncImageLoader.GetInstance();
			Drawable cachedImage = asy.loadCircleDrawable(TOPICTURE,
					holder.imgCircle, new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});

			// A null return leaves the placeholder until the callback, if invoked, sets the
			// drawable on the same ImageView. The 300 by 200 limits are applied only on the
			// immediate-drawable path, and exceptions from the loader are discarded.
			if (cachedImage == null) {
				holder.imgCircle.setImageResource(R.drawable.default_image_small);
			} else {
				holder.imgCircle.setMaxWidth(300);
				holder.imgCircle.setMaxHeight(200);
				holder.imgCircle.setImageDrawable(cachedImage);
			}
		} catch (Exception ex) {

		}
		return convertView;
	}

	interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String imageUrl);
	}

	static class ViewHolder {

		public TextView txtCircleTitle;
		public TextView txtCircleTime;
		public TextView txtCircleContent;
		public TextView txtID;
		public TextView txtImgUrl;

		public ImageView imgCircle;
		
		public TextView txtBrowse; // 浏览
		public TextView txtShare;// 分享
		public TextView txtComment; // 评论

	}
}

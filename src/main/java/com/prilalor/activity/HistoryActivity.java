/*
 * Lists the shops stored in the local browsing-history database. onCreate opens ShopHistorySQLite,
 * reads View and Count, broadcasts Count plus one to the tab named by View, turns each cursor row
 * into a map for ShopItemAdapter and closes the database. Tapping a row opens ShopDetailActivity
 * inside the parent tab group; the clear button asks for confirmation, reopens the database,
 * deletes all history and switches to UserInfoActivity. mview decides which group class
 * getParent() is cast to for navigation, dialogs and the back key.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalor.db.ShopHistorySQLite;
import com.prilalor.task.ShopItemAdapter;
import com.prilalor.util.BaseGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends Activity {

	/**
	 * Created on the first BindList and reused afterwards through SetSource.
	 */
	private ShopItemAdapter mitemAdapter;
	
	private ArrayList<HashMap<String, Object>> list; // 浏览历史数据
	private ShopHistorySQLite historySQLite; // 数据表
	private ListView mlv; // ListView 视图
	private TextView txtShopMessage;
	private Button butOperate;
	
	/**
	 * Tab index "0" to "4" from the intent, kept per instance and passed on to every activity this
	 * one opens.
	 */
	private String mview;
	/**
	 * Navigation counter, incremented once in GetParameters and forwarded unchanged to the next
	 * activity.
	 */
	private String mCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);

		ConstructObject(); // 获取布局中对象
		GetParameters(); 
		BindList(); // 绑定列表
		BindListener(); // 绑定监听器
	}

	private void ConstructObject() {
		mlv = (ListView) findViewById(R.id.lvHistory);
		txtShopMessage = (TextView) findViewById(R.id.txtHistoryMsg);
		butOperate = (Button) findViewById(R.id.butOperate);
		
		historySQLite = new ShopHistorySQLite(this);
		// Opened here because BindList reads it next; BindList closes it again.
		historySQLite.open();
	}
	
	private void GetParameters() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.size() > 0) {
			// View and Count are only overwritten when present, so a missing extra leaves the
			// field null.
			if (bundle.getString("View") != null)
				mview = bundle.getString("View");
			if (bundle.getString("Count") != null)
				mCount = bundle.getString("Count");
		}
		// Needs a numeric Count; a missing one leaves mCount null and parseInt throws. Example:
		// "0" becomes "1".
		mCount = String.valueOf(Integer.parseInt(mCount) + 1);
		// Values outside "0" to "4" send no broadcast.
		if (mview.equals("0")) {
			Intent intent = new Intent("hostBack");
			intent.putExtra("hostBack", mCount);
			sendBroadcast(intent);
		} else if (mview.equals("1")) {
			Intent intent = new Intent("districtBack");
			intent.putExtra("districtBack", mCount);
			sendBroadcast(intent);
		} else if (mview.equals("2")) {
			Intent intent = new Intent("temaiBack");
			intent.putExtra("temaiBack", mCount);
			sendBroadcast(intent);
		} else if (mview.equals("3")) {
			Intent intent = new Intent("myOrderBack");
			intent.putExtra("myOrderBack", mCount);
			sendBroadcast(intent);
		} else if (mview.equals("4")) {
			Intent intent = new Intent("customerBack");
			intent.putExtra("customerBack", mCount);
			sendBroadcast(intent);
		}
	}

	private void BindList() {
		Cursor mCursor = historySQLite.GetHistoryByDesc();

		try {
			list = new ArrayList<HashMap<String, Object>>();
			// Throws before the null check below if the cursor is null; the catch takes that, but
			// the close after the try throws again, so the activity fails.
			int number = mCursor.getCount();

			// An empty history shows the message text and hides the list, but the adapter is still
			// set with the empty list.
			if (mCursor != null && number > 0) {
				// Each pass reads the current row before moveToNext, so the cursor must already
				// sit on its first row when returned.
				for (int i = 0; i < number; i++) {

					HashMap<String, Object> map = new HashMap<String, Object>();

					// Packs the whole shop record into a one-element array string with
					// single-quoted values, stored under SHOPID; values go in as read, and CLASS
					// appears twice.
					String strShop = "[{" + "SHOPID:'"
							+ mCursor.getString(mCursor
									.getColumnIndex("SHOPID")) + "',"
							+ "SHOPDISCOUNT:'"
							+ mCursor.getString(mCursor
									.getColumnIndex("SHOPDISCOUNT")) + "',"
							+ "CLASS:'"
							+ mCursor.getString(mCursor.getColumnIndex("CLASS"))
							+ "'," + "OPENSPAN:'"
							+ mCursor.getString(mCursor.getColumnIndex("OPENSPAN"))
							+ "'," + "ADDRESS:'"
							+ mCursor.getString(mCursor.getColumnIndex("ADDRESS"))
							+ "',"
							+ "SHOPNAME:'"
							+ mCursor.getString(mCursor.getColumnIndex("SHOPNAME"))
							+ "'," + "HPL:'"
							+ mCursor.getString(mCursor.getColumnIndex("HPL"))
							+ "'," + "AVERAGE:'"
							+ mCursor.getString(mCursor.getColumnIndex("AVERAGE"))
							+ "'," + "LOGO:'"
							+ mCursor.getString(mCursor.getColumnIndex("LOGO"))
							+ "'," + "USES:'"
							+ mCursor.getString(mCursor.getColumnIndex("USES"))
							+ "'," + "KEYWORDS:'"
							+ mCursor.getString(mCursor.getColumnIndex("KEYWORDS"))
							+ "'," + "TRAFFIC:'"
							+ mCursor.getString(mCursor.getColumnIndex("TRAFFIC"))
							+ "'," + "SQUARE:'"
							+ mCursor.getString(mCursor.getColumnIndex("SQUARE"))
							+ "'," + "AREA:'"
							+ mCursor.getString(mCursor.getColumnIndex("AREA"))
							+ "'," + "CLASS:'"
							+ mCursor.getString(mCursor.getColumnIndex("CLASS"))
							+ "'," + "LONGITUDE:'"
							+ mCursor.getString(mCursor.getColumnIndex("LONGITUDE"))
							+ "'," + "LATITUDE:'"
							+ mCursor.getString(mCursor.getColumnIndex("LATITUDE"))
							+ "'}]";
					map.put("SHOPID", strShop);
					map.put("SHOPNAME",
							mCursor.getString(mCursor.getColumnIndex("SHOPNAME")));
					map.put("HPL",
							mCursor.getString(mCursor.getColumnIndex("HPL")));
					map.put("AVERAGE",
							mCursor.getString(mCursor.getColumnIndex("AVERAGE")));
					map.put("AREA",
							mCursor.getString(mCursor.getColumnIndex("AREA")));
					map.put("CLASS",
							mCursor.getString(mCursor.getColumnIndex("CLASS")));
					// History rows have no distance, so FAR is left empty.
					map.put("FAR", "");
					map.put("LOGO",
							mCursor.getString(mCursor.getColumnIndex("LOGO")));
					map.put("KEYWORDS", mCursor.getString(mCursor.getColumnIndex("KEYWORDS")));

					list.add(map);
					mCursor.moveToNext();
				}
			} else {
				txtShopMessage.setVisibility(View.VISIBLE);
				mlv.setVisibility(View.GONE);
			}
			// A second call replaces the source of the existing adapter instead of building a new
			// one.
			if (mitemAdapter == null) {
				mitemAdapter = new ShopItemAdapter(this, list);
				mlv.setAdapter(mitemAdapter);
			} else {
				// 更新适配器数据
				mitemAdapter.SetSource(list);
				mitemAdapter.notifyDataSetChanged();
			}

		} catch (Exception ex) {

		}
		// Cursor and database are closed after binding; the clear handler reopens the database
		// before deleting.
		mCursor.close();
		historySQLite.close();
	}
	
	private void BindListener() {
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				String strshopId = null;

				// The shop id comes from the row's txtShopId view, not from list, so it is
				// whatever ShopItemAdapter put in that view.
				TextView txtshopId = (TextView) v.findViewById(R.id.txtShopId);
				strshopId = txtshopId.getText().toString();

				Intent intent = new Intent(HistoryActivity.this,
						ShopDetailActivity.class);
				Bundle bundle = new Bundle();

				// The id is sent under the key "Date", along with View and Count so the detail
				// screen keeps the same tab.
				bundle.putString("Date", strshopId);
				bundle.putString("View", mview);
				bundle.putString("Count", mCount);
				
				intent.putExtras(bundle);

				// The group swaps in the detail screen under the id "tab_history" with slide-left
				// animations; an unknown mview does nothing.
				if (mview.equals("0"))
					((MenuGroup) getParent()).switchActivity("tab_history", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				else if (mview.equals("1"))
					((DistrictGroup) getParent()).switchActivity("tab_history", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				else if (mview.equals("2"))
					((TemaiGroup) getParent()).switchActivity("tab_history", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				else if (mview.equals("3"))
					((MyOrderGroup) getParent()).switchActivity("tab_history", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
				else if (mview.equals("4"))
					((AboutGroup) getParent()).switchActivity("tab_history", intent,
							R.drawable.push_left_in, R.drawable.push_left_out);
			}
		});

		// 清空记录
		butOperate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// builder stays null unless mview is "0" to "4", since the dialog is built on the
				// parent group activity.
				AlertDialog.Builder builder = null;
				if (mview.equals("0"))
					builder = new AlertDialog.Builder(
							(MenuGroup) getParent());
				else if (mview.equals("1"))
					builder = new AlertDialog.Builder(
							(DistrictGroup) getParent());
				if (mview.equals("2"))
					builder = new AlertDialog.Builder(
							(TemaiGroup) getParent());
				if (mview.equals("3"))
					builder = new AlertDialog.Builder(
							(MyOrderGroup) getParent());
				if (mview.equals("4"))
					builder = new AlertDialog.Builder(
							(AboutGroup) getParent());
				builder.setTitle("温馨提示").setMessage("确定要清除历史记录吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Reopened because BindList closed it; closed again
										// straight after the delete.
										historySQLite.open();
										historySQLite.DelShopAll();
										historySQLite.close();

										// After clearing, the group shows UserInfoActivity under
										// the id "tab_shopdetail", carrying View and Count along.
										Intent intent = new Intent(HistoryActivity.this,
												UserInfoActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("View", mview);
										bundle.putString("Count", mCount);
										
										intent.putExtras(bundle);

										if (mview.equals("0"))
											((MenuGroup) getParent()).switchActivity(
													"tab_shopdetail", intent,
													R.drawable.push_left_in,
													R.drawable.push_left_out);
										else if (mview.equals("1"))
											((DistrictGroup) getParent())
													.switchActivity(
															"tab_shopdetail",
															intent,
															R.drawable.push_left_in,
															R.drawable.push_left_out);
										else if (mview.equals("2"))
											((TemaiGroup) getParent())
													.switchActivity(
															"tab_shopdetail",
															intent,
															R.drawable.push_left_in,
															R.drawable.push_left_out);
										else if (mview.equals("3"))
											((MyOrderGroup) getParent())
													.switchActivity(
															"tab_shopdetail",
															intent,
															R.drawable.push_left_in,
															R.drawable.push_left_out);
										else if (mview.equals("4"))
											((AboutGroup) getParent())
													.switchActivity(
															"tab_shopdetail",
															intent,
															R.drawable.push_left_in,
															R.drawable.push_left_out);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Only closes the dialog; the history is left as it was.
										dialog.cancel();
									}
								}).show();
			}
		});
	}
	
	/**
	 * Back is forwarded to the parent group chosen by mview; other keys, or an unknown mview, fall
	 * through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mview.equals("0"))
				return ((BaseGroup) getParent()).onKeyDown(keyCode,
						event);
			else if (mview.equals("1"))
				return ((DistrictGroup) getParent()).onKeyDown(keyCode,
						event);
			else if (mview.equals("2"))
				return ((TemaiGroup) getParent()).onKeyDown(keyCode,
						event);
			else if (mview.equals("3"))
				return ((MyOrderGroup) getParent()).onKeyDown(keyCode,
						event);
			else if (mview.equals("4"))
				return ((AboutGroup) getParent()).onKeyDown(keyCode,
						event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

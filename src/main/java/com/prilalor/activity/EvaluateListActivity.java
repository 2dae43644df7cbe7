/*
 * Shows one shop's short reviews in a paged list loaded from a SOAP web service. onCreate finds
 * the views, reads the shop id, tab index and counter from the intent, and broadcasts the counter
 * plus one to the tab picked by "View". It then shows a progress dialog and fetches records 1 to
 * 25 on a background thread. MessageHandler, on the UI thread, either shows the no-info text or
 * builds the rows with BindDuanping. Stopping a scroll on the footer posts loadMoreData through
 * the same handler, which appends the next 25 rows to the shared list. shopId, mview, mCount and
 * data are static, so a later instance sees values left by an earlier one.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalor.entity.SystemClass;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.SystemParamers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EvaluateListActivity extends Activity implements AbsListView.OnScrollListener {

	private ArrayList<HashMap<String, Object>> list; // 定义数据
	private ListView mlv;
	private SimpleAdapter mSimpleAdapter;
	private TextView txtnoInfo;
	/**
	 * Shop whose reviews are requested; sent as strShopid on every page request.
	 */
	private static String shopId;

	private ProgressDialog progressDialog;
	private static String MethodName = "GetDuanPingList";
	/**
	 * Total record count reported by the service in each row's COUNT field; onScroll compares it
	 * with the list length to drop the footer.
	 */
	private int MaxDataNum;
	/**
	 * Raw response of the latest loadMoreData request.
	 */
	private static String data;

	/**
	 * Tab index "0" to "4" from the intent; it picks the broadcast action, the parent group class
	 * used for dialogs and back-key forwarding.
	 */
	private static String mview;
	private static String mCount;

	private Handler handler;
	private View moreView;// 加载更多视图
	private ProgressBar pg;
	/**
	 * Position of the last visible list item, footer included, updated on every onScroll.
	 */
	private int lastVisibleIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluatelist);

		ConstructObject();
		GetParameters();
		GetThread();
	}

	private void ConstructObject() {
		mlv = (ListView) findViewById(R.id.lvEvaluateList); // ListView
		txtnoInfo = (TextView) findViewById(R.id.mytxtNoInfo); // 定义信息

		moreView = getLayoutInflater().inflate(R.layout.shop_bottom, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg); // 获得进度条的显示
		handler = new Handler();
	}

	private void GetParameters() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.size() > 0) {
			shopId = bundle.getString("shopId");
			mview = bundle.getString("View");
			if (bundle.getString("Count") != null)
				mCount = bundle.getString("Count");
		}
		// Needs a numeric Count from this intent or left by an earlier instance; otherwise
		// parseInt throws. Example: "3" becomes "4", which is broadcast.
		mCount = String.valueOf(Integer.parseInt(mCount) + 1);
		// Any View value outside "0" to "4" sends no broadcast.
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

	private void GetThread() {
		GetProgressDialog();

		Looper looper = Looper.myLooper();
		// Replaces the Handler from ConstructObject, so the postDelayed calls in
		// onScrollStateChanged also go through MessageHandler; built on this thread's looper so
		// handleMessage runs on the UI thread.
		handler = new MessageHandler(looper);
		// The network call runs off the UI thread; the result string, "" on failure, is handed
		// back as msg.obj.
		new Thread() {
			public void run() {

				String Data = GetData(1, 25);

				Message msg = Message.obtain();
				msg.obj = Data;

				handler.sendMessage(msg);
			}
		}.start();
	}

	private void GetProgressDialog() {
		if (mview.equals("0")) {
			// Indeterminate, non-cancelable dialog shown on the parent group activity, which hosts
			// this one, and dismissed by MessageHandler.
			progressDialog = ProgressDialog.show(
					(MenuGroup) getParent(), "", "加载数据...",
					true, false);
		} else if (mview.equals("1")) {
			progressDialog = ProgressDialog.show(
					(DistrictGroup) getParent(), "", "加载数据...",
					true, false);
		} else if (mview.equals("2")) {
			progressDialog = ProgressDialog.show(
					(TemaiGroup) getParent(), "", "加载数据...",
					true, false);
		} else if (mview.equals("3")) {
			progressDialog = ProgressDialog.show(
					(MyOrderGroup) getParent(), "", "加载数据...",
					true, false);
		} else if (mview.equals("4")) {
			progressDialog = ProgressDialog.show(
					(AboutGroup) getParent(), "", "加载数据...",
					true, false);
		}
	}

	/**
	 * Asks the service for records iStartRecordIndex to iEndRecordIndex of this shop and returns
	 * the response as a string, or "" if the call throws or returns nothing.
	 */
	private String GetData(int iStartRecordIndex, int iEndRecordIndex) {
		String result = "";
		try {
			SoapObject soapobj = new SoapObject(SystemParamers.NameSpace,
					MethodName);

			soapobj.addProperty("strShopid", shopId);
			soapobj.addProperty("strValued", "");
			soapobj.addProperty("iStartRecordIndex", iStartRecordIndex);
			soapobj.addProperty("iEndRecordIndex", iEndRecordIndex);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = soapobj;
			// Serializes the envelope in the form .NET SOAP services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapobj);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;

			// SOAPAction is the namespace followed by the method name.
			ht.call(SystemParamers.NameSpace + MethodName, envelope);

			if (envelope.getResponse() != null) {

				Object response = envelope.getResponse();
				// An empty result reads as anyType{}, which handleMessage checks for.
				result = response.toString();

			}

		} catch (Exception e) {
		}
		return result;

	}

	/**
	 * Rebuilds list and the adapter from scratch, so calling it again drops rows added by
	 * loadMoreData.
	 */
	private void BindDuanping(String data) {
		try {
			list = new ArrayList<HashMap<String, Object>>();

			JSONArray jSONArray = new JSONArray(data);
			int count = jSONArray.length();

			for (int i = 0; i < count; i++) {
				JSONObject jSONObject = jSONArray.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				Bitmap bp = SystemClass.getBitmap(jSONObject
						.getString("VALUED"));
				map.put("VALUED", bp);
				map.put("GREETING", jSONObject.getString("GREETING"));
				map.put("COMPLETE", jSONObject.getString("COMPLETE"));
				map.put("COMMENTS", jSONObject.getString("COMMENTS"));
				map.put("SHOPREPLY", jSONObject.getString("SHOPREPLY"));
				map.put("REPLY", jSONObject.getString("REPLY"));

				list.add(map);

				// Set from every row, so the last row's COUNT is the one kept.
				MaxDataNum = Integer.parseInt(jSONObject.getString("COUNT"));
			}
			mSimpleAdapter = new SimpleAdapter(this, list,
					R.layout.evaluate_item, new String[] { "VALUED",
							"GREETING", "COMPLETE", "COMMENTS", "SHOPREPLY",
							"REPLY" }, new int[] { R.id.imgVALUED,
							R.id.txtGREETING, R.id.txtCOMPLETE,
							R.id.txtCOMMENTS, R.id.txtSHOPREPLY,
							R.id.txtREPLY });

			// Only a Bitmap going to an ImageView is bound here; returning false for all else lets
			// SimpleAdapter apply its own text binding.
			mSimpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					boolean bl = false;

					if (view instanceof ImageView && data instanceof Bitmap) {
						ImageView iv = (ImageView) view;
						iv.setImageBitmap((Bitmap) data);
						bl = true;
					}

					return bl;
				}

			});

			// A full first page of 25 rows may have more after it: the footer pages them in.
			if (jSONArray.length() >= 25)
				mlv.addFooterView(moreView);
			// The footer is added before setAdapter, which older ListView versions require.
			mlv.setAdapter(mSimpleAdapter);
			mlv.setOnScrollListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 加载下一页数据
	private void loadMoreData() {
		try {
			// Counts data rows only; the footer lives in the ListView's wrapping adapter. Example:
			// 25 rows request records 26 to 50.
			int count = mSimpleAdapter.getCount();
			count += 1;
			data = GetData(count, count + 24);

			JSONArray jSONArray = new JSONArray(data);
			int number = jSONArray.length();

			// Rows go into the list the adapter already holds, so the caller's
			// notifyDataSetChanged shows them; a failed or empty response adds nothing.
			for (int i = 0; i < number; i++) {
				JSONObject jSONObject = jSONArray.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				Bitmap bp = SystemClass.getBitmap(jSONObject
						.getString("VALUED"));
				map.put("VALUED", bp);
				map.put("GREETING", jSONObject.getString("GREETING"));
				map.put("COMPLETE", jSONObject.getString("COMPLETE"));
				map.put("COMMENTS", jSONObject.getString("COMMENTS"));
				map.put("SHOPREPLY", jSONObject.getString("SHOPREPLY"));
				map.put("REPLY", jSONObject.getString("REPLY"));

				list.add(map);
			}
		} catch (Exception ex) {
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount includes the footer, so a total of MaxDataNum + 1 means every record is
		// shown along with the footer.
		if (totalItemCount == (MaxDataNum + 1)) {
			// Example: MaxDataNum 40 and 41 items including the footer removes it and shows the
			// all-loaded toast.
			mlv.removeFooterView(moreView);
			Toast.makeText(this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
		} else if (MaxDataNum <= totalItemCount)
			mlv.removeFooterView(moreView);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// lastVisibleIndex equals the data row count only when the footer, at that position, is
		// the last visible item; e.g. 25 rows put the footer at index 25.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mSimpleAdapter.getCount()) {
			pg.setVisibility(View.VISIBLE);
			// Runs two seconds later on handler's looper, the UI thread, then hides the progress
			// bar and refreshes the list.
			handler.postDelayed(new Runnable() {
				public void run() {

					loadMoreData();
					pg.setVisibility(View.GONE);
					mSimpleAdapter.notifyDataSetChanged();
				}
			}, 2000);
		}

	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper lp) {
			super(lp);
		}

		public void handleMessage(Message msg) {
			String data ;
			data = (String) msg.obj;

			// "" comes from a failed GetData; anyType{} is an empty service response.
			if (data.equals("") || data.equals("anyType{}")) {
				txtnoInfo.setVisibility(View.VISIBLE); // 显示数据为空时的信息
				mlv.setVisibility(View.GONE);
			}else
				BindDuanping(data);
			// Dismissed in both branches so the dialog never outlives the first load.
			progressDialog.dismiss();
		}
	}

	/**
	 * Back is forwarded to the parent group chosen by mview so the group decides the navigation;
	 * other keys, or an unknown mview, use the default handling.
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

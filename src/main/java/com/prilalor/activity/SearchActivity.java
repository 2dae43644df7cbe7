/*
 * Runs a search screen hosted inside a tab group. Typing into the field queries the shop or
 * special-list service on a worker thread and shows the matches, and an empty field shows the
 * saved search history from SQLite. A row click, the search key or the button opens the matching
 * list screen through the parent group. onCreate reads the intent extras (mview, mCount,
 * SearchName) before anything else uses them. Results arrive 25 rows at a time: BindData fills the
 * first page and attaches a spinner footer, onScrollStateChanged fetches more when that footer
 * comes into view, and onScroll removes the footer once MaxDataNum rows are held.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prilalor.db.SearchSQLite;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.ShopService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements OnScrollListener {
	private MultiAutoCompleteTextView mSearch;
	private ListView mlv;
	private Button btnSearch;
	/**
	 * Raw response strings of the most recent loadMoreData page, kept only until that page is
	 * parsed.
	 */
	private String ShopResult, TemaiResult;
	/**
	 * ShopList and TemaiList hold the current search's rows and grow as pages are appended;
	 * SearchList holds the history rows shown while the field is empty.
	 */
	private ArrayList<HashMap<String, Object>> ShopList, TemaiList, SearchList;
	private Handler handler;
	private SimpleAdapter mSimpleAdapter;
	private View moreView;
	/**
	 * mview is the code "0" to "4" that picks the parent group for navigation, broadcasts and the
	 * back key. mCount is the passed count plus one. SearchName, "SHOP" or "TEMAI", picks the
	 * service, the row keys, the target screen and the history category.
	 */
	private String mview, mCount, SearchName;
	/**
	 * MaxDataNum is the total row count the server reports in COUNT. lastVisibleIndex is the last
	 * visible list position recorded by onScroll. mQuery numbers the latest text query so that
	 * stale results can be dropped.
	 */
	private int MaxDataNum, lastVisibleIndex, mQuery;
	private SearchSQLite searchSql;
	/**
	 * True while moreView is not attached to the list as a footer.
	 */
	private Boolean noFooter = true;
	private ProgressBar pg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search);

		// The order matters: GetSearchAll needs mlv from ConstructObject and SearchName from
		// Getparameters, and the listeners read mview and SearchName.
		ConstructObject();
		Getparameters();
		GetSearchAll();
		BindListener();
	}

	private void ConstructObject() {
		mSearch = (MultiAutoCompleteTextView) findViewById(R.id.multSearch);
		mlv = (ListView) findViewById(R.id.lvSearch);
		btnSearch = (Button) findViewById(R.id.butSearch);
		// Inflated with no parent and kept in a field, so the same footer view can be added and
		// removed each time results are rebound.
		moreView = getLayoutInflater().inflate(R.layout.shop_bottom, null);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
	}

	private void Getparameters() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.size() > 0) {
				if (bundle.getString("View") != null)
					mview = bundle.getString("View");
				if (bundle.getString("Count") != null)
					mCount = bundle.getString("Count");
				if (bundle.getString("SearchName") != null)
					SearchName = bundle.getString("SearchName");
				// The incoming count is incremented before use. For example, "2" becomes "3", and
				// that value is broadcast and also passed on to the next screen's bundle.
				mCount = (Integer.parseInt(mCount) + 1) + "";
				// Each mview code broadcasts to its own action, with the extra key equal to the
				// action name. Any other code sends nothing.
				if (mview.equals("0")) {
					Intent intentHostBack = new Intent("hostBack");
					intentHostBack.putExtra("hostBack", mCount);
					sendBroadcast(intentHostBack);
				} else if (mview.equals("1")) {
					Intent intentDistrictBack = new Intent("districtBack");
					intentDistrictBack.putExtra("districtBack", mCount);
					sendBroadcast(intentDistrictBack);
				} else if (mview.equals("2")) {
					Intent intentTemaiBack = new Intent("temaiBack");
					intentTemaiBack.putExtra("temaiBack", mCount);
					sendBroadcast(intentTemaiBack);
				} else if (mview.equals("3")) {
					Intent intentMyOrderBack = new Intent("myOrderBack");
					intentMyOrderBack.putExtra("myOrderBack", mCount);
					sendBroadcast(intentMyOrderBack);
				} else if (mview.equals("4")) {
					Intent intentCustomerBack = new Intent("customerBack");
					intentCustomerBack.putExtra("customerBack", mCount);
					sendBroadcast(intentCustomerBack);
				}

			}
		}
	}

	private void BindListener() {
		// Rows show their text in txtTitle, so tapping a history entry searches for that entry and
		// tapping a result searches for that shop or service name.
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					// History stores the field's current text, not the tapped row's text.
					if (!mSearch.getText().toString().equals(""))
						AddSearch();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					Intent intent = null;
					TextView txtName = (TextView) v.findViewById(R.id.txtTitle);
					Bundle bundle = new Bundle();
					// SHOP opens ShopListActivity with the name under "ShopName" and order "FAR",
					// and TEMAI opens TemaiListActivity with it under "strName". Any other
					// SearchName leaves intent null, so putExtras throws and the empty catch ends
					// the click without navigating.
					if (SearchName.equals("SHOP")) {
						intent = new Intent(SearchActivity.this,
								ShopListActivity.class);
						bundle.putString("ShopName", txtName.getText()
								.toString());
						bundle.putString("View", mview);
						bundle.putString("Count", mCount);
						bundle.putString("OrderBy", "FAR");
					} else if (SearchName.equals("TEMAI")) {
						intent = new Intent(SearchActivity.this,
								TemaiListActivity.class);
						bundle.putString("strName", txtName.getText()
								.toString());
						bundle.putString("View", mview);
						bundle.putString("Count", mCount);
					}

					intent.putExtras(bundle);
					// The parent is cast to the group type matching mview, so this screen must run
					// inside that group. Codes 0 and 1 switch within "tab_shop", and codes 2 to 4
					// within "tab_temai".
					if (mview.equals("0"))
						((MenuGroup) SearchActivity.this.getParent())
								.switchActivity("tab_shop",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
					else if (mview.equals("1"))
						((DistrictGroup) SearchActivity.this.getParent())
								.switchActivity("tab_shop",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
					else if (mview.equals("2"))
						((TemaiGroup) SearchActivity.this.getParent())
								.switchActivity("tab_temai",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
					else if (mview.equals("3"))
						((MyOrderGroup) SearchActivity.this.getParent())
								.switchActivity("tab_temai",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
					else if (mview.equals("4"))
						((AboutGroup) SearchActivity.this.getParent())
								.switchActivity("tab_temai",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
				} catch (Exception e) {
				}
			}

		});

		mSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This fires on every edit, including the one that clears the field. An empty
				// field brings back the history list instead of querying.
				if (!mSearch.getText().toString().equals(""))
					GetThread();
				else
					GetSearchAll();

			}
		});

		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, final int actionId,
					final KeyEvent event) {
				try {
					// A hardware Enter key reports IME_ACTION_UNSPECIFIED, so it searches just
					// like the keyboard's search key.
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
						if (!mSearch.getText().toString().equals(""))
							AddSearch();
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						Intent intent = null;
						Bundle bundle = new Bundle();
						if (SearchName.equals("SHOP")) {
							intent = new Intent(SearchActivity.this,
									ShopListActivity.class);
							bundle.putString("ShopName", mSearch.getText()
									.toString());
							bundle.putString("View", mview);
							bundle.putString("Count", mCount);
							bundle.putString("OrderBy", "FAR");
						} else if (SearchName.equals("TEMAI")) {
							intent = new Intent(SearchActivity.this,
									TemaiListActivity.class);
							bundle.putString("strName", mSearch.getText()
									.toString());
							bundle.putString("View", mview);
							bundle.putString("Count", mCount);
						}

						intent.putExtras(bundle);
						if (mview.equals("0"))
							((MenuGroup) SearchActivity.this.getParent())
									.switchActivity("tab_shop",
											intent, R.drawable.push_left_in,
											R.drawable.push_left_out);
						else if (mview.equals("1"))
							((DistrictGroup) SearchActivity.this.getParent())
									.switchActivity("tab_shop",
											intent, R.drawable.push_left_in,
											R.drawable.push_left_out);
						else if (mview.equals("2"))
							((TemaiGroup) SearchActivity.this.getParent())
									.switchActivity("tab_temai",
											intent, R.drawable.push_left_in,
											R.drawable.push_left_out);
						else if (mview.equals("3"))
							((MyOrderGroup) SearchActivity.this.getParent())
									.switchActivity("tab_temai",
											intent, R.drawable.push_left_in,
											R.drawable.push_left_out);
						else if (mview.equals("4"))
							((AboutGroup) SearchActivity.this.getParent())
									.switchActivity("tab_temai",
											intent, R.drawable.push_left_in,
											R.drawable.push_left_out);
					}
				} catch (Exception e) {
				}
				// Returning false leaves the event unconsumed, so the default editor-action
				// handling still runs.
				return false;
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (!mSearch.getText().toString().equals(""))
						AddSearch();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					Intent intent = null;
					Bundle bundle = new Bundle();
					if (SearchName.equals("SHOP")) {
						intent = new Intent(SearchActivity.this,
								ShopListActivity.class);
						bundle.putString("ShopName", mSearch.getText()
								.toString());
						bundle.putString("View", mview);
						bundle.putString("Count", mCount);
						bundle.putString("OrderBy", "FAR");
					} else if (SearchName.equals("TEMAI")) {
						intent = new Intent(SearchActivity.this,
								TemaiListActivity.class);
						bundle.putString("strName", mSearch.getText()
								.toString());
						bundle.putString("View", mview);
						bundle.putString("Count", mCount);
					}

					intent.putExtras(bundle);
					if (mview.equals("0"))
						((MenuGroup) SearchActivity.this.getParent())
								.switchActivity("tab_shop",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
					else if (mview.equals("1"))
						((DistrictGroup) SearchActivity.this.getParent())
								.switchActivity("tab_shop",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
					else if (mview.equals("2"))
						((TemaiGroup) SearchActivity.this.getParent())
								.switchActivity("tab_temai",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
					else if (mview.equals("3"))
						((MyOrderGroup) SearchActivity.this.getParent())
								.switchActivity("tab_temai",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
					else if (mview.equals("4"))
						((AboutGroup) SearchActivity.this.getParent())
								.switchActivity("tab_temai",
										intent, R.drawable.push_left_in,
										R.drawable.push_left_out);
				} catch (Exception e) {
				}
			}

		});

		// Runs once, 100 ms after the listeners are bound, on the timer's own thread. It makes the
		// field focusable and toggles the soft keyboard, which shows the keyboard when it is
		// hidden.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mSearch.setFocusableInTouchMode(true);
				mSearch.setFocusable(true);
				InputMethodManager inputManager = (InputMethodManager) mSearch
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(
						InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 100);

	}

	/**
	 * Each keystroke starts a new worker thread. The result is posted back through a
	 * MessageHandler bound to the calling thread's looper (the UI thread, since this is called
	 * from the TextWatcher), so BindData touches views only there. The thread keeps that handler,
	 * so the paging code replacing the handler field cannot take its result. Only the latest
	 * query's result (numbered by mQuery) is bound, so a slower earlier one cannot replace it.
	 */
	private void GetThread() {
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper);
		final Handler resultHandler = handler;
		final int query = ++mQuery;
		Thread subThread = new Thread() {
			public void run() {
				// GetData reads the field text on the worker thread, so the query uses whatever
				// the text is when the thread runs, not when it was started.
				String Data = GetData();
				Message message = Message.obtain();
				message.obj = Data;
				message.arg1 = query;
				resultHandler.sendMessage(message);
			}
		};
		subThread.start();
	}

	/**
	 * Runs on the worker thread and blocks on the service call. An empty field, or a SearchName
	 * other than SHOP or TEMAI, returns "" without a request. The first page is always rows 1 to
	 * 25: shops sorted by updatetime and specials by ORDERS, both descending.
	 */
	private String GetData() {
		String strResult = "";
		String strName = mSearch.getText().toString();
		if (!strName.equals("")) {
			if (SearchName.equals("SHOP")) {
				strResult = ShopService.GetShopList(strName, "", "", "", "", "",
						"", "", "", "0", "0", "updatetime", "desc", 1, 25);
			} else if (SearchName.equals("TEMAI")) {
				strResult = ShopService.GetSpecialList("", strName, "", "", "",
						"", "", "", "", "", "0", "0", "ORDERS", "desc", 1, 25);
			}
		}
		return strResult;
	}

	private void BindData(String resultData) {
		try {
			// The text is checked again, because the field may have been cleared while the request
			// was running. In that case the result is dropped and the history list stays.
			if (!mSearch.getText().toString().equals("")) {
				if (SearchName.equals("SHOP")) {
					// An empty string or "anyType{}" is treated as no result and hides the list,
					// leaving the previous rows and MaxDataNum unchanged.
					if (resultData.equals("") || resultData.equals("anyType{}")) {
						mlv.setVisibility(View.GONE);
						return;
					} else
						mlv.setVisibility(View.VISIBLE);
					// A fresh list replaces the old one on each query, so loadMoreData appends
					// only to the current search's rows.
					ShopList = new ArrayList<HashMap<String, Object>>();
					JSONArray list = new JSONArray(resultData);
					int length = list.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = list.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("SHOPNAME", obj.getString("SHOPNAME"));
						map.put("ADDRESS", obj.getString("ADDRESS"));
						ShopList.add(map);
						// This is overwritten on every row, so it ends up holding the last row's
						// COUNT. An empty array leaves the previous total.
						MaxDataNum = Integer.parseInt(obj.getString("COUNT"));
					}
					mSimpleAdapter = new SimpleAdapter(this, ShopList,
							R.layout.item, new String[] { "SHOPNAME", "ADDRESS" },
							new int[] { R.id.txtTitle, R.id.txtContent });
					// noFooter keeps the footer from being attached twice; onScroll sets it again when it
					// removes the footer. It must go on before setAdapter, because the ListView wraps
					// the adapter when it has footers.
					if (noFooter) {
						noFooter = false;
						mlv.addFooterView(moreView);
					}
					mlv.setAdapter(mSimpleAdapter);
					mlv.setOnScrollListener(this);
				} else if (SearchName.equals("TEMAI")) {
					if (resultData.equals("") || resultData.equals("anyType{}")) {
						mlv.setVisibility(View.GONE);
						return;
					} else
						mlv.setVisibility(View.VISIBLE);
					TemaiList = new ArrayList<HashMap<String, Object>>();
					JSONArray list = new JSONArray(resultData);
					int length = list.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = list.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("SERVICENAME", obj.getString("SERVICENAME"));
						map.put("SHOPNAME", obj.getString("SHOPNAME"));
						TemaiList.add(map);
						MaxDataNum = Integer.parseInt(obj.getString("COUNT"));
					}
					mSimpleAdapter = new SimpleAdapter(this, TemaiList,
							R.layout.item, new String[] { "SERVICENAME",
									"SHOPNAME" }, new int[] { R.id.txtTitle,
									R.id.txtContent });
					if (noFooter) {
						noFooter = false;
						mlv.addFooterView(moreView);
					}
					mlv.setAdapter(mSimpleAdapter);
					mlv.setOnScrollListener(this);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the UI thread from the postDelayed runnable. It appends to the same list the adapter
	 * already wraps, so the caller's notifyDataSetChanged shows the new rows. Any parse or network
	 * exception is swallowed, and the list stays as it was.
	 */
	private void loadMoreData() {
		try {
			String strName = mSearch.getText().toString();
			if (!strName.equals("")) {
				if (SearchName.equals("SHOP")) {
					// Paging is 1-based and inclusive. With 25 rows loaded, the next request asks
					// for rows 26 to 50, a page of 25 like the first one in GetData.
					int count = ShopList.size() + 1;
					// The page bounds are built from the rows already loaded, so pages that return
					// short shift the next range. For example, 30 rows gives a request for rows 31
					// to 55.
					ShopResult = ShopService.GetShopList(strName, "", "", "",
							"", "", "", "", "", "0", "0", "updatetime",
							"desc", count, count + 24);
					JSONArray list = new JSONArray(ShopResult);
					int length = list.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = list.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("SHOPNAME", obj.getString("SHOPNAME"));
						map.put("ADDRESS", obj.getString("ADDRESS"));
						ShopList.add(map);
					}
				} else if (SearchName.equals("TEMAI")) {
					int count = TemaiList.size() + 1;
					TemaiResult = ShopService.GetSpecialList("", strName, "",
							"", "", "", "", "", "", "", "0", "0", "ORDERS",
							"desc", count, count + 24);
					JSONArray list = new JSONArray(TemaiResult);
					int length = list.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = list.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("SERVICENAME", obj.getString("SERVICENAME"));
						map.put("SHOPNAME", obj.getString("SHOPNAME"));
						TemaiList.add(map);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with the first visible position 20 and 6 positions visible, this is 25, the
		// footer's position when 25 rows are loaded.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// The footer is dropped once the list holds every row the server reports. totalItemCount
		// includes the footer while it is attached, so with MaxDataNum 40 the count is 41 before
		// removal and 40 after. The second check counts the rows alone, so the footer stays while
		// even one row is still to load.
		if (totalItemCount == MaxDataNum + 1) {
			mlv.removeFooterView(moreView);
			noFooter = true;
		} else if (MaxDataNum <= mSimpleAdapter.getCount()) {
			mlv.removeFooterView(moreView);
			noFooter = true;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// With no headers, the position equal to the adapter's row count exists only while the
			// footer is attached. So more data loads only when the footer is fully reached and
			// scrolling has stopped.
			if (lastVisibleIndex == mSimpleAdapter.getCount()) {
				// The handler here is bound to the main looper. Any thread started by GetThread
				// before this keeps its own reference, so query results still arrive.
				handler = new Handler();
				if (!mSearch.getText().toString().equals("")) {
					pg.setVisibility(View.VISIBLE);
					// This runs on the main looper after a 2000 ms delay, so loadMoreData's
					// network call and notifyDataSetChanged both happen on the UI thread. The
					// spinner stays visible until then.
					handler.postDelayed(new Runnable() {
						public void run() {
							loadMoreData();
							pg.setVisibility(View.GONE);
							mSimpleAdapter.notifyDataSetChanged();
						}
					}, 2000);
				}
			}
		}
	}

	// ------------------------------------搜索记录------------------------------------------
	private void AddSearch() {
		// A new SQLite helper is opened and closed on each call. The text is added under the
		// SearchName category only when GetSearchByName finds no entry with that name, so history
		// holds each name once.
		searchSql = new SearchSQLite(SearchActivity.this);
		searchSql.open();
		Cursor cursor = searchSql.GetSearchByName(SearchName, mSearch.getText()
				.toString());
		if (cursor == null || cursor.getCount() == 0)
			searchSql.addSearch(SearchName, mSearch.getText().toString());
		cursor.close();
		searchSql.close();
	}

	private void GetSearchAll() {
		searchSql = new SearchSQLite(SearchActivity.this);
		searchSql.open();
		// History is read separately for each SearchName, so the SHOP and TEMAI screens keep
		// separate histories.
		Cursor cursor = searchSql.GetSearchAll(SearchName);
		SearchList = new ArrayList<HashMap<String, Object>>();
		int count = cursor.getCount();
		// With no saved entries, the adapter and list stay as they were, so rows already bound
		// remain on screen.
		if (cursor != null && count > 0) {
			for (int i = 0; i < count; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("SearchName", cursor.getString(cursor
						.getColumnIndex("SearchName")));
				SearchList.add(map);
				cursor.moveToNext();
			}
			// History rows fill only txtTitle, which is the view the item click reads to build the
			// next search.
			mSimpleAdapter = new SimpleAdapter(this, SearchList, R.layout.item,
					new String[] { "SearchName" }, new int[] { R.id.txtTitle });
			mlv.setAdapter(mSimpleAdapter);
			mlv.setOnScrollListener(this);
			mlv.setVisibility(View.VISIBLE);
		}
		cursor.close();
		searchSql.close();
	}

	/**
	 * Delivers the latest query's raw result string to BindData on the looper given at
	 * construction.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			if (msg.arg1 == mQuery)
				BindData((String) msg.obj);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handed to the parent group picked by mview so that the group handles
		// leaving this screen. Other keys, and an mview outside "0" to "4", fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mview.equals("0"))
				return ((BaseGroup) getParent()).onKeyDown(keyCode, event);
			else if (mview.equals("1"))
				return ((DistrictGroup) getParent()).onKeyDown(keyCode, event);
			else if (mview.equals("2"))
				return ((TemaiGroup) getParent()).onKeyDown(keyCode, event);
			else if (mview.equals("3"))
				return ((MyOrderGroup) getParent()).onKeyDown(keyCode, event);
			else if (mview.equals("4"))
				return ((AboutGroup) getParent()).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}

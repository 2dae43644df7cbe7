package com.prilalor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.prilalor.db.LoginSQLite;
import com.prilalor.util.BaseGroup;
import com.prilalor.util.LemonConstant;

/**
 * Tab "3": my orders. The root is the user page when a user is stored, else the login.
 */
public class MyOrderGroup extends BaseGroup {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginSQLite loginSQLite = new LoginSQLite(this);
		loginSQLite.open();
		Cursor cursor = loginSQLite.getUsersAll();
		// Any stored user row counts as signed in. The choice is made once, when the group is
		// created.
		boolean user = cursor.getCount() > 0;
		// The cursor and the database are closed before GetRoot, so nothing stays open while the
		// root page starts.
		cursor.close();
		loginSQLite.close();
		if (user) {
			GetRoot("myOrderBack", LemonConstant.TabIds.TAB_USERINFO, new Intent(this, UserInfoActivity.class));
		} else {
			GetRoot("myOrderBack", LemonConstant.TabIds.TAB_LOGIN, new Intent(this, LoginActivity.class));
		}
	}
}

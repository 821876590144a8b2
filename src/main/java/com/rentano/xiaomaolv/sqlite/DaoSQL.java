/*
 * Opens a local SQLite database by name and version and reads province and city rows from its
 * "city" table. The constructor opens the database right away, so the file exists as soon as the
 * object is built. Neither onCreate nor onUpgrade creates or changes tables, so the "city" table
 * must already be in the file.
 */
package com.rentano.xiaomaolv.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentano.xiaomaolv.model.CityBean;
import com.rentano.xiaomaolv.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库。arrivehome.db 是省市库(表city: code, name, parentCode)，由WelcomeActivity从raw复制到数据库目录
 */
public class DaoSQL extends SQLiteOpenHelper {
	private static final String TAG = "DaoSQL";

	public DaoSQL(Context context, String name, int version) {
		super(context, name, null, version);
		// Opening for write makes the helper create the file when it is missing, which calls
		// onCreate on an empty database.
		getWritableDatabase();	// 打开即建库（config.db 由此而来）
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表随复制来的数据库文件一起到来，这里不建表
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 上级代码为parentCode的省市，省的上级代码为"0"；查不到(库还没复制好)时为空列表 */
	public List<CityBean> getCitysByParentCode(String parentCode) {
		List<CityBean> list = new ArrayList<CityBean>();
		try {
			// parentCode is bound as a query argument, and rows are ordered by code, so the list
			// order is stable.
			Cursor c = getReadableDatabase().rawQuery(
					"SELECT code, name, parentCode FROM city WHERE parentCode = ? ORDER BY code",
					new String[] { parentCode });
			while (c.moveToNext()) {
				CityBean bean = new CityBean();
				bean.setCode(c.getString(0));
				bean.setName(c.getString(1));
				bean.setParentCode(c.getString(2));
				list.add(bean);
			}
			c.close();
		} catch (SQLException e) {
			// An SQL error is logged and the rows read so far are returned, which is usually an
			// empty list, so callers do not need to catch anything.
			LogUtil.i(TAG, "city query failed: " + e.getMessage());
		}
		return list;
	}

	public void closeDataBase() {
		close();
	}
}

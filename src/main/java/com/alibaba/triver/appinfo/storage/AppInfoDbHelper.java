/*
 * Opens the SQLite database app_info_center at schema version 1 and, when it is first created,
 * builds the app-info, plugin-info and plugin-subscription tables from the SQL kept in
 * TriverDBProxy; upgrades do nothing.
 */
package com.alibaba.triver.appinfo.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppInfoDbHelper extends SQLiteOpenHelper {
    //数据库名
    private static final String DB_NAME = "app_info_center";
    // 数据库版本
    private static final int DB_VERSION = 1;

    //有参数的构造函数
    public AppInfoDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);


    }

    //创建表
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TriverDBProxy.CREATE_APP_INFO_TABLE_SQL);
        db.execSQL(TriverDBProxy.CREATE_PLUGIN_INFO_TABLE_SQL);
        db.execSQL(TriverDBProxy.CREATE_PLUGIN_SUBSCRIPTION_TABLE_SQL);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}

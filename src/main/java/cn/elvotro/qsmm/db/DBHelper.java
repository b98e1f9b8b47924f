/*
 * Wraps an SQLite database opened through SQLiteOpenHelper and offers write and query helpers that
 * report failure by returning false or null instead of throwing. Each constructor opens the
 * writable database before calling checkPath, so the shared dataBase field is set before any
 * helper runs. checkPath compares the opened file's path with the context's default path for the
 * same name. When they differ, it closes the helper, copies the default file over the opened one
 * and reopens. onCreate and onUpgrade are empty, so no tables are created or migrated here.
 */
package cn.elvotro.qsmm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.elvotro.qsmm.utils.FileUtil;

import java.io.File;
import java.io.IOException;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * All helpers share this connection, and each returns false or null while it is null.
     */
    protected  SQLiteDatabase dataBase = null;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        dataBase = this.getWritableDatabase();
        checkPath(context, name);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        dataBase = this.getWritableDatabase();
        checkPath(context, name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*************************************************
     * 方法: public boolean execSQLStr(String sql)
     * 功能: 执行数据操作语句(增删改)
     * 参数: sql sql语句
     * 返回: boolean 成功：true, 失败：false;
     ************************************************/
    public boolean execSQLStr(String sql) {
        // 默认
        boolean success = false;

        // 数据库连接检测
        if (dataBase == null) {
            return success;
        }

        // 执行语句
        try {
            // success is set first so that an exception from execSQL resets it in the catch, which
            // makes a null or malformed statement yield false.
            success = true;
            dataBase.execSQL(sql);
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /*************************************************
     * 方法: public boolean execSQLStr(String sql, Object[] arrObj)
     * 功能: 执行数据操作语句(增删改)
     * 参数: sql Sql语句   arrObj Sql语句参数数组
     * 返回: boolean 成功：true, 失败：false;
     ************************************************/
    public boolean execSQLStr(String sql, Object[] arrObj) {
        // 默认
        boolean success = false;

        // 数据库连接检测
        if (dataBase == null) {
            return success;
        }

        // 执行语句
        try {
            success = true;
            dataBase.execSQL(sql, arrObj);
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /*************************************************
     * 方法: public Cursor execQuery(String strSql, String[] strArr)
     * 功能: 执行数据操作语句(查)
     * 参数: strSql: SQL 字符串   strArr: 查询参数
     * 返回: cursor 执行结果
     ************************************************/
    public Cursor execQuery(String strSql, String[] strArr) {
        // 默认
        Cursor cursor = null;

        // 数据库连接检测
        if (dataBase == null)
            return cursor;

        // 执行语句
        try {
            // Any exception leaves the cursor null, so callers must null-check the result and
            // close a non-null cursor themselves.
            cursor = dataBase.rawQuery(strSql, strArr);
        } catch (Exception e) {
        }

        return cursor;
    }

    // 数据库实际路径与默认路径不一致时，将默认路径的文件复制过去并重新打开
    private void checkPath(Context context, String dbName) {
        if (dataBase != null && dataBase.getPath() != null) {
            File dbFile = context.getDatabasePath(dbName);
            // When the database was opened somewhere other than the context's default location for
            // this name, the file at the default location is copied over the opened file.
            if (!dataBase.getPath().equals(dbFile.getPath())) {
                try {
                    this.close();
                    FileUtil.copyFile(dbFile, new File(dataBase.getPath()));
                    this.dataBase = this.getWritableDatabase();
                } catch (IOException e) {
                    // If the copy fails, dataBase still refers to the closed connection, so later
                    // helper calls end in their catch blocks and return false or null.
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Keeps locally saved ID photos and postal addresses in one SQLite file, reached through a single
 * shared instance. open must run first: it creates or opens the file and both tables, and every
 * other method uses the handle it stores, so calling them earlier dereferences a null database.
 * Address rows get their ids from SQLite's autoincrement key, while photo rows carry a text id
 * supplied by the caller. Reads turn cursor rows back into Address and PhotoData beans column by
 * column.
 */
package com.belredor.zuimei.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belredor.zuimei.bean.Address;
import com.belredor.zuimei.bean.PhotoData;

import java.util.ArrayList;

public class AppDatabase {
    /**
     * Null until open is called; every table operation goes through this handle.
     */
    private SQLiteDatabase db;
    private static AppDatabase instance;

    /**
     * Creates the shared instance lazily on first call; that instance holds no database until open
     * is called on it.
     */
    public static AppDatabase getInstance(){
        if (instance == null) {
            instance = new AppDatabase();
        }

        return instance;
    }

    public void open(Context context){
        // The file lives in the app's cache directory, which Android may clear when storage runs
        // low, so saved rows can disappear between runs.
        db = SQLiteDatabase.openOrCreateDatabase(context.getCacheDir().getPath()+"/idphotos.db",null);   //打开或创建sqlite 文件
        // t_photo has no primary key or unique constraint, so the same photo id can appear in
        // several rows, and delete or update by id affects all of them.
        db.execSQL("create table if not exists t_photo(id text(255),num int(50) ,path text(255),url text(255),userId int(20),format text(255),height int(20),width int(20))");
        db.execSQL("create table if not exists t_address(id integer primary key autoincrement,name text(50),phone text(50),city text(50) ,detail text(50))");  //创建表
    }
    public void clearAddresses(){
        db.execSQL("delete from t_address");
    }
    public void clearPhotos(){
        db.execSQL("delete from t_photo");
    }
    /**
     * Returns the number of rows removed: 0 when no row has that id, more than 1 if the id was
     * inserted more than once.
     */
    public int deletePhoto(String photoId){
        return db.delete("t_photo", "id = ?", new String[]{ photoId });
    }


    /**
     * Leaves id out so SQLite assigns the next autoincrement value; the returned row id equals
     * that new key, or is -1 if the insert fails.
     */
    public long insertAddress(Address address){
        ContentValues values = new ContentValues();
        values.put("name",address.getName());  //向表插入数据
        values.put("phone",address.getPhone());
        values.put("city",address.getCity());
        values.put("detail",address.getDetail());
        long rowId = db.insert("t_address",null, values);
        int gid = address.getId();
        return rowId;
    }
    /**
     * Writes the row under the address's existing id rather than a generated one; insert returns
     * that id, or -1 if the row is rejected, such as when the id is already taken.
     */
    public long replaceAddress(Address address){
        ContentValues values = new ContentValues();
        values.put("id", address.getId());
        values.put("name",address.getName());  //向表插入数据
        values.put("phone",address.getPhone());
        values.put("city",address.getCity());
        values.put("detail",address.getDetail());
        long rowId = db.insert("t_address",null, values);
        int gid = address.getId();
        return rowId;
    }
    /**
     * The id comes from the caller and nothing stops a second row with an id already stored; the
     * return value is SQLite's internal row id, not the photo id.
     */
    public long insertPhoto(PhotoData photoData){
        ContentValues values = new ContentValues();
        values.put("id",photoData.getId());  //向表插入数据
        values.put("path",photoData.getPath());
        values.put("url",photoData.getUrl());
        values.put("num",photoData.getNum());
        values.put("userId",photoData.getUserId());
        values.put("format",photoData.getFormat());
        values.put("height",photoData.getHeight());
        values.put("width",photoData.getWidth());

        long rowId = db.insert("t_photo",null, values);
        String gid = photoData.getId();
        return rowId;
    }
    /**
     * Matches on the address id and rewrites the four text columns; returns how many rows changed,
     * 0 when the id is not in the table.
     */
    public int updateAddress(Address address){
        ContentValues values = new ContentValues();
        values.put("name",address.getName());
        values.put("phone",address.getPhone());
        values.put("city",address.getCity());
        values.put("detail",address.getDetail());

        int umber = db.update("t_address", values, "id = ?", new String[]{String.valueOf(address.getId()) });//第三个参数就是where 子句
        return umber;
    }
    public Address getAddress(int addressId){
        Cursor cursor = db.rawQuery("select * from t_address where id = "+addressId,null);
        // An Address is built only when exactly one row matches; since id is the primary key this
        // means the id exists, and any other case falls through to close the cursor and return
        // null.
        if(cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()){//所以，若只有一条记录，有种写法是cursor.getCount()==1 && csor.moveToFirst()
            Address address = new Address();

            int id = cursor.getInt(cursor.getColumnIndex("id"));  //这是属性
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String city = cursor.getString(cursor.getColumnIndex("city"));
            String detail = cursor.getString(cursor.getColumnIndex("detail"));

            address.setId(id);
            address.setName(name);
            address.setPhone(phone);
            address.setCity(city);
            address.setDetail(detail);

            cursor.close();
            return address;
        }
        if (cursor != null)
            cursor.close();
        return null;
    }

    /**
     * Reads every t_photo row in table order with no filter or sorting; an empty table gives an
     * empty list, never null.
     */
    public ArrayList<PhotoData> getPhotos(){
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        Cursor cursor = db.query("t_photo",null,null,null,null,null,null);//查询并获得游标
        while(cursor.moveToNext()){
            PhotoData photoData = new PhotoData();
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String format = cursor.getString(cursor.getColumnIndex("format"));
            // Read as long although the column was declared int; SQLite stores integers of up to
            // 64 bits either way.
            long userId = cursor.getLong(cursor.getColumnIndex("userId"));
            int num = cursor.getInt(cursor.getColumnIndex("num"));
            int height = cursor.getInt(cursor.getColumnIndex("height"));
            int width = cursor.getInt(cursor.getColumnIndex("width"));

            photoData.setNum(num);
            photoData.setUrl(url);
            photoData.setPath(path);
            photoData.setId(id);
            photoData.setUserId(userId);
            photoData.setFormat(format);
            photoData.setHeight(height);
            photoData.setWidth(width);

            list.add(photoData);
        }
        cursor.close();
        return list;
    }

    /**
     * Rewrites num on every row whose id matches; putting id back with the same value leaves it
     * unchanged. Returns the number of rows updated.
     */
    public int updatePhotoNum(String photoId, int num){
        ContentValues values = new ContentValues();  //key-value 键值对，那么对应sqlite 就是列名 ，值
        values.put("id",photoId);
        values.put("num",num);
        int umber = db.update("t_photo",values,"id = ?",new String[]{photoId });//第三个参数就是where 子句
        return umber;
    }
    /**
     * Works like updatePhotoNum but for the url column, returning the number of rows changed.
     */
    public int updatePhotoUrl(String photoId, String url){
        ContentValues values = new ContentValues();  //key-value 键值对，那么对应sqlite 就是列名 ，值
        values.put("id",photoId);
        values.put("url",url);
        int umber = db.update("t_photo",values,"id = ?",new String[]{photoId });//第三个参数就是where 子句
        return umber;
    }
}

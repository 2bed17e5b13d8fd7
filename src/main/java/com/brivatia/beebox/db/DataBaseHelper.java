/*
 * Opens the SQLite file BeeBox.db through ORMLite and keeps one shared helper per process. On
 * first creation it builds five tables, then seeds two message categories and runs the city and
 * province SQL asset files line by line. On an upgrade to version 4 it creates any missing tables
 * and seeds only the tables that are still empty. DAOs are created lazily and cached in public
 * fields, so seeding code and callers share the same DAO objects.
 */
package com.brivatia.beebox.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.brivatia.beebox.db.model.City;
import com.brivatia.beebox.db.model.MessageCategory;
import com.brivatia.beebox.db.model.MessageInfo;
import com.brivatia.beebox.db.model.Province;
import com.brivatia.beebox.model.OrderVerifyModel;
import com.brivatia.beebox.utils.DebugLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {


	private static final String DATABASE_NAME = "BeeBox.db";
    /**
     * Passed to the superclass at construction; when it exceeds the stored version, Android calls
     * onUpgrade with this value as newVersion.
     */
    public static int DATABASE_VERSION = 4; //客户端用得数据库版本
    private Context mContext;
	private static DataBaseHelper
			instance;

	/**
	 * Builds the helper from the first context given and returns that same instance on every later
	 * call, ignoring any later context.
	 */
	public static synchronized DataBaseHelper getHelper(Context context) {
		if (instance == null) {
			synchronized (DataBaseHelper.class) {
				if (instance == null)
					instance = new DataBaseHelper(context);
			}
		}

		return instance;
	}

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Kept so seeding can read the SQL asset files.
        mContext = context;
	}

    @Override
	public void close() {
        super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource con) {
		try {
			DebugLog.d("开始创建数据库");
            // A SQLException from any step is logged and swallowed, so creation stops at that
            // table and onCreate still returns normally.
            TableUtils.createTable(con, City.class);
            TableUtils.createTable(con, Province.class);
			TableUtils.createTable(con, MessageCategory.class);
			TableUtils.createTable(con, MessageInfo.class);
			TableUtils.createTable(con, OrderVerifyModel.class);
			// Seeding runs only after all five tables exist.
			initData();
			DebugLog.d("创建数据库成功");
		} catch (SQLException e) {
			DebugLog.e("创建数据库失败"+e);
			e.printStackTrace();
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,ConnectionSource connectionSource, int oldVersion, int newVersion) {
        System.out.println("onUpgrade()...");

        try {
			// Only an upgrade whose target is 4 does any work; any other newVersion just logs
			// success.
			if (newVersion == 4){
                TableUtils.createTableIfNotExists(connectionSource, City.class);
                TableUtils.createTableIfNotExists(connectionSource, Province.class);
                TableUtils.createTableIfNotExists(connectionSource, MessageCategory.class);
                TableUtils.createTableIfNotExists(connectionSource, MessageInfo.class);
                TableUtils.createTableIfNotExists(connectionSource, OrderVerifyModel.class);
                // 新建的表装入 onCreate 所装的数据，已有数据的表不再重复装入
                if (getMessageCategoryDao().countOf() == 0) insertMessageCateogry();
                if (getCityDao().countOf() == 0) initCity("city.sql");
                if (getProvinceDao().countOf() == 0) initProvince("province.sql");
            }
            DebugLog.d("更新数据库成功");
		} catch (SQLException e) {
			DebugLog.e("更新数据库失败"+e);
			e.printStackTrace();
		}
	}

	private void initData() {
		insertMessageCateogry();
        initAreaData();
	}

    private void initAreaData() {
        initCity("city.sql");
        initProvince("province.sql");
    }



    public RuntimeExceptionDao<City, Long> cityDao;

    public void initProvince(String filename) {
        try {
            // Each line of the asset is executed as one raw SQL statement, so every statement must
            // sit on a single line. Any exception is printed and swallowed, and statements already
            // run stay applied.
            AssetManager am = mContext.getResources().getAssets();
            // 以输入流形式打开SQL语句文件
            InputStreamReader inputReader = new InputStreamReader(am.open(filename));
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line   = null;
            provinceDao = getProvinceDao();
            // 开始逐条执行SQL语句
            while(( line = bufReader.readLine()) != null) {
                provinceDao.executeRawNoArgs(line);
            }
            bufReader.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same line-by-line loading as initProvince, run through the City DAO.
     */
    public void initCity(String filename) {
        try {
            AssetManager am = mContext.getResources().getAssets();
            // 以输入流形式打开SQL语句文件
            InputStreamReader inputReader = new InputStreamReader(am.open(filename));
            BufferedReader bufReader = new BufferedReader(inputReader);

            String line   = null;
            cityDao = getCityDao();
            // 开始逐条执行SQL语句
            while(( line = bufReader.readLine()) != null) {
                cityDao.executeRawNoArgs(line);
            }
            bufReader.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


	private void insertMessageCateogry() {
		MessageCategory beeboxCategory = new MessageCategory();
		beeboxCategory.catName = "蜂箱快讯";
		beeboxCategory.code = "1";
		beeboxCategory.catImg = "news";
		MessageCategory inboxCategory = new MessageCategory();
		inboxCategory.catName = "收件箱";
		inboxCategory.code = "2";
		inboxCategory.catImg = "sj";
		messageCategoryDao = getMessageCategoryDao();
		// With id left at 0, ORMLite has no existing row to match, so each createOrUpdate inserts
		// a new row. Calling this twice yields four categories, which is why onUpgrade checks the
		// count first.
		messageCategoryDao.createOrUpdate(beeboxCategory);
		messageCategoryDao.createOrUpdate(inboxCategory);
	}

	public RuntimeExceptionDao<MessageInfo, Long> messageInfoDao;

	public RuntimeExceptionDao<MessageCategory, Long> messageCategoryDao;

    public RuntimeExceptionDao<Province, Long> provinceDao;

	/**
	 * Each getter creates its DAO on first use and returns the cached field afterwards; initCity,
	 * initProvince and insertMessageCateogry also assign these fields, so every path shares one
	 * DAO per entity.
	 */
	public RuntimeExceptionDao<MessageInfo, Long> getMessageInfoDao() {
		if (null == messageInfoDao)
			this.messageInfoDao = getRuntimeExceptionDao(MessageInfo.class);
		return this.messageInfoDao;
	}

	public RuntimeExceptionDao<MessageCategory, Long> getMessageCategoryDao() {
		if (null == messageCategoryDao)
			this.messageCategoryDao = getRuntimeExceptionDao(MessageCategory.class);
		return this.messageCategoryDao;
	}

    public RuntimeExceptionDao<City, Long> getCityDao() {
        if (null == cityDao)
            this.cityDao = getRuntimeExceptionDao(City.class);
        return this.cityDao;
    }

    public RuntimeExceptionDao<Province, Long> getProvinceDao() {
        if (null == provinceDao)
            this.provinceDao = getRuntimeExceptionDao(Province.class);
        return this.provinceDao;
    }
}

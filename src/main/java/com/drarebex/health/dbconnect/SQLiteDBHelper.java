/*
 * Creates and migrates the app's SQLite file Info.db, whose tables hold user profiles, weight and
 * body-composition records, Bluetooth devices, alarms, heart-rate records and a delete_record
 * table. Android calls onCreate for a new file, which builds all six tables in their version 9
 * shape, and onUpgrade when the stored version is below VERSION. onUpgrade applies cumulative
 * steps keyed on oldVer, so an older database passes through each later step in order. The step
 * for versions below 3 rebuilds the main tables in full, which is why later ADD COLUMN statements
 * run only when oldVer is 3 or more. Upgrading also writes SharedPreferences and a static flag on
 * MyApp.
 */
package com.drarebex.health.dbconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.utils.BleLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    private static final String TAG ="SQLiteDBHelper";
    private static final String DBNAME = "Info.db";
    /**
     * Raising this makes Android call onUpgrade on existing databases with their stored number; a
     * schema change needs a matching block there and the same change in onCreate, which new
     * installs use instead.
     */
    private static final int VERSION = 9;
    /**
     * Used only by the upgrade from below version 3, which reads SharedPreferences through it.
     */
    private Context context;

    public SQLiteDBHelper(Context context){
        super(context, DBNAME, null, VERSION);
        this.context = context;
    }

    /**
     * Runs once on a database with no version, inside the helper's transaction. It must produce
     * the same schema that onUpgrade reaches from any older version, because later upgrades build
     * on that shape.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("Create  TABLE if not exists user_info(" +
                "[user_id] integer PRIMARY KEY AUTOINCREMENT," +
                "[head_icon] varchar(200)," +
                "[name] varchar(50)," +
                "[sex] int," +
                "[birthdate] varchar(50)," +
                "[height] int," +
                "[cmheight] int," +
                "[ftheight] int," +
                "[inheight] int," +
                "[kgweight] numeric(10,2)," +
                "[lbweight] numeric(10,2)," +
                "[stweight] int," +
                "[stlbweight] numeric(10,2)," +
                "[currweight] numeric(10,2)," +
                "[unittype] int," +
                "[lifemode] int," +
                "[duedate] varchar(50)," +
                "[u_id] varchar(50)" +
                ")");

        db.execSQL("Create  TABLE if not exists ble_device([device_id] integer PRIMARY KEY AUTOINCREMENT," +
                "[device_name] varchar(200)," +
                "[device_address] varchar(200)," +
                "[device_type] int" +
                ")");

        // Also carries the profile columns name through inheight, the same seven that the version
        // 9 upgrade adds to older tables.
        db.execSQL("Create  TABLE if not exists user_record(" +
                "[id] integer PRIMARY KEY AUTOINCREMENT," +
                "[user_id] int," +
                "[sign_date] varchar," +
                "[dataType] int," +
                "[kgweight] float," +
                "[lbweight] float," +
                "[stweight] int," +
                "[stlbweight] float," +
                "[bmi] float," +
                "[fat_percent] float," +
                "[bmr] int," +
                "[amr] int," +
                "[lbm] float," +
                "[visceral] float," +

                "[protein_percent] float," +
                "[moisture_percent] float," +
                "[muscle_percent] float," +
                "[bone_percent] float," +
                "[protein_weight] float," +
                "[moisture_weight] float," +
                "[muscle_weight] float," +
                "[bone_weight] float," +
                "[heart_rate] int," +

                "[bodyage] int," +
                "[u_id] varchar," +
                "[healthgrade] int," +

                "[name] varchar(50)," +
                "[sex] int," +
                "[birthdate] varchar(50)," +
                "[height] int," +
                "[cmheight] int," +
                "[ftheight] int," +
                "[inheight] int" +
                ")");

        // alarm_type is UNIQUE, so a plain insert of a second row with the same type fails; the
        // table has no id column.
        db.execSQL("Create TABLE if not exists Alarm([alarm_clock] varchar," +
                "[alarm_type] int UNIQUE," +
                "[open_close] int )");

        db.execSQL("Create  TABLE if not exists heart_rate_record([id] integer PRIMARY KEY AUTOINCREMENT," +
                "[user_id] int," +
                "[sign_date] varchar(50)," +
                "[sign_time] varchar(50)," +
                "[heart_rate] int)");

        db.execSQL("Create  TABLE if not exists delete_record(" +
                "[id] integer PRIMARY KEY AUTOINCREMENT," +
                "[user_id] int," +
                "[sign_date] varchar(50)," +
                "[dataType] int," +
                "[u_id] varchar(50),"+
                "[kgweight] numeric(10,2)," +
                "[lbweight] numeric(10,2)," +
                "[stweight] int," +
                "[stlbweight] numeric(10,2)" +
                ")");


    }

    /**
     * Each if block covers one step and none returns, so oldVer 2 runs every block from below 3 to
     * below 9, while oldVer 6 runs only the last one. Example with oldVer 5: u_id is added to
     * user_info and user_record, delete_record is created, MyApp.IsNewApp is cleared, then seven
     * profile columns go onto user_record, and the final CREATE does nothing because user_record
     * already exists. A failing statement throws out of the method, and Android's surrounding
     * transaction then keeps the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        BleLog.e(TAG, "#############数据库升级了##############:oldVersion:"+oldVer+" newVersion:"+newVer);
        Cursor cursor;
        // Rebuilds user_info and user_record by renaming the old tables, creating the current
        // schema and copying rows across. The new tables already include unittype, u_id and the
        // profile columns, so the later blocks skip their ALTERs on this path.
        if(oldVer < 3){
            db.execSQL("ALTER TABLE user_info RENAME TO user_infoOld");
            db.execSQL("ALTER TABLE user_record RENAME TO user_recordOld");


            db.execSQL("Create  TABLE if not exists user_info([user_id] integer PRIMARY KEY AUTOINCREMENT," +
                    "[head_icon] varchar(200)," +
                    "[name] varchar(50)," +
                    "[sex] int," +
                    "[birthdate] varchar(50)," +
                    "[height] int," +
                    "[cmheight] int," +
                    "[ftheight] int," +
                    "[inheight] int," +
                    "[kgweight] numeric(10,2)," +
                    "[lbweight] numeric(10,2)," +
                    "[stweight] int," +
                    "[stlbweight] numeric(10,2)," +
                    "[currweight] numeric(10,2)," +
                    "[unittype] int," +
                    "[lifemode] int," +
                    "[duedate] varchar(50)," +
                    "[u_id] varchar(50)" +
                    ")");
            db.execSQL("Create  TABLE if not exists ble_device([device_id] integer PRIMARY KEY AUTOINCREMENT," +
                    "[device_name] varchar(200)," +
                    "[device_address] varchar(200)," +
                    "[device_type] int" +
                    ")");

            db.execSQL("Create  TABLE if not exists user_record(" +
                    "[id] integer PRIMARY KEY AUTOINCREMENT," +
                    "[user_id] int," +
                    "[sign_date] varchar," +
                    "[dataType] int," +
                    "[kgweight] float," +
                    "[lbweight] float," +
                    "[stweight] int," +
                    "[stlbweight] float," +
                    "[bmi] float," +
                    "[fat_percent] float," +
                    "[bmr] int," +
                    "[amr] int," +
                    "[lbm] float," +
                    "[visceral] float," +

                    "[protein_percent] float," +
                    "[moisture_percent] float," +
                    "[muscle_percent] float," +
                    "[bone_percent] float," +
                    "[protein_weight] float," +
                    "[moisture_weight] float," +
                    "[muscle_weight] float," +
                    "[bone_weight] float," +
                    "[heart_rate] int," +

                    "[bodyage] int," +
                    "[u_id] varchar," +
                    "[healthgrade] int," +

                    "[name] varchar(50)," +
                    "[sex] int," +
                    "[birthdate] varchar(50)," +
                    "[height] int," +
                    "[cmheight] int," +
                    "[ftheight] int," +
                    "[inheight] int" +
                    ")");

            // INSERT ... SELECT maps columns by position, so the select list follows the column
            // order named in each insert. sex is shifted by one: a stored 0 becomes 1.
            db.execSQL("INSERT INTO user_info(user_id,head_icon,name,sex,birthdate,height,cmheight,ftheight,inheight,kgweight,lbweight,stweight,stlbweight,currweight,lifemode,duedate) SELECT" + " id,null,name,sex+1,birthdate,height,cmheight,ftheight,inheight,target_kgweight,target_lbweight,target_stweight,target_stlbweight,current_kgweight,0,'' FROM user_infoOld");
            db.execSQL("DROP TABLE user_infoOld");
            // Maps style_type into dataType and calories into bmr, scales the fat, moisture,
            // muscle and bone percents by 10 (18.5 becomes 185), and fills the columns with no old
            // source with 0; unlisted columns such as u_id stay null.
            db.execSQL("INSERT INTO user_record(id,user_id,sign_date,dataType,kgweight,lbweight,stweight,stlbweight,bmi,fat_percent,bmr,amr,lbm,visceral,protein_percent,moisture_percent,muscle_percent,bone_percent,protein_weight,moisture_weight,muscle_weight,bone_weight,heart_rate,bodyage,healthgrade) SELECT" + " id,user_id,sign_date,style_type,kgweight,lbweight,stweight,stlbweight,bmi,fat_percent*10,calories,0,0,0,0,moisture_percent*10,muscle_percent*10,bone_percent*10,0,0,0,0,0,0,0 FROM user_recordOld");
            db.execSQL("DROP TABLE user_recordOld");
            // heart_rate_record is dropped here and recreated empty by the below-5 block, so old
            // heart-rate rows are not kept.
            db.execSQL("DROP TABLE heart_rate_record");
            db.execSQL("DROP TABLE system_log");

            //修改user_info表的user_id为默认用户与选中用户
            cursor = db.rawQuery("select * from user_info", null);
            // Only when at least one user exists: the first row's user_id is saved as both
            // DefaultUserid and SelectUser in the "sp" preferences, and commit writes them before
            // the upgrade goes on.
            if (cursor.moveToFirst()) {
                SharedPreferences sp = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("DefaultUserid", cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
                editor.putInt("SelectUser", cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
                editor.commit();
            }
            cursor.close();

            //修改user_info表的birthdate格式为yyyy-MM-dd HH:mm:ss
            cursor = db.rawQuery("select * from user_info",null);
            // Dates stored like 1990-3-7 are rewritten as 1990-03-07 00:00:00; a row that fails to
            // parse is logged and left as it was. On an empty table isAfterLast is already true,
            // so the loop does not run.
            cursor.moveToFirst();
                while (!cursor.isAfterLast()){

                    SimpleDateFormat sdf_dst = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                    SimpleDateFormat sdf_src = new SimpleDateFormat("yyyy-M-d",Locale.ENGLISH);
                    try {
                        Date tmp = sdf_src.parse(cursor.getString(cursor.getColumnIndexOrThrow("birthdate")));
                        db.execSQL("update user_info set birthdate='"+sdf_dst.format(tmp)+"' where user_id=" + cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            cursor.close();

            //修改user_record表的sign_date格式为yyyy-MM-dd HH:mm:ss
            cursor = db.rawQuery("select * from user_record",null);
            cursor.moveToFirst();
            // Same conversion for each record's sign_date, keyed by id rather than user_id so each
            // record is updated on its own.
            while (!cursor.isAfterLast()){

                SimpleDateFormat sdf_dst = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                SimpleDateFormat sdf_src = new SimpleDateFormat("yyyy-M-d",Locale.ENGLISH);
                try {
                    Date tmp = sdf_src.parse(cursor.getString(cursor.getColumnIndexOrThrow("sign_date")));
                    db.execSQL("update user_record set sign_date='"+sdf_dst.format(tmp)+"' where id=" + cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
                }
            cursor.close();

            }
        // The oldVer >= 3 guard avoids adding unittype twice: a database below version 3 already
        // got it from the rebuilt user_info, and SQLite rejects a duplicate column.
        if(oldVer < 4){
            db.execSQL("Create TABLE if not exists Alarm([alarm_clock] varchar," +
                    "[alarm_type] int UNIQUE," +
                    "[open_close] int )");
            if (oldVer >= 3) {
                db.execSQL("AlTER TABLE user_info ADD COLUMN unittype int");
            }
            }
        if(oldVer < 5){
            db.execSQL("Create  TABLE if not exists heart_rate_record([id] integer PRIMARY KEY AUTOINCREMENT," +
                    "[user_id] int," +
                    "[sign_date] varchar(50)," +
                    "[sign_time] varchar(50)," +
                    "[heart_rate] int)");
        }
        if(oldVer < 6){
            if (oldVer >= 3) {
                db.execSQL("AlTER TABLE user_info ADD COLUMN u_id varchar(50)");
                db.execSQL("AlTER TABLE user_record ADD COLUMN u_id varchar(50)");
            }
            db.execSQL("Create  TABLE if not exists delete_record(" +
                    "[id] integer PRIMARY KEY AUTOINCREMENT," +
                    "[user_id] int," +
                    "[sign_date] varchar(50)," +
                    "[dataType] int," +
                    "[u_id] varchar(50),"+
                    "[kgweight] numeric(10,2)," +
                    "[lbweight] numeric(10,2)," +
                    "[stweight] int," +
                    "[stlbweight] numeric(10,2)" +
                    ")");
            // Cleared whenever an upgrade starts at version 5 or lower; a new install through
            // onCreate leaves the flag untouched.
            MyApp.IsNewApp = false;
        }
        // Also reached by databases at version 6, 7 or 8. The seven ALTERs bring user_record up to
        // the onCreate shape; the CREATE after them takes effect only if user_record does not
        // exist.
        if(oldVer < 9){
            if (oldVer >= 3) {
                db.execSQL("AlTER TABLE user_record ADD COLUMN name varchar(50)");
                db.execSQL("AlTER TABLE user_record ADD COLUMN sex int");
                db.execSQL("AlTER TABLE user_record ADD COLUMN birthdate varchar(50)");
                db.execSQL("AlTER TABLE user_record ADD COLUMN height int");
                db.execSQL("AlTER TABLE user_record ADD COLUMN cmheight int");
                db.execSQL("AlTER TABLE user_record ADD COLUMN ftheight int");
                db.execSQL("AlTER TABLE user_record ADD COLUMN inheight int");
            }
            db.execSQL("Create  TABLE if not exists user_record(" +
                    "[id] integer PRIMARY KEY AUTOINCREMENT," +
                    "[user_id] int," +
                    "[sign_date] varchar," +
                    "[dataType] int," +
                    "[kgweight] float," +
                    "[lbweight] float," +
                    "[stweight] int," +
                    "[stlbweight] float," +
                    "[bmi] float," +
                    "[fat_percent] float," +
                    "[bmr] int," +
                    "[amr] int," +
                    "[lbm] float," +
                    "[visceral] float," +

                    "[protein_percent] float," +
                    "[moisture_percent] float," +
                    "[muscle_percent] float," +
                    "[bone_percent] float," +
                    "[protein_weight] float," +
                    "[moisture_weight] float," +
                    "[muscle_weight] float," +
                    "[bone_weight] float," +
                    "[heart_rate] int," +

                    "[bodyage] int," +
                    "[u_id] varchar," +
                    "[healthgrade] int," +

                    "[name] varchar(50)," +
                    "[sex] int," +
                    "[birthdate] varchar(50)," +
                    "[height] int," +
                    "[cmheight] int," +
                    "[ftheight] int," +
                    "[inheight] int" +
                    ")");

        }
    }

    /**
     * The base implementation throws SQLiteException, so opening a file written with a version
     * above 9 fails instead of being migrated.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);

    }
}

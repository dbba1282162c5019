package midelin.ksgood.son.refrigerator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens refrigerator.db, whose food table holds the fridge. The expiry is kept in three text
 * columns, eyear, emonth and eday.
 */
public class RefrigeratorDBHelper extends SQLiteOpenHelper {
	public RefrigeratorDBHelper(Context context) {
		super(context, "refrigerator.db", null, 1);
	}

	// 테이블이 없으면 테이블 생성
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE food ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "fname TEXT, " + "price TEXT, " + "pname TEXT, "
				+ "byear TEXT, " + "bmonth TEXT, " + "bday TEXT, "
				+ "eyear TEXT, " + "emonth TEXT, " + "eday TEXT" + ");");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS food");
		onCreate(db);
	}
}

/*
 * Opens barcode.db at version 1 and defines its code table, which keeps a barcode with a price,
 * product name and end date.
 */
package midelin.ksgood.son.refrigerator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BarcodeDBHelper extends SQLiteOpenHelper {
	public BarcodeDBHelper(Context context) {
		super(context, "barcode.db", null, 1);
	}

	// 테이블이 없으면 테이블 생성
	public void onCreate(SQLiteDatabase db) {
		// The year, month and day are stored as TEXT, so readers have to parse them.
		db.execSQL("CREATE TABLE code ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "bcode TEXT, " + "price TEXT, " + "pname TEXT, "
				+ "eyear TEXT, " + "emonth TEXT, " + "eday TEXT" + ");");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, which discards every stored row.
		db.execSQL("DROP TABLE IF EXISTS code");
		onCreate(db);
	}
}

package midelin.ksgood.son.refrigerator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens product.db, whose food table holds the food list. The expiry is one text column, edate,
 * written as "<Y>년<M>월<D>일".
 */
public class ProductDBHelper extends SQLiteOpenHelper {
	public ProductDBHelper(Context context) {
		super(context, "product.db", null, 1);
	}

	// 테이블이 없으면 테이블 생성
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE food ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "fname TEXT, " + "price TEXT, " + "pname TEXT, "
				+ "byear TEXT, " + "bmonth TEXT, " + "bday TEXT, "
				+ "edate TEXT" + ");");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS food");
		onCreate(db);
	}
}

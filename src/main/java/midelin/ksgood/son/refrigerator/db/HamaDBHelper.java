/*
 * Opens hama.db at version 1 and defines its smell table, which pairs a file name and position
 * with a name, a start date and an end date.
 */
package midelin.ksgood.son.refrigerator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HamaDBHelper extends SQLiteOpenHelper {
	public HamaDBHelper(Context context) {
		super(context, "hama.db", null, 1);
	}

	// 테이블이 없으면 테이블 생성
	public void onCreate(SQLiteDatabase db) {
		// Each date part is a separate TEXT column, so it has to be parsed back into a number
		// before any date math.
		db.execSQL("CREATE TABLE smell ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "fname TEXT, "
				+ "position TEXT, "
				+ "hname TEXT, "
				+ "syear TEXT, "
				+ "smonth TEXT, "
				+ "sday TEXT, "
				+ "eyear TEXT, " + "emonth TEXT, " + "eday TEXT" + ");");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading deletes all rows and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS smell");
		onCreate(db);
	}
}

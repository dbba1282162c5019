/*
 * Creates and versions the SQLite file buy.db, which holds one table, box, whose price and date
 * columns are all stored as TEXT.
 */
package midelin.ksgood.son.refrigerator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BoxDBHelper extends SQLiteOpenHelper{
	//상자 만드는 데이터베이스
	 public BoxDBHelper(Context context){
			super(context,"buy.db",null,1);
	 }
  
	 public void onCreate(SQLiteDatabase db){
	  
		 //필드 설정
	  db.execSQL("CREATE TABLE box ("
	    +" _id INTEGER PRIMARY KEY AUTOINCREMENT,"
	    +" fname TEXT," //상자명
	    +" price TEXT," //가격
	    +" pname TEXT," //식품명
	    +" byear TEXT,"
	    +" bmonth TEXT,"
	    +" bday TEXT,"
	    +" edate TEXT);");
	 }
	  
	 /**
	  * Any version change drops box with all its rows and rebuilds it empty through onCreate.
	  */
	 public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
	  db.execSQL("DROP TABLE IF EXISTS box");
	  onCreate(db);
	 }
}

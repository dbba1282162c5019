/*
 * Holds process-wide state that screens pass to each other through static getters and setters,
 * plus a helper that turns a date into a day of the year. The values last only while the process
 * lives and are shared by every activity, so a writer and a later reader must agree on order. For
 * example, BarcodeAct reads Barcode only when checkbar is true and clears the flag first.
 * SearchAct uses calDay to put today and each stored date on one day count.
 */
package midelin.ksgood.son.refrigerator;

public class ProInfo {
		
	//프로그램 변수들 static 접근자 설정
	
	private static String fName = "";
	private static String pName = "";
	
	private static int eyear=0; 
	private static int emonth=0;
	private static int eday=0;
	
	private static int ehour=0;
	private static int eminute=0;
	
	private static String Barcode = "";
	private static boolean checkbar = false;
	
	private static boolean checkpho = false;
	
	/**
	 * CookAct clears checkal when the alarm screen opens.
	 */
	private static boolean checkal = false;
	
	/**
	 * bmode is set to binsert while a scan runs and back to default after a barcode is saved.
	 */
	private static String bmode = "insert";
	private static String vmode = "grid_view";
	
	public static boolean isCheckpho() {
		return checkpho;
	}
	public static void setCheckpho(boolean checkpho) {
		ProInfo.checkpho = checkpho;
	}
	public static String getBmode() {
		return bmode;
	}
	public static void setBmode(String bmode) {
		ProInfo.bmode = bmode;
	}
	public static boolean isCheckal() {
		return checkal;
	}
	public static void setCheckal(boolean checkal) {
		ProInfo.checkal = checkal;
	}
	public static boolean isCheckbar() {
		return checkbar;
	}
	public static void setCheckbar(boolean checkbar) {
		ProInfo.checkbar = checkbar;
	}
	public static String getBarcode() {
		return Barcode;
	}
	public static void setBarcode(String barcode) {
		Barcode = barcode;
	}

	public static int getEhour() {
		return ehour;
	}
	public static void setEhour(int ehour) {
		ProInfo.ehour = ehour;
	}
	public static int getEminute() {
		return eminute;
	}
	public static void setEminute(int eminute) {
		ProInfo.eminute = eminute;
	}
	public static int getEyear() {
		return eyear;
	}
	public static void setEyear(int eyear) {
		ProInfo.eyear = eyear;
	}
	public static int getEmonth() {
		return emonth;
	}
	public static void setEmonth(int emonth) {
		ProInfo.emonth = emonth;
	}
	public static int getEday() {
		return eday;
	}
	public static void setEday(int eday) {
		ProInfo.eday = eday;
	}
	public static String getpName() {
		return pName;
	}
	public static void setpName(String pName) {
		ProInfo.pName = pName;
	}
	public static String getfName() {
		return fName;
	}
	public static void setfName(String fName) {
		ProInfo.fName = fName;
	}
	
	public static String getVmode() {
		return vmode;
	}
	public static void setVmode(String vmode) {
		ProInfo.vmode = vmode;
	}
	
	// 월별 입력된 날을 월과 일로 계산
	public static int calDay(int Year, int Month, int Day){
		// Turns a month and day into a day of the year, for example (2027, 3, 1) gives 60 and
		// (2028, 3, 1) gives 61. Months below 2 return Day unchanged.
		if(Month > 2 && ((Year%4 == 0 && Year%100 != 0) || Year%400 == 0)) Day++;
		// Adds the days of all earlier months of a common year, e.g. 90 = 31+28+31 for April;
		// months outside 2 to 12 add nothing.
		switch(Month){
		 case 2: Day = Day + 31; break;
		 case 3: Day = Day + 59; break;
		 case 4: Day = Day + 90; break;
		 case 5: Day = Day + 120; break;
		 case 6: Day = Day + 151; break;
		 case 7: Day = Day + 181; break;
		 case 8: Day = Day + 212; break;
		 case 9: Day = Day + 243; break;
		 case 10: Day = Day + 273; break;
		 case 11: Day = Day + 304; break;
		 case 12: Day = Day + 334; break;
		}
		return Day;
	}
	
}

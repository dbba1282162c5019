package midelin.ksgood.son.refrigerator;

//가계부 리스트뷰를 위한 설정
class MyItem{
	 /**
	  * Name is the food name. NName is the second text shown beside it.
	  */
	 String Name; // 식품명
	 String NName; // 식품별 총비용
	  
	 MyItem(String aName, String bName){
	  Name = aName;
	  NName = bName;
	 }
	}

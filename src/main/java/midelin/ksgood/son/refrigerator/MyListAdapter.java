package midelin.ksgood.son.refrigerator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import midelin.ksgood.son.R;

import java.util.ArrayList;

//가계부, 식품 찾기, 장바구니 리스트뷰 어댑터
class MyListAdapter extends ArrayAdapter<MyItem> {

	int layout;

	MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
		super(context, alayout, aarSrc);
		layout = alayout;
	}

	/**
	 * Each row shows the item's Name in text1 and its NName in text2.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);

		((TextView) convertView.findViewById(R.id.text1)).setText(getItem(position).Name);
		((TextView) convertView.findViewById(R.id.text2)).setText(getItem(position).NName);

		return convertView;
	}
}

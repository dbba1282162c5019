/*
 * Loads a web search for the food name held in ProInfo inside an embedded WebView. Its buttons
 * step back, step forward, reload or close the screen.
 */
package midelin.ksgood.son.refrigerator;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import midelin.ksgood.son.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

//선택한 식품명으로 웹 검색
public class SearchWAct extends Activity {

	static final String SEARCH_URL = "https://search.naver.com/search.naver?query=";

	WebView web;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		web = (WebView) findViewById(R.id.web);
		// 열리는 페이지를 외부 브라우저가 아닌 이 화면 안에 표시
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);

		try {
			// The name is percent-encoded as UTF-8, so spaces and Korean text survive in the
			// query. Java always supports UTF-8, so the catch branch is not reached in practice.
			web.loadUrl(SEARCH_URL + URLEncoder.encode(ProInfo.getpName(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			// Back and forward move only within this WebView's own history.
			if (web.canGoBack())
				web.goBack();
			break;
		case R.id.btnforward:
			if (web.canGoForward())
				web.goForward();
			break;
		case R.id.btnrefresh:
			web.reload();
			break;
		case R.id.btncan:
			finish();
			break;
		}
	}
}

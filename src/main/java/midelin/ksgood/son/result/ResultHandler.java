package midelin.ksgood.son.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Holds one parsed scan for the activity that made it; the scanner reads its display contents.
 */
public abstract class ResultHandler {

	private final ParsedResult result;

	ResultHandler(Activity activity, ParsedResult result) {
		this.result = result;
	}

	/**
	 * The parsed result as text, with carriage returns removed.
	 */
	public CharSequence getDisplayContents() {
		return result.getDisplayResult().replace("\r", "");
	}
}

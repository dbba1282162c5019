/*
 * Wraps an ISBN scan result; it adds nothing to ResultHandler beyond its constructor.
 */
package midelin.ksgood.son.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class ISBNResultHandler extends ResultHandler {
	public ISBNResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}

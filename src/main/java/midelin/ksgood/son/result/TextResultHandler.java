/*
 * Wraps a plain-text scan result; it adds nothing to ResultHandler beyond its constructor.
 */
package midelin.ksgood.son.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

public final class TextResultHandler extends ResultHandler {
	public TextResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}

/*
 * Turns a raw ZXing scan into one of ten handler classes. The scan is parsed first, then its type
 * is checked against a fixed chain of ten types and the first match is built with the same
 * activity and parsed result. Any type that is not in the chain gets the text handler.
 */
package midelin.ksgood.son.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

/**
 * Builds a ResultHandler for a barcode scan from the type of the parsed result.
 */
public final class ResultHandlerFactory {

	/**
	 * The constructor is private, so the class is used only through its static method.
	 */
	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {

		// Parsed version
		ParsedResult result = parseResult(rawResult);
		// The type, not the raw text, picks the handler, so the same contents can go to different
		// handlers depending on how ResultParser classifies them.
		ParsedResultType type = result.getType();
		
		if (type.equals(ParsedResultType.ADDRESSBOOK))
			return new AddressBookResultHandler(activity, result);
		else if (type.equals(ParsedResultType.EMAIL_ADDRESS))
			return new EmailAddressResultHandler(activity, result);
		else if (type.equals(ParsedResultType.PRODUCT))
			return new ProductResultHandler(activity, result);
		else if (type.equals(ParsedResultType.URI))
			return new URIResultHandler(activity, result);
		else if (type.equals(ParsedResultType.TEXT))
			return new TextResultHandler(activity, result);
		else if (type.equals(ParsedResultType.GEO))
			return new GeoResultHandler(activity, result);
		else if (type.equals(ParsedResultType.TEL))
			return new TelResultHandler(activity, result);
		else if (type.equals(ParsedResultType.SMS))
			return new SMSResultHandler(activity, result);
		else if (type.equals(ParsedResultType.CALENDAR))
			return new CalendarResultHandler(activity, result);
		else if (type.equals(ParsedResultType.ISBN))
			return new ISBNResultHandler(activity, result);
		
		// Types outside the chain land here, so every call returns a handler and never null.
		return new TextResultHandler(activity, result);


	}

	/**
	 * Every parse goes through ResultParser.parseResult from this single place.
	 */
	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}

}

/*
 * Drives CaptureActivity end to end under Robolectric by handing its shadow camera synthetic
 * preview frames. One frame holds a drawn EAN-13 code and another is blank. The tests check which
 * screen the scanner opens for each bmode and that a code stored through BarcodeAct fills the add
 * screens after a scan. A last group covers ResultHandlerFactory's choice of handler and the rules
 * BarcodeAct applies to its code table.
 */
package midelin.ksgood.son;

import static midelin.ksgood.son.refrigerator.TestSupport.click;
import static midelin.ksgood.son.refrigerator.TestSupport.comeBack;
import static midelin.ksgood.son.refrigerator.TestSupport.next;
import static midelin.ksgood.son.refrigerator.TestSupport.rows;
import static midelin.ksgood.son.refrigerator.TestSupport.shown;
import static midelin.ksgood.son.refrigerator.TestSupport.start;
import static midelin.ksgood.son.refrigerator.TestSupport.string;
import static midelin.ksgood.son.refrigerator.TestSupport.text;
import static midelin.ksgood.son.refrigerator.TestSupport.toast;
import static midelin.ksgood.son.refrigerator.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import midelin.ksgood.son.refrigerator.AddAct;
import midelin.ksgood.son.refrigerator.AddHamaAct;
import midelin.ksgood.son.refrigerator.AddRefrigeratorAct;
import midelin.ksgood.son.refrigerator.AlarmAct;
import midelin.ksgood.son.refrigerator.BarcodeAct;
import midelin.ksgood.son.refrigerator.ProInfo;
import midelin.ksgood.son.refrigerator.TestSupport;
import midelin.ksgood.son.refrigerator.db.BarcodeDBHelper;
import midelin.ksgood.son.result.AddressBookResultHandler;
import midelin.ksgood.son.result.CalendarResultHandler;
import midelin.ksgood.son.result.EmailAddressResultHandler;
import midelin.ksgood.son.result.GeoResultHandler;
import midelin.ksgood.son.result.ISBNResultHandler;
import midelin.ksgood.son.result.ProductResultHandler;
import midelin.ksgood.son.result.ResultHandlerFactory;
import midelin.ksgood.son.result.SMSResultHandler;
import midelin.ksgood.son.result.TelResultHandler;
import midelin.ksgood.son.result.TextResultHandler;
import midelin.ksgood.son.result.URIResultHandler;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** The scanner with Robolectric's camera as the host, and BarcodeAct's barcode table. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * A 13-digit value used both as the scanned code and as the stored key, so a scan can find
	 * what storeCode saved.
	 */
	static final String CODE = "8801234567893";

	@Before
	public void setUp() {
		// Runs before every test.
		TestSupport.reset();
	}

	/** Opens the scanner, lets its surface appear, and hands the camera one preview frame. */
	static CaptureActivity scan(String code) throws Exception {
		CaptureActivity capture = start(CaptureActivity.class);
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Calling surfaceCreated on each registered callback runs CaptureActivity's
		// surfaceCreated, which opens the camera and registers the activity for preview frames.
		// Without this step capture.camera stays null.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);

		Camera.Parameters parameters = capture.camera.getParameters();
		// onPreviewFrame reads the frame size from the camera parameters, so it must match the
		// 320x240 frame built below.
		parameters.setPreviewSize(320, 240);
		capture.camera.setParameters(parameters);
		// 320*240*3/2 = 115200 bytes is one YUV 4:2:0 frame: 76800 luminance bytes followed by
		// 38400 chroma bytes. PlanarYUVLuminanceSource reads only the luminance part.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		// An all-white frame carries no barcode, which is the case exercised with a null code.
		Arrays.fill(frame, (byte) 255);
		if (code != null) {
			// The EAN-13 bars are stretched to 320x240, and each dark cell writes 0 into the
			// luminance byte at y*320+x.
			BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 320, 240);
			for (int y = 0; y < 240; y++)
				for (int x = 0; x < 320; x++)
					frame[y * 320 + x] = bars.get(x, y) ? 0 : (byte) 255;
		}
		// Runs onPreviewFrame directly with this frame.
		shadowOf(capture.camera).invokePreviewCallback(frame);
		return capture;
	}

	@Test
	public void aScanFromBarcodeActComesBackIntoItsField() throws Exception {
		BarcodeAct barcode = start(BarcodeAct.class);
		click(barcode, R.id.bcodebtn);
		assertEquals("binsert", ProInfo.getBmode());
		assertEquals(CaptureActivity.class.getName(), next(barcode));
		assertTrue(barcode.isFinishing());

		// The blank frame fails to decode and onPreviewFrame returns early, so no screen is
		// started and the scanner stays open.
		CaptureActivity capture = scan(null);
		assertNull(next(capture));
		assertFalse(capture.isFinishing());

		// A second scan opens a new CaptureActivity; this frame decodes, and bmode "binsert"
		// routes back to BarcodeAct.
		capture = scan(CODE);
		assertEquals(BarcodeAct.class.getName(), next(capture));
		assertTrue(capture.isFinishing());
		assertEquals(CODE, ProInfo.getBarcode());

		// The test expects the reopened BarcodeAct to show the scanned code and to clear the
		// checkbar flag that onPreviewFrame set to true.
		barcode = start(BarcodeAct.class);
		assertEquals(CODE, text(barcode, R.id.bnedit));
		assertFalse(ProInfo.isCheckbar());
	}

	@Test
	public void pausingTheScannerReleasesTheCamera() throws Exception {
		CaptureActivity capture = scan(null);
		// The camera is taken before onPause, because onPause sets the field to null after
		// releasing it.
		Camera camera = capture.camera;
		capture.onPause();
		assertTrue(shadowOf(camera).isReleased());
	}

	/** Stores the code through BarcodeAct, with a shelf life that ends on the 1st of next month. */
	static LocalDate storeCode() {
		LocalDate today = LocalDate.now();
		// end is the first day of next month, so the expiry always falls after the current month
		// ends. On the 20th of a 30-day month, for example, end is 11 days ahead.
		LocalDate end = today.withDayOfMonth(1).plusMonths(1);
		BarcodeAct barcode = start(BarcodeAct.class);
		type(barcode, R.id.bnedit, CODE);
		type(barcode, R.id.nedit, "우유");
		type(barcode, R.id.medit, "1500");
		// The shelf life is typed as the day count between today and end.
		type(barcode, R.id.dayedit, "" + (end.toEpochDay() - today.toEpochDay()));
		click(barcode, R.id.ayesbtn);
		return end;
	}

	/** Scans from an add screen; the scan reopens it with the stored name, price and expiry. */
	<T extends Activity> T scanFrom(Class<T> screen, int button, String mode) throws Exception {
		Activity add = start(screen);
		click(add, button);
		assertEquals(mode, ProInfo.getBmode());
		assertEquals(CaptureActivity.class.getName(), next(add));
		assertTrue(add.isFinishing());
		// The screen's own button set bmode, and the scan must return to that same screen.
		assertEquals(screen.getName(), next(scan(CODE)));
		T back = start(screen);
		comeBack(back);
		return back;
	}

	@Test
	public void aScanFromAddActFillsItAndTheExpiryCrossesTheMonthEnd() throws Exception {
		LocalDate end = storeCode();
		AddAct add = scanFrom(AddAct.class, R.id.barcodebtn, "select");
		assertEquals("우유", text(add, R.id.nameedit));
		assertEquals("1500", text(add, R.id.moneyedit));
		assertEquals(shown(end), text(add, R.id.datebtn));
		assertAlarmShows(end);
	}

	static void assertAlarmShows(LocalDate end) {
		AlarmAct alarm = start(AlarmAct.class);
		assertEquals(end.getYear() + ".", text(alarm, R.id.yeartv));
		assertEquals(end.getMonthValue() + "." + end.getDayOfMonth() + ".", text(alarm, R.id.monthtv));
	}

	@Test
	public void aScanFromAddRefrigeratorActFillsItAndTheExpiryCrossesTheMonthEnd() throws Exception {
		LocalDate end = storeCode();
		AddRefrigeratorAct add = scanFrom(AddRefrigeratorAct.class, R.id.rbarcodebtn, "rselect");
		assertEquals("우유", text(add, R.id.rnameedit));
		assertEquals("1500", text(add, R.id.rmoneyedit));
		assertEquals(shown(end), text(add, R.id.rdatebtn));
		assertAlarmShows(end);
	}

	@Test
	public void aScanFromAddHamaActFillsItAndTheExpiryCrossesTheMonthEnd() throws Exception {
		LocalDate end = storeCode();
		AddHamaAct add = scanFrom(AddHamaAct.class, R.id.hbarcodebtn, "hselect");
		assertEquals("우유", text(add, R.id.hnameedit));
		// For AddHamaAct only the name and expiry are checked; price and the alarm screen are not.
		assertEquals(shown(end), text(add, R.id.hdatebtn));
	}

	@Test
	public void theFactoryPicksTheHandlerByTheParsedType() {
		// Each row holds the text, the barcode format and the expected handler class. The last two
		// rows are both EAN-13: the one starting with 978 is parsed by zxing as an ISBN, while
		// CODE is parsed as a product.
		Object[][] cases = {
				{ "BEGIN:VCARD\nFN:Kim\nTEL:0212345678\nEND:VCARD", BarcodeFormat.QR_CODE, AddressBookResultHandler.class },
				{ "mailto:kim@example.com", BarcodeFormat.QR_CODE, EmailAddressResultHandler.class },
				{ CODE, BarcodeFormat.EAN_13, ProductResultHandler.class },
				{ "https://example.com/a", BarcodeFormat.QR_CODE, URIResultHandler.class },
				{ "우유 한 통", BarcodeFormat.QR_CODE, TextResultHandler.class },
				{ "geo:37.5,127.0", BarcodeFormat.QR_CODE, GeoResultHandler.class },
				{ "tel:0212345678", BarcodeFormat.QR_CODE, TelResultHandler.class },
				{ "smsto:0101234567:hi", BarcodeFormat.QR_CODE, SMSResultHandler.class },
				{ "BEGIN:VEVENT\nSUMMARY:Shop\nDTSTART:20261217T100000Z\nEND:VEVENT", BarcodeFormat.QR_CODE, CalendarResultHandler.class },
				{ "9788901234567", BarcodeFormat.EAN_13, ISBNResultHandler.class } };
		for (Object[] c : cases) {
			// Raw bytes and result points are null; the factory needs only the text and format.
			Result result = new Result((String) c[0], null, null, (BarcodeFormat) c[1]);
			// A null activity is accepted because ResultHandler's constructor never reads it. The
			// text is the assertion message, so a failure names its case.
			assertEquals((String) c[0], c[2], ResultHandlerFactory.makeResultHandler(null, result).getClass());
		}
	}

	@Test
	public void barcodeActAddsARowUpdatesAStoredCodeAndNeedsCodeNameAndPrice() {
		storeCode();
		List<List<String>> codes = rows(new BarcodeDBHelper(org.robolectric.RuntimeEnvironment.getApplication()), "SELECT * FROM code");
		// storeCode leaves exactly one row: columns 1 to 5 hold the code, price, name and two "0"
		// values.
		assertEquals(1, codes.size());
		assertEquals(Arrays.asList(CODE, "1500", "우유", "0", "0"), codes.get(0).subList(1, 6));

		// Mimics a finished scan, as onPreviewFrame would leave it. Saving then replaces the
		// stored row's price and name rather than adding a row, and shows toast act01.
		ProInfo.setBarcode(CODE);
		ProInfo.setCheckbar(true);
		BarcodeAct barcode = start(BarcodeAct.class);
		type(barcode, R.id.nedit, "두유");
		type(barcode, R.id.medit, "2000");
		click(barcode, R.id.ayesbtn);
		assertEquals(string(barcode, R.string.BarcodeAct_Toast_act01), toast());
		codes = rows(new BarcodeDBHelper(barcode), "SELECT * FROM code");
		assertEquals(1, codes.size());
		assertEquals(Arrays.asList(CODE, "2000", "두유"), codes.get(0).subList(1, 4));

		// Each pass blanks one of the three fields. Every pass must show error01 and keep the
		// screen open.
		for (int empty : new int[] { R.id.bnedit, R.id.nedit, R.id.medit }) {
			barcode = start(BarcodeAct.class);
			type(barcode, R.id.bnedit, "1234");
			type(barcode, R.id.nedit, "우유");
			type(barcode, R.id.medit, "1500");
			type(barcode, empty, "");
			click(barcode, R.id.ayesbtn);
			assertEquals(string(barcode, R.string.BarcodeAct_Toast_error01), toast());
			assertFalse(barcode.isFinishing());
		}
	}

	@Test
	public void aTypedCodeThatIsStoredIsUpdatedNotAddedAgain() {
		storeCode();
		BarcodeAct barcode = start(BarcodeAct.class);
		// Here the stored code is typed in, with no scan and no checkbar flag, and the row must
		// still be updated in place.
		type(barcode, R.id.bnedit, CODE);
		type(barcode, R.id.nedit, "연두유");
		type(barcode, R.id.medit, "1800");
		click(barcode, R.id.ayesbtn);
		List<List<String>> codes = rows(new BarcodeDBHelper(barcode), "SELECT * FROM code");
		assertEquals(1, codes.size());
		assertEquals(Arrays.asList(CODE, "1800", "연두유"), codes.get(0).subList(1, 4));
	}
}

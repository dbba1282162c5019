package midelin.ksgood.son;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import midelin.ksgood.son.refrigerator.AddAct;
import midelin.ksgood.son.refrigerator.AddHamaAct;
import midelin.ksgood.son.refrigerator.AddRefrigeratorAct;
import midelin.ksgood.son.refrigerator.BarcodeAct;
import midelin.ksgood.son.refrigerator.ProInfo;
import midelin.ksgood.son.result.ResultHandler;
import midelin.ksgood.son.result.ResultHandlerFactory;

import java.io.IOException;

/**
 * Barcode scanner. It decodes the back camera's preview frames, stores the code in ProInfo and
 * opens the screen that asked for it, as ProInfo's bmode tells: "binsert" BarcodeAct, "select"
 * AddAct, "rselect" AddRefrigeratorAct, "hselect" AddHamaAct.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	SurfaceHolder holder;
	MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);

		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	// 화면이 만들어지면 카메라 미리보기 시작
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Decodes one preview frame. A frame with no code is dropped and the next one is tried.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result rawResult;
		try {
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			reader.reset();
		}

		// 인식에 성공하면 남은 프레임은 받지 않는다
		camera.setPreviewCallback(null);
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);
		ProInfo.setBarcode(resultHandler.getDisplayContents().toString());
		ProInfo.setCheckbar(true);

		Class<?> next;
		if ("binsert".equals(ProInfo.getBmode()))
			next = BarcodeAct.class;
		else if ("rselect".equals(ProInfo.getBmode()))
			next = AddRefrigeratorAct.class;
		else if ("hselect".equals(ProInfo.getBmode()))
			next = AddHamaAct.class;
		else
			next = AddAct.class;
		startActivity(new Intent(this, next));
		finish();
	}
}

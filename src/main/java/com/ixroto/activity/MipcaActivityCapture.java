/*
 * Opens the camera when the preview surface is created and releases it when the surface is
 * destroyed, so the camera's lifetime follows the surface rather than the activity. Every preview
 * frame is passed to decode, which uses one shared QRCodeReader and resets it after each attempt.
 * The first frame that yields text sets RESULT_OK and finishes. If the camera cannot be opened,
 * the screen stays up with no frames to decode.
 */
package com.ixroto.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixroto.appllication.MainApplication;

/**
 * 扫描设备上的二维码：摄像头预览的每一帧交给 ZXing 解码，解出后把内容放在 "result" 里返回。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		preview.getHolder().addCallback(this);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// On any failure the camera is released and set to null, so surfaceDestroyed skips it.
			if (camera != null) {
				camera.release();
			}
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before stopping so that no frame reaches a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size is read for each frame because the buffer layout passed to decode
		// depends on it.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		}
	}

	/** 解码一帧 YUV 预览图，没有二维码时返回 null */
	String decode(byte[] yuv, int width, int height) {
		try {
			// The crop covers the whole frame (offset 0,0 at full width and height) without
			// mirroring; only the luminance plane at the start of the buffer is read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			// A frame without a readable code makes decode throw, and that is turned into null.
			return null;
		} finally {
			// reset runs on both paths so that no state from this frame carries into the next
			// attempt.
			reader.reset();
		}
	}
}

/*
 * Shows the string from the launching intent's "json" extra as a QR code image. onCreate reads the
 * extra and computes the code's side length as three quarters of the screen width. onStart, which
 * runs after onCreate, encodes the string with ZXing's QRCodeWriter into a square BitMatrix and
 * converts it into an RGB_565 bitmap for the ImageView. onDestroy recycles whatever bitmap the
 * field still holds.
 */
package com.ixroto.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixroto.util.MyLog;

public class QRCodeActivity extends AppCompatActivity {

	private static final String TAG=QRCodeActivity.class.getSimpleName();
	
	private TextView textview_title;
	private Button button_back;
	
	private ImageView image_qr_code;
	private Bitmap bitmap;
	private String json;
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		json=getIntent().getStringExtra("json");
		initView();
		// The division happens first, so the result truncates: a width of 1080 gives 270 * 3 =
		// 810, and 1082 also gives 810.
		width=getWindowManager().getDefaultDisplay().getWidth()/4*3;
		MyLog.i(TAG, "screen width="+width);
	}

	private void initView()
	{
		image_qr_code=(ImageView)findViewById(R.id.image_qr_code);
		button_back=(Button)findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		textview_title=(TextView)findViewById(R.id.textview_title);
		textview_title.setText(R.string.str_bind_qr_code);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on every start, so the code is re-encoded each time. If encoding fails the bitmap
		// is null, and setImageBitmap(null) leaves the view empty.
		bitmap=generateQRCode(json);
		image_qr_code.setImageBitmap(bitmap);
	}

	/**
	 * Converts the matrix into a packed pixel array in row-major order: i is the column and j the
	 * row, so a 3-wide matrix stores module (2,1) at index 2 + 1*3 = 5. Set modules become black
	 * and all others white.
	 */
	private Bitmap bitMatrix2Bitmap(BitMatrix matrix)
	{
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[i + (j * w)] = color;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // The stride equals w because rawData is packed with no padding between rows.
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

	private Bitmap generateQRCode(String tcJson)
	{
        try {
            // width serves as both dimensions, so the matrix is square. width is set in onCreate,
            // which is why it is already filled in when onStart reaches this call.
            BitMatrix matrix = new QRCodeWriter().encode(tcJson,
                    BarcodeFormat.QR_CODE, width, width);
            return bitMatrix2Bitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null check covers the case where encoding failed. Recycling frees the pixel memory
		// before the field is cleared.
		if(bitmap!=null)
		{
			bitmap.recycle();
			bitmap=null;
		}
	}


}

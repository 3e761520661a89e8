/*
 * Hosts a web shop page in a WebView and connects it to WeChat payment. onCreate configures the
 * WebView, exposes a JavaScriptInterface object to page scripts under the name "Android", and
 * loads a URL built from the stored MOBILE value. When the page calls Android.H5Payment with a
 * comma-separated string, selected fields are extracted and passed to startPay, which sends a
 * PayReq through the WeChat SDK. Results arrive as a "code" extra in onNewIntent, which reports
 * them to the page by calling its alertSendMsg function.
 */
package com.ixroto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixroto.util.MyLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@SuppressLint("SetJavaScriptEnabled")
public class ShopActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler {
	private static final String TAG = ShopActivity.class.getSimpleName();

	private WebView webView = null;
	
	private Button backButton = null;
	private ProgressBar pg1 = null;

	/**
	 * Created as a field initializer with this activity as its context, so it already exists when
	 * onCreate registers it.
	 */
	final JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
	
	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		MyLog.i(TAG, "onPayFinish, errCode = " + baseResp.errCode);
		if(baseResp.getType() == 5)	//COMMAND_PAY_BY_WX
		{

		}
	}

	//微信支付相关
	private boolean startPay(String partnerId, String prepayId, String nonce, String timeStamp, String sign) {
		// Each payment builds a fresh API object and request from the fields the page supplied.
		// packageValue is the fixed "Sign=WXPay", and the boolean from sendReq is returned all the
		// way back to the calling script.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(ShopActivity.this,
				null);
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = nonce;
		req.timeStamp = timeStamp;
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		return wxapi.sendReq(req);
	}

	@SuppressLint("AddJavascriptInterface")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns on hardware acceleration for this window before the content view is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.activity_shop);
		webView = (WebView) findViewById(R.id.webview);
		backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		pg1 = (ProgressBar)findViewById(R.id.progressbar1);
		webViewSetting();
		SharedPreferences apPreferences = getSharedPreferences("MOBILEPASSWORD", 0);
		String username = apPreferences.getString("MOBILE", "");
		// The interface is registered before loadUrl, so the first page loaded can already call
		// Android.H5Payment.
		webView.addJavascriptInterface(myJavaScriptInterface,"Android");
		// If no MOBILE value is stored, the empty default leaves openid and nickname empty in the
		// URL.
		webView.loadUrl("store_id=2"
				+"&openid=" + username
				+"&nickname=" + username
				+"&avatar=");

	}

	private void webViewSetting(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);    //支持JavaScript

		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		webSettings.setDefaultTextEncodingName("UTF-8");

		webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
		webSettings.setAppCacheEnabled(false);//是否使用缓存

		//设置支持缩放
		webSettings.setBuiltInZoomControls(true);
		//设置此属性，可任意比例缩放
		webSettings.setUseWideViewPort(true);

		//使用此设置，可以将WebView超大图片进行压缩显示。
		webSettings.setLoadWithOverviewMode(true);
		/*
		LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
		LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
		LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
		LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
		*/
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		//允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		//可以读取图片
		webSettings.setLoadsImagesAutomatically(true);

		webSettings.setAllowFileAccess(true);

		//开启DOM
		webSettings.setDomStorageEnabled(true);



		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden once loading reaches 100 percent. Below that it is shown with
				// the current percentage.
				if (newProgress == 100) {
					pg1.setVisibility(View.GONE);
				} else {
					pg1.setVisibility(View.VISIBLE);
					pg1.setProgress(newProgress);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
										   SslError error) {
				// Any SSL error cancels the load, so that page is not shown.
				handler.cancel();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning false makes the WebView load every link itself instead of handing it
				// to another app.
				return false;
			}
		});
	}

	public class JavaScriptInterface {
		Context mContext;
		JavaScriptInterface(Context c) {
			mContext = c;
		}
		/**
		 * The string is split on commas and needs at least seven fields. Fewer fields throw
		 * ArrayIndexOutOfBoundsException. Field 1 is the nonce, 3 the partner id, 4 the prepay id,
		 * 5 the sign, and 6 the timestamp. Single quotes are stripped from each, and "]" is also
		 * stripped from field 6, so "'t']" becomes t.
		 */
		@JavascriptInterface
		public boolean H5Payment(String data)
		{
			MyLog.i(TAG, data.toString());
			String json[] = data.split(",");
			String partnerId=json[3].replace("'","");
			String prepayId=json[4].replace("'","");
			String nonce=json[1].replace("'","");
			String timeStamp=json[6].replace("'","").replace("]","");
			String sign=json[5].replace("'","");
			return startPay(partnerId,prepayId,nonce,timeStamp,sign);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		 // Forwards the activity lifecycle to the WebView so page timers and media pause and
		 // resume with the screen.
		 webView.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the page history first, and leaves the activity only when there is no
		// history left.
		if(webView.canGoBack())
		{
			 webView.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cache, history and form data are cleared before destroy, because the WebView cannot be
		// used after it is destroyed.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back)
		{
			finish();
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// -3 is the value used when no "code" extra is present. 0, -1 and -2 are reported to the
		// page through alertSendMsg, with the code passed as the second argument. Any other value
		// does nothing.
		int code = intent.getIntExtra("code", -3);
		if(code == 0)
		{
			//支付成功
			MyLog.i(TAG,"支付成功");
			webView.evaluateJavascript("alertSendMsg('支付成功,跳转中...','0')", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					MyLog.i(TAG, "alertSendMsg"+value);
				}
			});
		}else if(code == -1)
		{
			//支付出错,请联系商户
			MyLog.i(TAG,"支付出错,请联系商户");
			webView.evaluateJavascript("alertSendMsg('支付出错,请联系商户','-1')", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					MyLog.i(TAG, "alertSendMsg"+value);
				}
			});
		}else if(code == -2)
		{
			//用户取消交易
			MyLog.i(TAG,"用户取消交易");
			webView.evaluateJavascript("alertSendMsg('用户取消交易','-2')", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					MyLog.i(TAG, "alertSendMsg"+value);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A result without a "code" extra is ignored. Otherwise the branches below only write to
		// the log and do not update the page.
		int code = intent.getIntExtra("code", -3);
		if(code == -3)
		{
		
		}else{
			if (resultCode == 6) {
				//支付成功
				MyLog.i(TAG, "支付成功");
			} else if (requestCode == 7) {
				//支付出错,请联系商户
				MyLog.i(TAG, "支付出错,请联系商户");
			} else if (requestCode == 8) {
				//用户取消交易
				MyLog.i(TAG, "用户取消交易");

			}
		}
	}
}

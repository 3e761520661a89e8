/*
 * Receives the WeChat Pay result after the payment flow returns to the app. onCreate hands its
 * launching intent to the WeChat SDK, which calls onResp. onResp maps the error code to a "code"
 * extra and a result code, opens ShopActivity with that intent and finishes, so this screen does
 * not stay open.
 */
package com.ixroto.activity.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixroto.activity.BaseAppCompatActivity;
import com.ixroto.activity.ShopActivity;
import com.ixroto.util.MyLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseAppCompatActivity implements View.OnClickListener, IWXAPIEventHandler {
	private final static String TAG = "WXPayEntryActivity";

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		MyLog.i(TAG, "onPayFinish, errCode = " + resp.errCode);

		Intent intent = new Intent(this, ShopActivity.class);
		// A success whose response type is not a pay command sets neither the extra nor a result.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				intent.putExtra("code", 0);
				setResult(6, intent);
			}
		} else if (resp.errCode
				== BaseResp.ErrCode.ERR_COMM) {
			intent.putExtra("code", -1);
			setResult(7, intent);
		} else if (resp.errCode
				== BaseResp.ErrCode.ERR_USER_CANCEL) {
			intent.putExtra("code", -2);
			setResult(8, intent);
		} else {
			MyLog.e(TAG, "微信支付错误：" + resp.errCode);
		}
		// Runs on every path, so the shop screen reopens whatever the outcome.
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "WXID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onClick(View v) {

	}
}

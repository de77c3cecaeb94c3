/*
 * Loads the company introduction page into a WebView. It sends one request with the token and
 * employee id, encoded as Base64 JSON plus an MD5 signature of that JSON. The reply's "one" field
 * is Base64-decoded and used only if its MD5 equals "two", and a 200 result that carries a URL
 * loads that URL. Results 240 and 244 show toast messages, 210 shows the empty panel, and
 * transport errors or a signature mismatch show the failure panel.
 */
package com.sollatix.jbxg.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.ConpanyInformationBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 公司介绍
public class CompanyIntroductionActivity extends BaseActivity {
	private WebView webview;
	private RelativeLayout relativeLoading, loadRelative, noDataRelative, noNetRelative, loadFailRelative;
	private TextView textview01;
	private ImageView gsLogo;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_introduction);
		setBtnBack();
		setTitleName("公司介绍");
		initView();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		webview = (WebView) findViewById(R.id.webview);
		// Turns off the WebView's saving of form passwords; the API is deprecated, which is why
		// the warning is suppressed on this method.
		webview.getSettings().setSavePassword(false);
		textview01 = (TextView) findViewById(R.id.textview01);
		gsLogo = (ImageView) findViewById(R.id.gsLogo);

		relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
		noDataRelative = (RelativeLayout) findViewById(R.id.noDataRelative);
		loadFailRelative = (RelativeLayout) findViewById(R.id.loadFailRelative);
		noNetRelative = (RelativeLayout) findViewById(R.id.noNetRelative);
		loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);

		// Without a network only the no-network panel is shown; no request is sent and nothing
		// retries later.
		if (NetIsOK(this)) {
			relativeLoading.setVisibility(View.VISIBLE);
			postData();
		} else {
			noNetRelative.setVisibility(View.VISIBLE);
		}
	}

	private void postData() {
		Map<String, Object> map = new HashMap<>();
		map.put("token", getUserToken());
		map.put("employee_id", getUserId_2());
		JSONObject jsonObject = new JSONObject(map);
		MyApplication.apiService.getCompanyInfo(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// A null response, empty body, non-200 status or error body counts as a failed
				// load.
				if (response == null || response.body() == null || response.code() != 200 || response.errorBody() != null) {
					relativeLoading.setVisibility(View.GONE);
					loadFailRelative.setVisibility(View.VISIBLE);
				} else {
					// The loading panel is hidden before parsing, so every branch below leaves it
					// hidden, including results that match no case.
					relativeLoading.setVisibility(View.GONE);
					BaseBean bean = gson.fromJson(response.body(), BaseBean.class);
					Log.i("tag----", Base64Decoder.decode(bean.getOne()));
					// The payload is parsed only when its MD5 equals the "two" field; otherwise
					// the failure panel is shown.
					if (bean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(bean.getOne())))) {
						ConpanyInformationBean conpanyInformationBean = gson.fromJson(Base64Decoder.decode(bean.getOne()), ConpanyInformationBean.class);
						// A 200 result with no info or no URL matches none of the later cases, so
						// the screen ends up with every panel hidden and nothing loaded.
						if (conpanyInformationBean.getResult() == 200 && conpanyInformationBean.getInfo() != null && conpanyInformationBean.getInfo().getUrl() != null) {
							webview.loadUrl(conpanyInformationBean.getInfo().getUrl());
						} else if (conpanyInformationBean.getResult() == 240) {
							// Results 240 and 244 show account-status messages for
							// StrUtils.toast3Time and leave the WebView empty.
							builder.show("此账号未注册", StrUtils.toast3Time);
						} else if (conpanyInformationBean.getResult() == 244) {
							builder.show("此账号已被冻结", StrUtils.toast3Time);
						} else if (conpanyInformationBean.getResult() == 210) {
							noDataRelative.setVisibility(View.VISIBLE);
						}
					} else {
						loadFailRelative.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				relativeLoading.setVisibility(View.GONE);
				loadFailRelative.setVisibility(View.VISIBLE);
			}
		});
	}

}

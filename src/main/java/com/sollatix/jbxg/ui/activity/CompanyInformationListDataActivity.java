/*
 * Shows a paged, pull-to-refresh list of company notices from the server and opens a detail screen
 * when an item is tapped. initView and onRefresh reset to page 1 and call postData. postData sends
 * the token, employee id, last_index and page as a Base64-encoded JSON string plus an MD5 of that
 * same string, and accepts a reply only when the MD5 of its decoded "one" field equals its "two"
 * field. The firstGetData flag decides whether a reply builds a new adapter or appends to the
 * current one. currentPage is advanced before a load-more request and stepped back when that
 * request does not succeed, while overlay panels show loading, empty, no-network or failure states
 * in place of the list.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.CompanyInformationListAdapter;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.CompanyInListBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 公司信息列表
public class CompanyInformationListDataActivity extends BaseActivity implements CompanyInformationListAdapter.OnItemClickListenerInterface, XListView.IXListViewListener {

	/**
	 * loadRelative wraps the state panels and is hidden once the first page shows; the inner
	 * panels are switched on one at a time for loading, empty, no-network and failure.
	 */
	private RelativeLayout relativeLoading, loadRelative, noDataRelative, noNetRelative, loadFailRelative;
	private XListView listView;
	private CompanyInformationListAdapter companyInformationListAdapter;
	/**
	 * Stays true until a first-page reply with result 200 arrives; while it is true, a successful
	 * reply replaces the adapter instead of appending to it.
	 */
	private boolean firstGetData = true;
	/**
	 * Set by onLoadMore; once the first page is shown, replies are dropped unless this is true.
	 */
	private boolean onLoadMore = false;
	/**
	 * 1-based page number, raised before each load-more request and lowered again when that
	 * request fails, so it ends up on the last page actually received.
	 */
	private int currentPage = 1;
	/**
	 * Sent as last_index; every path in this class keeps it at 0.
	 */
	private int _index_ = 0;
	/**
	 * max_page from the latest 200 reply; it is 0 before that, so a load-more gesture before the
	 * first page arrives only reports no more data.
	 */
	private int totalPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conpany_information_list_data);
		setBtnBack();
		setTitleName("公司信息");
		initView();
	}

	@Override
	protected void initView() {
		listView = (XListView) findViewById(R.id.ListView);
		// Pull-down calls onRefresh and pull-up calls onLoadMore on this activity.
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// 初始化视图
		loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
		relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
		noDataRelative = (RelativeLayout) findViewById(R.id.noDataRelative);
		noNetRelative = (RelativeLayout) findViewById(R.id.noNetRelative);
		loadFailRelative = (RelativeLayout) findViewById(R.id.loadFailRelative);

		// 检查网络状态
		if (NetIsOK(CompanyInformationListDataActivity.this)) {
			currentPage = 1;
			_index_ = 0;
			loadRelative.setVisibility(View.VISIBLE);
			relativeLoading.setVisibility(View.VISIBLE);
			noNetRelative.setVisibility(View.GONE);
			noDataRelative.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			firstGetData = true;
			// A blank token or employee id goes to the login screen instead of sending a request,
			// so the list stays hidden behind the loading panel.
			if (!getUserToken().equals("") && !getUserId_2().equals("")) {
				postData(currentPage, _index_);
			} else {
				goToActivity(LoginActivity.class);
			}
		} else {
			loadRelative.setVisibility(View.VISIBLE);
			noNetRelative.setVisibility(View.VISIBLE);
			relativeLoading.setVisibility(View.GONE);
			noDataRelative.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * The same JSON string is Base64-encoded as the payload and MD5-hashed as its signature, so
	 * both must come from one toString call. For example, the first load-more after page 1 sends
	 * page 2 with last_index 0.
	 */
	private void postData(int page, int lastIndex) {
		Log.i("tag----", getUserId_2());
		Map<String, Object> map = new HashMap<>();
		map.put("token", getUserToken());
		map.put("employee_id", getUserId_2());
		map.put("last_index", lastIndex);//要传
		map.put("page", page);//要传
		JSONObject jsonObject = new JSONObject(map);
		// Retrofit runs enqueue callbacks on the Android main thread, so the callbacks below
		// change views directly.
		MyApplication.apiService.getCompanyNoticeList(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// A non-2xx status, an error body or an empty body all fall through to the failure
				// branch at the bottom.
				if (response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200) {
					Log.i("tag----", response.body());
					BaseBean bean = gson.fromJson(response.body(), BaseBean.class);
					// Integrity check: "one" is Base64-decoded, hashed and compared with "two"; on
					// a mismatch the payload is never parsed.
					if (bean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(bean.getOne())))) {
						Log.i("tag----", Base64Decoder.decode(bean.getOne()));
						CompanyInListBean companyInListBean = gson.fromJson(Base64Decoder.decode(bean.getOne()), CompanyInListBean.class);
						if (firstGetData) {
							// For the first page, results 310, 320, 330 and 340 go to login, 210
							// shows the empty panel, 200 builds the list, and any other result
							// shows the failure panel.
							if (companyInListBean.getResult() == 310 || companyInListBean.getResult() == 320 || companyInListBean.getResult() == 330 || companyInListBean.getResult() == 340) {
								goToActivity(LoginActivity.class);
							} else if (companyInListBean.getResult() == 210) {
								relativeLoading.setVisibility(View.GONE);
								noDataRelative.setVisibility(View.VISIBLE);
								// 没数据
							} else if (companyInListBean.getResult() == 200) {
								listView.setVisibility(View.VISIBLE);
								loadRelative.setVisibility(View.GONE);
								// Clearing the flag here switches every later reply into append
								// mode until onRefresh sets it again.
								firstGetData = false;
								// 更新视图
								companyInformationListAdapter = new CompanyInformationListAdapter(CompanyInformationListDataActivity.this, companyInListBean.getInfo());
								// Sets the upper bound for onLoadMore; with max_page 3, pages 2
								// and 3 can be fetched and the next pull shows no more data.
								totalPage = companyInListBean.getMax_page();
								listView.setAdapter(companyInformationListAdapter);
								companyInformationListAdapter.setOnItemClickListener(CompanyInformationListDataActivity.this);
								listView.stopRefresh();
							} else {
								relativeLoading.setVisibility(View.GONE);
								loadFailRelative.setVisibility(View.VISIBLE);
							}
							listView.stopRefresh();
						} else {
							// In append mode, a reply with no load-more pending is discarded
							// without stopping any spinner.
							if (!onLoadMore) {
								return;
							}
							if (companyInListBean.getResult() == 310 || companyInListBean.getResult() == 320 || companyInListBean.getResult() == 330 || companyInListBean.getResult() == 340) {
								goToActivity(LoginActivity.class);
								// A non-200 result rolls the page back, so the next pull asks for
								// the same page again: a failed page 3 leaves currentPage at 2.
								currentPage--;
							} else if (companyInListBean.getResult() == 210) {
								// 没数据
								currentPage--;
							} else if (companyInListBean.getResult() == 200) {
								firstGetData = false;
								// 更新视图
								companyInformationListAdapter.addDatas(companyInListBean.getInfo());
								companyInformationListAdapter.setOnItemClickListener(CompanyInformationListDataActivity.this);
								totalPage = companyInListBean.getMax_page();
								listView.stopRefresh();
							} else {
								currentPage--;
							}
							listView.stopLoadMore();
						}
					} else {
						relativeLoading.setVisibility(View.GONE);
						loadFailRelative.setVisibility(View.VISIBLE);
						listView.stopRefresh();
						// The page is rolled back only once the list is showing; during the first
						// load currentPage stays at 1.
						if (!firstGetData) currentPage--;
					}
				} else {
					relativeLoading.setVisibility(View.GONE);
					loadFailRelative.setVisibility(View.VISIBLE);
					listView.stopRefresh();
					if (!firstGetData) currentPage--;
				}

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				relativeLoading.setVisibility(View.GONE);
				loadFailRelative.setVisibility(View.VISIBLE);
				listView.stopRefresh();
				if (!firstGetData) currentPage--;
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 in first-load mode, so a successful reply replaces the
		// adapter and drops every appended page.
		if (NetIsOK(CompanyInformationListDataActivity.this)) {
			currentPage = 1;
			_index_ = 0;
			firstGetData = true;
			postData(currentPage, _index_);
		} else {
			Toast.makeText(CompanyInformationListDataActivity.this, "数据加载完成", Toast.LENGTH_LONG).show();
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (NetIsOK(CompanyInformationListDataActivity.this)) {
			// With currentPage 1 and totalPage 3, page 2 is requested; with currentPage 3, only
			// dataNoMore is called.
			if (currentPage + 1 <= totalPage) {
				currentPage++;
				Log.i("paseIndex---", currentPage + "");
				onLoadMore = true;
				postData(currentPage, _index_);
			} else {
				listView.dataNoMore();
			}
		} else {
			Toast.makeText(CompanyInformationListDataActivity.this, StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
			listView.stopLoadMore();
		}
	}

	@Override
	public void setOnItemClick(int position, String item_id) {
		Intent it = new Intent(CompanyInformationListDataActivity.this, NoticeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", item_id);
		bundle.putString("type", "3");
		it.putExtras(bundle);
		startActivity(it);
	}

}

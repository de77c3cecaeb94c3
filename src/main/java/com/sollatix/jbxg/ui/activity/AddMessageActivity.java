/*
 * Screen where an employee types and posts a message. Tapping the confirm button checks the
 * network and that the trimmed text is non-empty, then turns the button into a loading indicator
 * and calls postData. postData sends the request as Base64 JSON plus its MD5 through
 * addLeaveMessage. It then checks that the reply's two field matches the MD5 of its decoded one
 * field, and branches on the result code. finishActivity implements LoadingFinishInterface and
 * closes the screen.
 */
package com.sollatix.jbxg.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.ApplyGoBean;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.LoadingButton;
import com.sollatix.jbxg.widget.LoadingFinishInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 添加留言
 */

public class AddMessageActivity extends BaseActivity implements View.OnClickListener, LoadingFinishInterface {
    /**
     * Serves as both the submit button and a loading indicator. Every startLoading is ended by
     * exactly one loadingSuccessful or loadingFailed in each branch of the callbacks in postData.
     */
    private LoadingButton confimSure;
    private EditText editContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds views once it is
        // inflated.
        setContentView(R.layout.apply_go_activity);
        initView();
        setTitleName("添加留言");
        setBtnBack();
    }

    @Override
    protected void initView() {
        confimSure = findViewById(R.id.confimSure);
        editContent = findViewById(R.id.editContent);
        confimSure.setOnClickListener(this);
        // All three callbacks are empty, so typing triggers nothing; validation happens only on
        // click.
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.confimSure) {
            //判断网络是否可用
            if (!NetIsOK(AddMessageActivity.this)) {
                builder.show(StrUtils.netIsUnAvalible, StrUtils.toast3Time);
            } else {
                //验证留言内容
                if(editContent.getText().toString().trim().equals("")){
                    builder.show("请输入信息",StrUtils.toast3Time);
                }else {
                    // Loading starts before the request is sent; postData's callbacks are
                    // responsible for ending it.
                    confimSure.startLoading();
                    postData();
                }
            }
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    private void postData() {
        // The three keys become the JSON request body. Its text is produced twice below, once for
        // Base64 and once for MD5. Both produce the same string because nothing changes the object
        // in between.
        Map<Object, Object> map = new HashMap<>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        // The same trimmed text that passed the check in onClick is sent.
        map.put("message", editContent.getText().toString().trim());
        JSONObject jsonObject = new JSONObject(map);
        //进行base64编码
        MyApplication.apiService.addLeaveMessage(
                Base64Encoder.encode(jsonObject.toString().getBytes()),
                PubMethod.getMD5(jsonObject.toString())
        ).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any non-success response, error body, missing body or status other than exactly
                // 200 counts as failure. For example, a 201 is rejected even though isSuccessful
                // is true.
                if (!response.isSuccessful() || response.errorBody() != null || response.body() == null || !(response.code() == 200)) {
                    confimSure.loadingFailed();
                    builder.show("留言失败,请稍候重试", StrUtils.toast3Time);
                    return;
                }
                // The reply is an envelope whose one holds Base64-encoded JSON and whose two holds
                // an MD5.
                BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                // Hashes the decoded one and compares it with two; any mismatch is handled as a
                // failed post.
                if (!baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                    confimSure.loadingFailed();
                    builder.show("留言失败,请稍候重试", StrUtils.toast3Time);
                    return;
                }
                // The same one is decoded again and parsed as the actual result.
                ApplyGoBean applyGoBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), ApplyGoBean.class);
                if (applyGoBean.getResult() == 200) {
                    confimSure.loadingSuccessful();
                    // Lets whichever screen reads this flag know the message list needs reloading.
                    StrUtils.ifRefreshLeaveMessage = true;
                } else if (applyGoBean.getResult() == 310 || applyGoBean.getResult() == 320 ||
                        applyGoBean.getResult() == 330 || applyGoBean.getResult() == 340) {
                    // Result codes 310, 320, 330 and 340 end loading and send the user to
                    // LoginActivity instead of showing an error.
                    confimSure.loadingFailed();
                    goToActivity(LoginActivity.class);
                } else {
                    // Any other result code is shown as a generic failure.
                    confimSure.loadingFailed();
                    builder.show("留言失败,请稍候重试", StrUtils.toast3Time);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Reached when the request itself fails, for example with no connection or a
                // timeout, rather than when the server returns a response.
                confimSure.loadingFailed();
                builder.show("留言失败,请稍候重试", StrUtils.toast3Time);
            }
        });
    }
}

/*
 * Shows a resignation request screen whose single request method, postData, runs twice: on open,
 * with the reason field still empty, it sends only token and employee id, and the reply decides
 * whether a reason already on file is shown read-only or the input and confirm button are offered.
 * Tapping confirm, after network, blank-input and dialog checks, sends the same request with the
 * typed reason. Requests carry the JSON as Base64 plus its MD5, and a reply is used only when its
 * MD5 matches its decoded Base64 payload. clearData blanks stored user fields in two preference
 * files through editors made in onCreate.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ApplyGoActivity extends BaseActivity implements View.OnClickListener, LoadingFinishInterface {

    /**
     * Button whose startLoading, loadingSuccessful and loadingFailed states follow the request
     * started from the confirm dialog.
     */
    private LoadingButton confimSure;
    private TextView textViewReason;
    /**
     * Empty LoadingFinishInterface callback, so the end of the button's loading animation triggers
     * nothing here.
     */
    @Override
    public void finishActivity() {

    }

    /**
     * Both editors are assigned in onCreate after initView returns and are used only by clearData.
     */
    private SharedPreferences.Editor userInFormationEditor;
    private SharedPreferences.Editor editor;

    private EditText editContent;

    /**
     * Three layouts swapped by visibility: no-network notice, loading overlay, and the data area
     * holding the reason text or the input form.
     */
    private RelativeLayout noNetRelative;
    private RelativeLayout relativeLoading;
    private RelativeLayout idRelativeData;

    @Override
    protected void initView() {
        textViewReason = (TextView) findViewById(R.id.textViewReason);
        noNetRelative = (RelativeLayout) findViewById(R.id.noNetRelative);
        relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
        idRelativeData = (RelativeLayout) findViewById(R.id.idRelativeData);
        confimSure = (LoadingButton) findViewById(R.id.confimSure);
        editContent = (EditText) findViewById(R.id.editContent);

        confimSure.setOnClickListener(this);

        // The input is still empty at this point, so postData sends no reason and the reply only
        // tells whether a resignation reason already exists.
        if (NetIsOK(ApplyGoActivity.this)){
            idRelativeData.setVisibility(View.GONE);
            noNetRelative.setVisibility(View.GONE);
            relativeLoading.setVisibility(View.VISIBLE);
            postData();
        }else {
            idRelativeData.setVisibility(View.GONE);
            noNetRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_go_activity);
        // initView starts postData before the editors below are assigned; postData as shown does
        // not touch them.
        initView();
        setTitleName("离职申请");
        setBtnBack();
        // Overwrites shared static preference handles in StrUtils, which other code reading those
        // fields will then see.
        StrUtils.userInFormation = getSharedPreferences(StrUtils.USERTOKENIDIDCARDINFORMATION, Context.MODE_PRIVATE);
        userInFormationEditor = StrUtils.userInFormation.edit();
        StrUtils.spUserToken = getSharedPreferences(StrUtils.USERTOKENID, Context.MODE_PRIVATE);
        editor = StrUtils.spUserToken.edit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confimSure:
                if (!NetIsOK(ApplyGoActivity.this)){
                    builder.show(StrUtils.netIsUnAvalible, StrUtils.toast3Time);
                }else {
                    // Trimming makes whitespace-only input count as empty, e.g. "   " becomes ""
                    // and shows the prompt.
                    if (editContent.getText().toString().trim().equals("")){
                        builder.show("请输入离职原因", StrUtils.toast3Time);
                    }else {
                        // This local builder shadows the builder field used elsewhere in the class
                        // for timed messages, only inside this block.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("您确定要离职吗？");
                        builder.setTitle("温馨提示");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 发送离职申请
                                dialog.dismiss();
                                // The button stays in its loading state until the callback in
                                // postData calls loadingSuccessful or loadingFailed.
                                confimSure.startLoading();
                                postData();
                            }
                        });
                        builder.create().show();
                    }
                }
                break;
        }
    }

    /**
     * 发送离职申请
     */
    private void postData() {
        // token and employee_id are always sent; reason is added only when the trimmed input is
        // non-empty, which tells the initial query apart from a submission.
        Map<String, String> map = new HashMap<>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        if (!editContent.getText().toString().trim().equals("")){
            map.put("reason", editContent.getText().toString().trim());
        }

        JSONObject jsonObject = new JSONObject(map);

        // The request sends the JSON string Base64-encoded from its default-charset bytes, plus
        // the MD5 of that same string; enqueue runs the call asynchronously.
        MyApplication.apiService.goApply(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only an exact 200 with a non-null body passes, so any other status, even another
                // 2xx, takes the failure branch at the end.
                if (response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200) {
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tag---", Base64Decoder.decode(baseBean.getOne()));
                    // Integrity check: field two must equal the MD5 of the Base64-decoded field
                    // one; a mismatch is treated like a load failure.
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        ApplyGoBean applyGoBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), ApplyGoBean.class);
                        // Result 200 ends the button's loading and reveals the data area.
                        if (applyGoBean.getResult() == 200) {
                            confimSure.loadingSuccessful();
                            relativeLoading.setVisibility(View.GONE);
                            idRelativeData.setVisibility(View.VISIBLE);

                            // A null reason, the literal string "null", or "" all mean nothing is
                            // on file, so the form is offered; any other text is shown read-only
                            // and the form is hidden.
                            if (applyGoBean.getReason() != null && !applyGoBean.getReason().equals("null") && !applyGoBean.getReason().equals("")){
                                textViewReason.setVisibility(View.VISIBLE);
                                textViewReason.setText(applyGoBean.getReason());
                                editContent.setVisibility(View.GONE);
                                confimSure.setVisibility(View.GONE);
                            }else {
                                textViewReason.setVisibility(View.GONE);
                                editContent.setVisibility(View.VISIBLE);
                                confimSure.setVisibility(View.VISIBLE);
                            }
                        } else if (applyGoBean.getResult() == 310 || applyGoBean.getResult() == 320
                                || applyGoBean.getResult() == 330 || applyGoBean.getResult() == 340) {
                            relativeLoading.setVisibility(View.GONE);
                            goToActivity(LoginActivity.class);
                        } else {
                            // Any other result code hides the overlay, marks the button failed and
                            // shows the retry message.
                            confimSure.loadingFailed();
                            relativeLoading.setVisibility(View.GONE);
                            builder.show("数据加载失败,请稍候重试", StrUtils.toast3Time);
                        }
                    } else {
                        confimSure.loadingFailed();
                        relativeLoading.setVisibility(View.GONE);
                        builder.show("数据加载失败,请稍候重试", StrUtils.toast3Time);
                    }
                } else {
                    confimSure.loadingFailed();
                    relativeLoading.setVisibility(View.GONE);
                    builder.show("数据加载失败,请稍候重试", StrUtils.toast3Time);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a transport failure only the loading overlay is hidden; the data area keeps
                // whatever visibility it had.
                Log.i("tag---", t.toString());
                relativeLoading.setVisibility(View.GONE);
                confimSure.loadingFailed();
                builder.show("数据加载失败,请稍候重试", StrUtils.toast3Time);
            }
        });
    }

    /**
     * 清除本地的数据
     */
    private void clearData(){

        // Resets each listed user field in the identity preference file: strings to "" and flags
        // to false.
        userInFormationEditor.putString("mobile", "");
        userInFormationEditor.putString("cert_number", "");
        userInFormationEditor.putString("idcard", "");

        userInFormationEditor.putString("GSLX", "");

        userInFormationEditor.putString("GSLXTYPE", "");

        userInFormationEditor.putString("sSGS", "");

        userInFormationEditor.putString("company_id", "");

        userInFormationEditor.putString("Company_tree", "");

        userInFormationEditor.putString("Area_id", "");

        userInFormationEditor.putString("birthday", "");

        userInFormationEditor.putString("nation", "");

        userInFormationEditor.putString("sex", "");

        userInFormationEditor.putString("name", "");

        userInFormationEditor.putString("Join_company_time", "");

        userInFormationEditor.putString("Political", "");
        userInFormationEditor.putString("byxx", "");

        userInFormationEditor.putString("Education", "");

        userInFormationEditor.putString("xzdz", "");

        userInFormationEditor.putBoolean("regIdCardZ", false);

        userInFormationEditor.putBoolean("ifLockIDFace", false);

        userInFormationEditor.putString("IdCardFacePath", "");

        userInFormationEditor.putBoolean("ifLockIDGuoHui", false);

        userInFormationEditor.putBoolean("ifTakePhoto", false);

        userInFormationEditor.putString("IdCardGuoHuiPath", "");
        userInFormationEditor.putString("userHeadLoadPath", "");
        // commit writes synchronously before the second file is cleared.
        userInFormationEditor.commit();

        // Clears phone, token, id, name and photo in the token file, using key names from
        // StrUtils.
        editor.putString(StrUtils.userTel,"");
        editor.putString(StrUtils.userToken,"");
        editor.putString(StrUtils.userId,"");
        editor.putString(StrUtils.userName,"");
        editor.putString(StrUtils.userPhoto,"");
        editor.commit();
        // Puts the confirm button into its success state after both files are written.
        confimSure.loadingSuccessful();
    }
}

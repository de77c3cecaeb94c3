/*
 * Loads the signed-in user's profile with one signed request and fills the screen's text fields
 * from it. onCreate inflates the layout and calls initView, which binds every view and, when the
 * network check passes, calls postData. Its callback unwraps and verifies the reply, then writes
 * the login, certificate and basic sections into the fields, or reacts to the result code with a
 * toast or a move to LoginActivity.
 */
package com.sollatix.jbxg.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.PersonalInformationBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalInformationActivity extends BaseActivity {

    private TextView userLoginTel;
    private TextView userName;
    private TextView userIdCard;
    private TextView userSex;
    private TextView userNation;
    private TextView userBirthday;
    private TextView zyzbh;//执业证编号
    private TextView ssgs;//所属公司
    private TextView rssj;//入职时间
    private TextView whcd;//文化程度
    private TextView byxx;//毕业学校
    private TextView zzmm;//政治面貌
    private TextView xzdz;//现在地址
    private TextView registerTime;
    /**
     * Status panels shown inside loadRelative: spinner, load failure and no network; the scroll
     * view holds the profile fields.
     */
    private RelativeLayout relativeLoading;
    private RelativeLayout loadFailRelative;
    private RelativeLayout noNetRelative;
    private ScrollView scrollView;
    private RelativeLayout loadRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_information_activity);
        // initView starts the request itself, so the title and back button are set while it is in
        // flight.
        initView();
        setTitleName("个人资料");
        setBtnBack();
    }

    /**
     * 控件初始化
     */
    @Override
    protected void initView() {

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        relativeLoading = (RelativeLayout)findViewById(R.id.relativeLoading);
        loadFailRelative = (RelativeLayout)findViewById(R.id.loadFailRelative);
        noNetRelative = (RelativeLayout)findViewById(R.id.noNetRelative);
        loadRelative = (RelativeLayout)findViewById(R.id.loadRelative);


        userLoginTel = (TextView)findViewById(R.id.userLoginTel);
        userName = (TextView)findViewById(R.id.userName);
        userIdCard = (TextView)findViewById(R.id.userIdCard);
        userSex = (TextView)findViewById(R.id.userSex);
        userNation = (TextView)findViewById(R.id.userNation);
        userBirthday = (TextView)findViewById(R.id.userBirthday);
        zyzbh = (TextView)findViewById(R.id.zyzbh);
        ssgs = (TextView)findViewById(R.id.ssgs);
        rssj = (TextView)findViewById(R.id.rssj);
        whcd = (TextView)findViewById(R.id.whcd);
        byxx = (TextView)findViewById(R.id.byxx);
        zzmm = (TextView)findViewById(R.id.zzmm);
        xzdz = (TextView)findViewById(R.id.xzdz);
        registerTime = (TextView)findViewById(R.id.register_time);

        loadRelative.setVisibility(View.VISIBLE);
        // With no network only the no-network panel appears and no request is sent.
        if (NetIsOK(PersonalInformationActivity.this)){
            relativeLoading.setVisibility(View.VISIBLE);
            postData();
        }else{
            noNetRelative.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 访问数据
     */
    private void postData(){
        // Unlike the notice page, the body carries only token and employee_id, encoded and signed
        // the same way: the Base64Encoder text of the JSON plus the PubMethod.getMD5 digest of the
        // raw text.
        Map<String,String> map = new HashMap<>();
        map.put("token",getUserToken());
        map.put("employee_id",getUserId_2());
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.personalInfomation(Base64Encoder.encode(jsonObject.toString().getBytes()),
                        PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Accepts only HTTP 200 with a body and no error body; anything else hides the
                // spinner and shows the fail panel.
                if(response != null && response.body() != null && response.code() == 200 && response.errorBody() ==null){
                    relativeLoading.setVisibility(View.GONE);
                    BaseBean myBaseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----","personalInfomation");
                    // getOne holds the Base64 payload and getTwo the digest of its decoded text; a
                    // mismatch shows the same toast as an unknown result code.
                    if(myBaseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(myBaseBean.getOne())))){
                        PersonalInformationBean infoBean = gson.fromJson(Base64Decoder.decode(myBaseBean.getOne()),
                                PersonalInformationBean.class);
                        if(infoBean.getResult() == 200){
                            try{
                                // The phone number is masked by keeping characters 0 to 2 and 7 to
                                // 10, so 12345678901 becomes 123****8901. Any exception in this
                                // block, such as a missing section or a number shorter than 11
                                // characters, stops the filling at that point and shows the fail
                                // panel; fields already set keep their text.
                                String mobileHead = infoBean.getLogin_info().getMobile().substring(0,3);
                                String mobileTail = infoBean.getLogin_info().getMobile().substring(7,11);
                                userLoginTel.setText(mobileHead+"****"+mobileTail);
                                userName.setText(infoBean.getCert_info().getName());
                                userIdCard.setText(infoBean.getCert_info().getIdcard());
                                userSex.setText(infoBean.getCert_info().getSex());
                                userNation.setText(infoBean.getCert_info().getNation());
                                userBirthday.setText(infoBean.getCert_info().getBirthday());
                                zyzbh.setText(infoBean.getBasic_info().getCert_number());
                                ssgs.setText(infoBean.getBasic_info().getCompany_name());
                                rssj.setText(infoBean.getBasic_info().getJoin_company_time());
                                whcd.setText(infoBean.getBasic_info().getEducation());
                                byxx.setText(infoBean.getBasic_info().getSchool());
                                zzmm.setText(infoBean.getBasic_info().getPolitical());
                                xzdz.setText(infoBean.getBasic_info().getAddress());
                                registerTime.setText(infoBean.getBasic_info().getCreated_at());
                            }catch (Exception e){
                                loadFailRelative.setVisibility(View.VISIBLE);
                            }
                        }else if(infoBean.getResult() == 240){
                            builder.show("此账号未注册",StrUtils.toast3Time);
                        }else if(infoBean.getResult() == 241){
                            builder.show("此账号审核中",StrUtils.toast3Time);
                        }else if(infoBean.getResult() == 242){
                            builder.show("此账号审核未通过",StrUtils.toast3Time);
                        }else if(infoBean.getResult() == 244){
                            builder.show("此账号已被冻结",StrUtils.toast3Time);
                        }else if(infoBean.getResult() == 243){
                            builder.show("密码错误",StrUtils.toast3Time);
                        }else if(infoBean.getResult() == 310 ||
                                infoBean.getResult() == 320 ||
                                infoBean.getResult() == 330 ||
                                infoBean.getResult() == 340){
                            goToActivity(LoginActivity.class);
                        }else if(infoBean.getResult() == 230){
                            builder.show("验证码错误",StrUtils.toast3Time);
                        }else if(infoBean.getResult() == 231){
                            builder.show("验证码过期",StrUtils.toast3Time);
                        }else {
                            builder.show("修改失败,请稍后重试",StrUtils.toast3Time);
                        }
                    }else {
                        builder.show("修改失败,请稍后重试",StrUtils.toast3Time);
                    }
                }else {
                    relativeLoading.setVisibility(View.GONE);
                    loadFailRelative.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures hide the spinner and show the fail panel, as for a rejected
                // HTTP response.
                relativeLoading.setVisibility(View.GONE);
                loadFailRelative.setVisibility(View.VISIBLE);
            }
        });
    }
}

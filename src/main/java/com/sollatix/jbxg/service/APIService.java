/*
 * Declares the server's HTTP endpoints for Retrofit, one method per endpoint, each sending a POST
 * to a path relative to the base URL of the Retrofit instance behind MyApplication.apiService.
 * Most methods are form-encoded and carry exactly two fields, "one" and "two"; AddMessageActivity
 * fills these with the Base64 text of a JSON request and the MD5 of that same JSON text.
 * registerBefore sends no fields, and register is multipart with an extra file part. Every method
 * returns Call<String>, so the Retrofit instance needs a converter that yields the raw body as a
 * String, and the caller parses the envelope itself.
 */
package com.sollatix.jbxg.service;

import com.sollatix.jbxg.tools.StrUtils;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 接口请求
 */

public interface APIService {
    /**
     * Interface fields are implicitly public static final, so this full page address is built from
     * StrUtils.StrUrl once, when the interface is first initialised. A later assignment to StrUrl
     * does not change it.
     */
    String userAgreement = StrUtils.StrUrl + "exam/service_agreement";
    /**
     * Built the same way as userAgreement, so it is fixed to whatever StrUrl held when the
     * interface was initialised.
     */
    String privacyPolicy = StrUtils.StrUrl + "exam/privacy_policy";

    /*员工登录*/
    @FormUrlEncoded
    @POST("employee/login")
    Call<String> login(
            @Field("one") String one,
            @Field("two") String two
    );

    /*员工申请 0*/
    @POST("employee/beforapply")
    Call<String> registerBefore();

    /*员工申请 0101*/
    @FormUrlEncoded
    @POST("employee/applyFirst")
    Call<String> register0101(
            @Field("one") String one,
            @Field("two") String two
    );

    /*员工申请 0102*/
    @FormUrlEncoded
    @POST("employee/applyFirstSave")
    Call<String> register0102(
            @Field("one") String one,
            @Field("two") String two
    );

    /*员工申请 0201*/
    @FormUrlEncoded
    @POST("employee/applySecond")
    Call<String> registerSecond(
            @Field("one") String one,
            @Field("two") String two
    );

    /*员工申请 0202*/
    @FormUrlEncoded
    @POST("employee/applyThird")
    Call<String> registerThird(
            @Field("one") String one,
            @Field("two") String two
    );

    /*员工申请 0301*/
    @FormUrlEncoded
    @POST("employee/applyLast")
    Call<String> registerLast(
            @Field("one") String one,
            @Field("two") String two
    );

    /*员工申请 (multipart: one, two and the photo as the file part "photo")*/
    @Multipart
    @POST("employee/apply")
    Call<String> register(
            @Part("one") String one,
            @Part("two") String two,
            @Part MultipartBody.Part image
    );

    /*获取手机验证码*/
    @FormUrlEncoded
    @POST("employee/makecode")
    Call<String> getSessionCode(
            @Field("one") String one,
            @Field("two") String two
    );

    /*手机三方验证*/
    @FormUrlEncoded
    @POST("employee/phonevalidate")
    Call<String> init3W(
            @Field("one") String one,
            @Field("two") String two
    );

    /*获取手机验证码状态*/
    @FormUrlEncoded
    @POST("employee/validateMobile")
    Call<String> getPhoneState(
            @Field("one") String one,
            @Field("two") String two
    );

    /*企业树状结构*/
    @FormUrlEncoded
    @POST("employee/getcompany")
    Call<String> registerCompanyTree(
            @Field("one") String one,
            @Field("two") String two
    );

    /*个人信息*/
    @FormUrlEncoded
    @POST("employee/infomation")
    Call<String> personalInfomation(
            @Field("one") String one,
            @Field("two") String two
    );

    /*修改密码*/
    @FormUrlEncoded
    @POST("employee/changepwd")
    Call<String> changepwd(
            @Field("one") String one,
            @Field("two") String two
    );

    /*修改手机号*/
    @FormUrlEncoded
    @POST("employee/changemobile")
    Call<String> changeTel(
            @Field("one") String one,
            @Field("two") String two
    );

    /*申请离职*/
    @FormUrlEncoded
    @POST("employee/dimissionapply")
    Call<String> goApply(
            @Field("one") String one,
            @Field("two") String two
    );

    /*忘记密码*/
    @FormUrlEncoded
    @POST("employee/forgetenpassword")
    Call<String> findPassword(
            @Field("one") String one,
            @Field("two") String two
    );

    /*通知公告列表*/
    @FormUrlEncoded
    @POST("notice/getlist")
    Call<String> baseGetData(
            @Field("one") String one,
            @Field("two") String two
    );

    /*通知公告信息详情*/
    @FormUrlEncoded
    @POST("notice/getinfo")
    Call<String> noticeInfoDetail(
            @Field("one") String one,
            @Field("two") String two
    );

    /*公司信息*/
    @FormUrlEncoded
    @POST("company/getinfo")
    Call<String> getCompanyInfo(
            @Field("one") String one,
            @Field("two") String two
    );

    /*公司文章列表*/
    @FormUrlEncoded
    @POST("company/articlelist")
    Call<String> getArticlelist(
            @Field("one") String one,
            @Field("two") String two
    );

    /*公司文章详情*/
    @FormUrlEncoded
    @POST("company/articleinfo")
    Call<String> articleInfo(
            @Field("one") String one,
            @Field("two") String two
    );

    /*公司通知列表*/
    @FormUrlEncoded
    @POST("company/noticelist")
    Call<String> getCompanyNoticeList(
            @Field("one") String one,
            @Field("two") String two
    );

    /*公司通知信息详情*/
    @FormUrlEncoded
    @POST("company/noticeinfo")
    Call<String> noticeCompanyInfo(
            @Field("one") String one,
            @Field("two") String two
    );

    /*获取版本信息*/
    @FormUrlEncoded
    @POST("upgrade/index")
    Call<String> upDataVersion(
            @Field("one") String one,
            @Field("two") String two
    );

    /*考试重新刷取时间戳*/
    @FormUrlEncoded
    @POST("exam/get_time_stamp")
    Call<String> correctionTime(
            @Field("one") String one,
            @Field("two") String two
    );

    /*进入考试*/
    @FormUrlEncoded
    @POST("exam/exam")
    Call<String> examExam(
            @Field("one") String one,
            @Field("two") String two
    );

    /*考试题目提示接口*/
    @FormUrlEncoded
    @POST("exam/exam_remind")
    Call<String> examRemind(
            @Field("one") String one,
            @Field("two") String two
    );

    /*考试试卷列表*/
    @FormUrlEncoded
    @POST("exam/exam_list")
    Call<String> testList(
            @Field("one") String one,
            @Field("two") String two
    );

    /*考试成绩列表*/
    @FormUrlEncoded
    @POST("exam/exam_history")
    Call<String> testScoreList(
            @Field("one") String one,
            @Field("two") String two
    );

    /*考试单选题*/
    @FormUrlEncoded
    @POST("exam/get_single_choice")
    Call<String> getSingleChoice(
            @Field("one") String one,
            @Field("two") String two
    );

    /*考试多选题*/
    @FormUrlEncoded
    @POST("exam/get_multiple_choice")
    Call<String> getMoreChoice(
            @Field("one") String one,
            @Field("two") String two
    );

    /*考试判断题*/
    @FormUrlEncoded
    @POST("exam/get_judge")
    Call<String> getJudge(
            @Field("one") String one,
            @Field("two") String two
    );

    /*记录用户交卷时的答案*/
    @FormUrlEncoded
    @POST("exam/save_question")
    Call<String> saveQuestion(
            @Field("one") String one,
            @Field("two") String two
    );

    /*记录用户模拟考试交卷时的答案*/
    @FormUrlEncoded
    @POST("exam/save_imitate_question")
    Call<String> saveImitateQuestion(
            @Field("one") String one,
            @Field("two") String two
    );

    /*进入模拟考试*/
    @FormUrlEncoded
    @POST("exam/imitate_exam")
    Call<String> imitateExam(
            @Field("one") String one,
            @Field("two") String two
    );

    /*模拟考试成绩列表*/
    @FormUrlEncoded
    @POST("exam/imitate_exam_history")
    Call<String> simulationTestScoreList(
            @Field("one") String one,
            @Field("two") String two
    );

    /*标识人员在某公司首次考试*/
    @FormUrlEncoded
    @POST("exam/is_before_exam")
    Call<String> tagBeforeExam(
            @Field("one") String one,
            @Field("two") String two
    );

    /*首次考试*/
    @FormUrlEncoded
    @POST("exam/before_exam")
    Call<String> beforeExam(
            @Field("one") String one,
            @Field("two") String two
    );

    /*提交是否接取考试通知*/
    @FormUrlEncoded
    @POST("exam/before_exam_remind")
    Call<String> examNotice(
            @Field("one") String one,
            @Field("two") String two
    );

    /*留言列表*/
    @FormUrlEncoded
    @POST("message/getlist")
    Call<String> getLeaveMessage(
            @Field("one") String one,
            @Field("two") String two
    );

    /*留言内容添加*/
    @FormUrlEncoded
    @POST("message/makemessage")
    Call<String> addLeaveMessage(
            @Field("one") String one,
            @Field("two") String two
    );

    /*承诺书列表*/
    @FormUrlEncoded
    @POST("commitment/getListUrl")
    Call<String> signList(
            @Field("one") String one,
            @Field("two") String two
    );

    /*证书地址*/
    @FormUrlEncoded
    @POST("commitment/getCertUrl")
    Call<String> credentials(
            @Field("one") String one,
            @Field("two") String two
    );

    /*是否签名*/
    @FormUrlEncoded
    @POST("Commitment/is_sign")
    Call<String> is_sign(
            @Field("one") String one,
            @Field("two") String two
    );

    /*是否设置签名识别*/
    @FormUrlEncoded
    @POST("Employee/signSystem")
    Call<String> sign_system(
            @Field("one") String one,
            @Field("two") String two
    );

    /*签名提醒*/
    @FormUrlEncoded
    @POST("Employee/signRemind")
    Call<String> sign_remind(
            @Field("one") String one,
            @Field("two") String two
    );

    /*教育学习*/
    @FormUrlEncoded
    @POST("Education/getUrl")
    Call<String> getEducation(
            @Field("one") String one,
            @Field("two") String two
    );

    /*分享页面*/
    @FormUrlEncoded
    @POST("Commitment/getShare")
    Call<String> getShareUrl(
            @Field("one") String one,
            @Field("two") String two
    );

    /*承诺书详情*/
    @FormUrlEncoded
    @POST("Commitment/getInfo")
    Call<String> ContractDetail(
            @Field("one") String one,
            @Field("two") String two
    );

    /*承诺书列表数据*/
    @FormUrlEncoded
    @POST("Commitment/getList")
    Call<String> commitmentGetData(
            @Field("one") String one,
            @Field("two") String two
    );
}

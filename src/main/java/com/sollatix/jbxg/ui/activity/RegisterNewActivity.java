/*
 * Runs registration as one activity whose visible section follows the state string: showState
 * shows the matching step, next() validates and submits it, and apply() moves to whatever status
 * the server returns. Entered values are saved to the StrUtils.userInFormation preferences, and
 * each request is built from those saved values, so a step must store its values before sending.
 * Every request body is a Base64 JSON payload plus its MD5, and post() checks every response the
 * same way. Company selection runs through four list fragments driven by EventBus strings, static
 * arrays and shared Bundles.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.CompanyTreeBean;
import com.sollatix.jbxg.bean.CompanyTreeInfoBean;
import com.sollatix.jbxg.bean.GetSessionCodeBean;
import com.sollatix.jbxg.bean.Register03Bean;
import com.sollatix.jbxg.bean.RegisterBeforeBean;
import com.sollatix.jbxg.fragment.CityFragment;
import com.sollatix.jbxg.fragment.HomeTownFragment;
import com.sollatix.jbxg.fragment.ProvinceFragment;
import com.sollatix.jbxg.fragment.SelegmentPartFragment;
import com.sollatix.jbxg.myInterface.ShowFragmentInterface;
import com.sollatix.jbxg.psNew.TakePictureIdCardNew;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.PopopWindowCompanyType;
import com.sollatix.jbxg.widget.PopopWindowZZMM;
import com.sollatix.jbxg.widget.PopupWindowEducation;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 注册: 按注册状态(Sesssionstate)分步填写, 每步提交后服务器返回新的状态(employee_status)
 * "1" 验证手机号 -> 20 身份信息 -> 30 身份证照片 -> 40 所属公司 -> 50 学历 -> 60 人脸识别后提交 -> 70 审核中
 * 填写的信息暂存在 userInFormations 中, 从登录页的注册按钮再次进入时从服务器记录的状态继续
 */
public class RegisterNewActivity extends BaseActivity implements View.OnClickListener, ShowFragmentInterface {

    /**
     * 一级公司列表(ProvinceFragment 读取)：名称、id、树、上级 id、地区 id，下标一一对应
     */
    public static String[] companyNames01 = new String[0];
    /**
     * These are replaced together from one children("0") result in showPicker, so the five arrays
     * always have equal length and matching indexes.
     */
    public static String[] companyIds01 = new String[0];
    public static String[] company_trees01 = new String[0];
    public static String[] company_ParentIds01 = new String[0];
    public static String[] company_AreaIds01 = new String[0];

    /**
     * Request codes for onActivityResult; the card photos are accepted only with RESULT_OK, and
     * the face result only with result code 141.
     */
    private static final int ID_CARD_FACE = 1, ID_CARD_GUOHUI = 2, TAKE_FACE = 3;
    /**
     * STATES[i] is shown by STEPS[i]; a status not in this list hides every step and has no
     * matching case in next().
     */
    private static final String[] STATES = {"1", "20", "30", "40", "50", "60", "70"};
    private static final int[] STEPS = {R.id.regStep1, R.id.regStep20, R.id.regStep30, R.id.regStep40,
            R.id.regStep50, R.id.regStep60, R.id.regStep70};

    /**
     * The current step as the server's status text; next() switches on it and filled() picks its
     * rows by it.
     */
    private String state;
    private TextView regNext, regGetCode, regCompany, regCompanyType, regEducation, regPolitical;
    private EditText regTel, regCode, regIdcard;
    private ImageView regIdFace, regIdBack, regFace;
    private LinearLayout regPicker;
    //各步的输入项: 所在步骤、控件、保存的键、为空时的提示
    private Object[][] fields;
    private List<CompanyTreeInfoBean> companys;
    //二至四级公司列表, 即 CityFragment、HomeTownFragment、SelegmentPartFragment 的 arguments
    private Bundle bundle02 = new Bundle(), bundle03 = new Bundle(), bundle04 = new Bundle();
    private String[] educations, politicals, companyTypeNames, companyTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_new_activity);
        setTitleName("注册");
        setBtnBack();
        // This must be set before initView, because initView restores the saved fields from these
        // preferences.
        StrUtils.userInFormation = getSharedPreferences(StrUtils.USERTOKENIDIDCARDINFORMATION, MODE_PRIVATE);
        initView();
        state = getIntent().getStringExtra("Sesssionstate");
        showState(state == null ? "1" : state);
    }

    @Override
    protected void initView() {
        regNext = (TextView) findViewById(R.id.regNext);
        regGetCode = (TextView) findViewById(R.id.regGetCode);
        regCompany = (TextView) findViewById(R.id.regCompany);
        regCompanyType = (TextView) findViewById(R.id.regCompanyType);
        regEducation = (TextView) findViewById(R.id.regEducation);
        regPolitical = (TextView) findViewById(R.id.regPolitical);
        regTel = (EditText) findViewById(R.id.regTel);
        regCode = (EditText) findViewById(R.id.regCode);
        regIdcard = (EditText) findViewById(R.id.regIdcard);
        regIdFace = (ImageView) findViewById(R.id.regIdFace);
        regIdBack = (ImageView) findViewById(R.id.regIdBack);
        regFace = (ImageView) findViewById(R.id.regFace);
        regPicker = (LinearLayout) findViewById(R.id.regPicker);
        // Each row is {step, view, preference key, empty-field message}. Steps 30 and 60 have no
        // rows because they check photo flags instead. The company and type rows save the
        // displayed names; the pickers save the ids under other keys.
        fields = new Object[][]{
                {"1", regTel, "mobile", "请输入手机号"},
                {"20", findViewById(R.id.regName), "name", "请输入姓名"},
                {"20", findViewById(R.id.regSex), "sex", "请输入性别"},
                {"20", findViewById(R.id.regNation), "nation", "请输入民族"},
                {"20", findViewById(R.id.regBirthday), "birthday", "请输入出生日期"},
                {"20", regIdcard, "idcard", "请输入身份证号"},
                {"20", findViewById(R.id.regAddress), "xzdz", "请输入现住地址"},
                {"40", regCompany, "sSGS", "请选择所属公司"},
                {"40", regCompanyType, "GSLX", "请选择公司类型"},
                {"40", findViewById(R.id.regCert), "cert_number", "请输入证书编号"},
                {"40", findViewById(R.id.regJoinTime), "Join_company_time", "请输入入职时间"},
                {"50", regEducation, "Education", "请选择学历"},
                {"50", regPolitical, "Political", "请选择政治面貌"},
                {"50", findViewById(R.id.regSchool), "byxx", "请输入毕业学校"}};
        //暂存的信息
        for (Object[] field : fields) {
            ((TextView) field[1]).setText(StrUtils.userInFormation.getString((String) field[2], ""));
        }
        // A saved photo is shown only when its flag is set, since onActivityResult stores the path
        // and the flag together.
        if (StrUtils.userInFormation.getBoolean("ifLockIDFace", false)) {
            regIdFace.setImageBitmap(BitmapFactory.decodeFile(StrUtils.userInFormation.getString("IdCardFacePath", "")));
        }
        if (StrUtils.userInFormation.getBoolean("ifLockIDGuoHui", false)) {
            regIdBack.setImageBitmap(BitmapFactory.decodeFile(StrUtils.userInFormation.getString("IdCardGuoHuiPath", "")));
        }
        for (int id : new int[]{R.id.regNext, R.id.regGetCode, R.id.regCompany, R.id.regCompanyType,
                R.id.regEducation, R.id.regPolitical, R.id.regIdFace, R.id.regIdBack, R.id.regFace}) {
            findViewById(id).setOnClickListener(this);
        }
        //四级公司选择
        CityFragment cityFragment = new CityFragment();
        // The fields keep these same Bundle objects, so selectCompany later writes the level lists
        // straight into the fragments' arguments.
        cityFragment.setArguments(bundle02);
        HomeTownFragment homeTownFragment = new HomeTownFragment();
        homeTownFragment.setArguments(bundle03);
        SelegmentPartFragment selegmentPartFragment = new SelegmentPartFragment();
        selegmentPartFragment.setArguments(bundle04);
        getSupportFragmentManager().beginTransaction().add(R.id.company01, new ProvinceFragment())
                .add(R.id.company02, cityFragment).add(R.id.company03, homeTownFragment)
                .add(R.id.company04, selegmentPartFragment).commit();
    }

    /**
     * 显示该状态的一步
     */
    private void showState(String s) {
        state = s;
        for (int i = 0; i < STATES.length; i++) {
            // Exactly one section stays visible for a known status; for example, "40" shows
            // regStep40 and hides the other six.
            findViewById(STEPS[i]).setVisibility(STATES[i].equals(s) ? View.VISIBLE : View.GONE);
        }
        // The company picker is closed on every step change, so it never shows over another step.
        regPicker.setVisibility(View.GONE);
        regNext.setText(s.equals("60") ? "提交" : "下一步");
        // At 70 there is nothing left to submit, so the button is hidden.
        regNext.setVisibility(s.equals("70") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regNext:
                // Without a network, next() is never called, so nothing is saved either.
                if (!NetIsOK(this)) {
                    builder.show(StrUtils.netIsUnAvalible, StrUtils.toast3Time);
                    return;
                }
                next();
                break;
            case R.id.regGetCode:
                if (regTel.getText().toString().trim().equals("")) {
                    builder.show("请输入手机号", StrUtils.toast3Time);
                } else if (regTel.getText().toString().trim().length() != 11) {
                    builder.show("手机号码位数有误", StrUtils.toast3Time);
                } else {
                    getSessionCode();
                }
                break;
            case R.id.regCompany:
                // The tree is fetched once and later taps reuse companys; a failed load leaves it
                // null, so the next tap tries again.
                if (companys == null) {
                    getCompanyTree();
                } else {
                    showPicker();
                }
                break;
            case R.id.regCompanyType:
            case R.id.regEducation:
            case R.id.regPolitical:
                // educations stands for all three option lists because getOptions fills them
                // together; until a load succeeds, each tap fetches again.
                if (educations == null) {
                    getOptions(v.getId());
                } else {
                    showPopup(v.getId());
                }
                break;
            case R.id.regIdFace:
                // Both card sides use the same capture screen and are told apart only by the
                // request code.
                startActivityForResult(new Intent(this, TakePictureIdCardNew.class), ID_CARD_FACE);
                break;
            case R.id.regIdBack:
                startActivityForResult(new Intent(this, TakePictureIdCardNew.class), ID_CARD_GUOHUI);
                break;
            case R.id.regFace:
                Intent intent = new Intent(this, TakePictureFaceActivity.class);
                // These come from the saved preferences, so the phone, certificate, ID number and
                // chosen company must already have been stored by earlier steps.
                for (String key : new String[]{"mobile", "cert_number", "idcard", "company_id"}) {
                    intent.putExtra(key, StrUtils.userInFormation.getString(key, ""));
                }
                startActivityForResult(intent, TAKE_FACE);
                break;
        }
    }

    /**
     * 提交当前一步
     */
    private void next() {
        // Status 70 and unknown values have no case, so the click does nothing.
        switch (state) {
            case "1":
                // filled() saves the phone before the length checks, so map("mobile") reads the
                // number just typed; the code is never saved and is taken from the field.
                if (!filled()) return;
                if (regTel.getText().toString().trim().length() != 11) {
                    builder.show("手机号码位数有误", StrUtils.toast3Time);
                } else if (regCode.getText().toString().trim().length() != 6) {
                    builder.show("请输入6位验证码", StrUtils.toast3Time);
                } else {
                    Map<String, String> map = map("mobile");
                    map.put("code", regCode.getText().toString().trim());
                    String[] p = envelope(map);
                    apply(MyApplication.apiService.init3W(p[0], p[1]));
                }
                break;
            case "20":
                if (!filled()) return;
                if (regIdcard.getText().toString().trim().length() != 18) {
                    builder.show("身份证号位数有误", StrUtils.toast3Time);
                    return;
                }
                String[] p20 = envelope(map("mobile", "name", "sex", "nation", "birthday", "idcard", "address=xzdz"));
                apply(MyApplication.apiService.register0101(p20[0], p20[1]));
                break;
            case "30":
                // Both flags are set only by onActivityResult after a photo is returned.
                if (!StrUtils.userInFormation.getBoolean("ifLockIDFace", false)) {
                    builder.show("请拍摄身份证人像面", StrUtils.toast3Time);
                } else if (!StrUtils.userInFormation.getBoolean("ifLockIDGuoHui", false)) {
                    builder.show("请拍摄身份证国徽面", StrUtils.toast3Time);
                } else {
                    Map<String, String> map = map("mobile");
                    // The saved files are read whole and Base64-encoded into the request; readFile
                    // gives an empty array when a file can't be read.
                    map.put("idcard_face", Base64Encoder.encode(readFile(StrUtils.userInFormation.getString("IdCardFacePath", ""))));
                    map.put("idcard_back", Base64Encoder.encode(readFile(StrUtils.userInFormation.getString("IdCardGuoHuiPath", ""))));
                    String[] p = envelope(map);
                    apply(MyApplication.apiService.register0102(p[0], p[1]));
                }
                break;
            case "40":
                if (!filled()) return;
                // company_id, Company_tree, Area_id and GSLXTYPE are written by the pickers, not
                // by filled(), which only checks that the shown company and type texts are
                // non-empty.
                String[] p40 = envelope(map("mobile", "company_id", "company_tree=Company_tree", "area_id=Area_id",
                        "company_type=GSLXTYPE", "cert_number", "join_company_time=Join_company_time"));
                apply(MyApplication.apiService.registerSecond(p40[0], p40[1]));
                break;
            case "50":
                if (!filled()) return;
                String[] p50 = envelope(map("mobile", "education=Education", "political=Political", "school=byxx"));
                apply(MyApplication.apiService.registerThird(p50[0], p50[1]));
                break;
            case "60":
                // This flag is set only when the face screen returns code 141 with a bitmap path.
                if (!StrUtils.userInFormation.getBoolean("ifTakePhoto", false)) {
                    builder.show("请先进行人脸识别", StrUtils.toast3Time);
                    return;
                }
                String[] p60 = envelope(map("mobile", "idcard"));
                apply(MyApplication.apiService.registerLast(p60[0], p60[1]));
                break;
        }
    }

    /**
     * 当前一步的输入项都已填写时暂存它们, 否则提示第一个未填的
     */
    private boolean filled() {
        // The first pass rejects the step if any of its fields is blank, so a partly filled step
        // saves nothing.
        for (Object[] field : fields) {
            if (field[0].equals(state) && ((TextView) field[1]).getText().toString().trim().equals("")) {
                builder.show((String) field[3], StrUtils.toast3Time);
                return false;
            }
        }
        SharedPreferences.Editor editor = StrUtils.userInFormation.edit();
        for (Object[] field : fields) {
            if (field[0].equals(state)) {
                editor.putString((String) field[2], ((TextView) field[1]).getText().toString().trim());
            }
        }
        // commit() returns only after the values are written, and next() builds the request from
        // them right after.
        editor.commit();
        return true;
    }

    /**
     * 请求参数: 取暂存的信息, "参数名=键" 表示参数名与暂存的键不同
     */
    private Map<String, String> map(String... keys) {
        Map<String, String> map = new HashMap<>();
        for (String key : keys) {
            // For example, "address=xzdz" splits to [address, xzdz] and sends the saved xzdz value
            // as address, while "mobile" splits to one name used for both. Keys that were never
            // saved become empty strings.
            String[] names = key.split("=");
            map.put(names[0], StrUtils.userInFormation.getString(names[names.length - 1], ""));
        }
        return map;
    }

    private String[] envelope(Map<String, String> map) {
        JSONObject json = new JSONObject(map);
        // Both halves come from the same JSON text: p[0] is the Base64 payload and p[1] its MD5,
        // which is the argument order of every API call here.
        return new String[]{Base64Encoder.encode(json.toString().getBytes()), PubMethod.getMD5(json.toString())};
    }

    /**
     * 提交一步: 成功后进入服务器返回的状态
     */
    private void apply(Call<String> call) {
        post(call, "提交失败,请稍后重试", new DataCallback() {
            @Override
            public void onData(String data) {
                Register03Bean register03Bean = gson.fromJson(data, Register03Bean.class);
                if (register03Bean.getResult() == 200) {
                    // The status is turned into text to match STATES, so 30 becomes "30";
                    // showState also updates state, so the check below sees the new step.
                    showState(register03Bean.getEmployee_status() + "");
                    if (state.equals("70")) {
                        builder.show("注册信息已提交,请等待审核", StrUtils.toast3Time);
                    }
                } else {
                    builder.show(register03Bean.getMsg(), StrUtils.toast3Time);
                }
            }
        });
    }

    private void getSessionCode() {
        Map<String, String> map = new HashMap<>();
        map.put("phone", regTel.getText().toString().trim());
        map.put("class", "employee");
        map.put("method", "phonevalidate");
        String[] p = envelope(map);
        post(MyApplication.apiService.getSessionCode(p[0], p[1]), "验证码获取失败,请稍后重试", new DataCallback() {
            @Override
            public void onData(String data) {
                GetSessionCodeBean getSessionCodeBean = gson.fromJson(data, GetSessionCodeBean.class);
                if (getSessionCodeBean.getResult() == 200) {
                    builder.show("验证码已下发至您的手机", StrUtils.toast4Time);
                    // The button stays disabled until onFinish, so no second code can be requested
                    // during the countdown.
                    regGetCode.setEnabled(false);
                    // getTime() is in seconds; multiplying by 1000L keeps the millisecond count as
                    // a long, so 60 gives 60000 with one tick each second.
                    new CountDownTimer(getSessionCodeBean.getTime() * 1000L, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division drops the fraction, so 59400 ms shows as 59s.
                            regGetCode.setText("重新获取" + millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            regGetCode.setText("获取验证码");
                            regGetCode.setEnabled(true);
                        }
                    }.start();
                } else if (getSessionCodeBean.getResult() == 201) {
                    builder.show("手机号已存在", StrUtils.toast3Time);
                } else {
                    builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                }
            }
        });
    }

    /**
     * 学历、政治面貌、公司类型的选项, 取得后显示 id 的选择框
     */
    private void getOptions(final int id) {
        post(MyApplication.apiService.registerBefore(), "数据读取失败,请稍后重试", new DataCallback() {
            @Override
            public void onData(String data) {
                RegisterBeforeBean registerBeforeBean = gson.fromJson(data, RegisterBeforeBean.class);
                if (registerBeforeBean.getResult() == 200) {
                    // Names and type codes are kept in parallel arrays, so index i of each
                    // describes the same company type.
                    companyTypeNames = new String[registerBeforeBean.getCompany_type().size()];
                    companyTypes = new String[companyTypeNames.length];
                    for (int i = 0; i < companyTypes.length; i++) {
                        companyTypeNames[i] = registerBeforeBean.getCompany_type().get(i).getName();
                        companyTypes[i] = registerBeforeBean.getCompany_type().get(i).getType();
                    }
                    politicals = registerBeforeBean.getPolitical().toArray(new String[0]);
                    educations = registerBeforeBean.getEducation().toArray(new String[0]);
                    // A non-200 result leaves the lists null and shows neither a popup nor a
                    // message.
                    showPopup(id);
                }
            }
        });
    }

    /**
     * 公司树, 取得后显示公司选择
     */
    private void getCompanyTree() {
        // The company tree request still sends an envelope, built from an empty map, that is, the
        // JSON text {}.
        String[] p = envelope(new HashMap<String, String>());
        post(MyApplication.apiService.registerCompanyTree(p[0], p[1]), "数据读取失败,请稍后重试", new DataCallback() {
            @Override
            public void onData(String data) {
                CompanyTreeBean companyTreeBean = gson.fromJson(data, CompanyTreeBean.class);
                if (companyTreeBean.getResult() == 200) {
                    companys = companyTreeBean.getInfo();
                    showPicker();
                }
            }
        });
    }

    /**
     * Any id other than education or political opens the company type popup.
     */
    private void showPopup(int id) {
        // All three popups open at the bottom, anchored to the regNext view.
        View parent = findViewById(R.id.regNext);
        if (id == R.id.regEducation) {
            PopupWindowEducation popupWindowEducation = new PopupWindowEducation(this, educations);
            popupWindowEducation.setOnEduSureClickListener(new PopupWindowEducation.OnEduSureClickListener() {
                @Override
                public void setEduOnItemClick(String selectStrName) {
                    regEducation.setText(selectStrName);
                }
            });
            popupWindowEducation.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.regPolitical) {
            PopopWindowZZMM popopWindowZZMM = new PopopWindowZZMM(this, politicals);
            popopWindowZZMM.setOnZZMMSureClickListener(new PopopWindowZZMM.OnZZMMSureClickListener() {
                @Override
                public void setZZMMOnItemClick(String selectStrName) {
                    regPolitical.setText(selectStrName);
                }
            });
            popopWindowZZMM.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            PopopWindowCompanyType popopWindowCompanyType = new PopopWindowCompanyType(this, companyTypeNames, companyTypes);
            popopWindowCompanyType.setOnGSLXClickListener(new PopopWindowCompanyType.OnGSLXClickListener() {
                @Override
                public void setGslxOnItemClick(String selectStrName, String selectType) {
                    regCompanyType.setText(selectStrName);
                    // The visible name goes into the type row that filled() checks; the type code
                    // is saved separately as GSLXTYPE, which step 40 sends as company_type.
                    StrUtils.userInFormation.edit().putString("GSLXTYPE", selectType).commit();
                }
            });
            popopWindowCompanyType.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    private void showPicker() {
        // Top-level companies are those whose parent_id is "0".
        String[][] level01 = children("0");
        companyNames01 = level01[0];
        companyIds01 = level01[1];
        company_trees01 = level01[2];
        company_ParentIds01 = level01[3];
        company_AreaIds01 = level01[4];
        regPicker.setVisibility(View.VISIBLE);
        // Opening the picker posts the first-level command and then clears levels 2 to 4, so the
        // lists from a previous choice are gone.
        EventBus.getDefault().post("showProvince");
        clearLevels(2);
    }

    /**
     * 该公司的下一级: 名称、id、树、上级 id、地区 id, 下标一一对应
     */
    private String[][] children(String parentId) {
        List<CompanyTreeInfoBean> list = new ArrayList<>();
        for (CompanyTreeInfoBean company : companys) {
            // Calling equals on parentId means a company whose parent_id is null is simply
            // skipped.
            if (parentId.equals(company.getParent_id())) {
                list.add(company);
            }
        }
        // The rows are name, id, tree, parent id and area id; with no children all five are empty,
        // which selectCompany treats as a leaf.
        String[][] arrays = new String[5][list.size()];
        for (int i = 0; i < list.size(); i++) {
            arrays[0][i] = list.get(i).getName();
            arrays[1][i] = list.get(i).getId();
            arrays[2][i] = list.get(i).getTree();
            arrays[3][i] = list.get(i).getParent_id();
            arrays[4][i] = list.get(i).getArea_id();
        }
        return arrays;
    }

    /**
     * 收起第 level 级及以下的列表
     */
    private void clearLevels(int level) {
        String[] clears = {"clearCity", "clearHome", "clearSeleg"};
        // Each level maps to clears[level - 2]: clearLevels(3) posts clearHome and clearSeleg, and
        // clearLevels(5) posts nothing.
        for (int i = level; i <= 4; i++) {
            EventBus.getDefault().post(clears[i - 2]);
        }
    }

    /**
     * 选中一家公司: 有下一级时在第 level 级列出, 否则就是所属公司
     */
    private void selectCompany(int level, Bundle bundle, String id, String tree, String name, String areaId) {
        // Level 5 means a fourth-level company was picked, which is always final, so no children
        // are looked up.
        String[][] arrays = level <= 4 ? children(id) : new String[5][0];
        // Lists from this level down are cleared first, so changing a higher choice hides the
        // lists from the old path.
        clearLevels(level);
        // A company with no children is the chosen one: its id, tree and area are saved for step
        // 40 and the picker closes.
        if (arrays[0].length == 0) {
            regCompany.setText(name);
            StrUtils.userInFormation.edit().putString("company_id", id).putString("Company_tree", tree)
                    .putString("Area_id", areaId).commit();
            regPicker.setVisibility(View.GONE);
            return;
        }
        // The keys end in the level, so level 2 writes companyNames02 into bundle02 and posts
        // showCity.
        String n = "0" + level;
        bundle.putStringArray("companyNames" + n, arrays[0]);
        bundle.putStringArray("companyIds" + n, arrays[1]);
        bundle.putStringArray("company_trees" + n, arrays[2]);
        bundle.putStringArray("company_ParentIds" + n, arrays[3]);
        //HomeTownFragment 读取的键为 company_AreasIds03
        bundle.putStringArray(level == 3 ? "company_AreasIds03" : "company_AreaIds" + n, arrays[4]);
        EventBus.getDefault().post(new String[]{"showCity", "showHome", "showSeleg"}[level - 2]);
    }

    @Override
    public void select01(int position, String id, String parentId, String tree, String name, String areaId) {
        selectCompany(2, bundle02, id, tree, name, areaId);
    }

    @Override
    public void select02(String id, String parentId, String tree, String name, String areaId) {
        selectCompany(3, bundle03, id, tree, name, areaId);
    }

    @Override
    public void select03(String id, String parentId, String tree, String name, String areaId) {
        selectCompany(4, bundle04, id, tree, name, areaId);
    }

    @Override
    public void select04(String id, String parentId, String tree, String name, String areaId) {
        // The null bundle is never read, because level 5 always takes the leaf branch first.
        selectCompany(5, null, id, tree, name, areaId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed without result data saves nothing.
        if (data == null) {
            return;
        }
        SharedPreferences.Editor editor = StrUtils.userInFormation.edit();
        if (requestCode == ID_CARD_FACE && resultCode == RESULT_OK) {
            // The path and the flag are stored together, and next() and initView rely on this to
            // send or show the photo.
            editor.putString("IdCardFacePath", data.getStringExtra("filePath")).putBoolean("ifLockIDFace", true);
            regIdFace.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("filePath")));
        } else if (requestCode == ID_CARD_GUOHUI && resultCode == RESULT_OK) {
            editor.putString("IdCardGuoHuiPath", data.getStringExtra("filePath")).putBoolean("ifLockIDGuoHui", true);
            regIdBack.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("filePath")));
        } else if (requestCode == TAKE_FACE && resultCode == 141) {
            if (data.getStringExtra("bitmap") != null) {
                editor.putBoolean("ifTakePhoto", true).putString("userHeadLoadPath", data.getStringExtra("imgs"));
                regFace.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("bitmap")));
            } else {
                // Without a bitmap, the returned msg is shown, or a default text when there is
                // none.
                builder.show(data.getStringExtra("msg") != null ? data.getStringExtra("msg") : "人脸识别失败,请重试", StrUtils.toast3Time);
            }
        }
        editor.commit();
    }

    /**
     * Reads in 8192-byte chunks until read() returns no bytes; on an IOException it returns
     * whatever was read so far, which may be nothing.
     */
    private static byte[] readFile(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileInputStream in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * 校验返回的 two 后交出解密的内容, 否则提示 failMsg
     */
    private void post(Call<String> call, final String failMsg, final DataCallback callback) {
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An HTTP error or an empty body falls through to the failure message below.
                if (response.isSuccessful() && response.body() != null) {
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    String data = Base64Decoder.decode(baseBean.getOne());
                    // two must be the MD5 of the decoded one text; a mismatch is treated like a
                    // failed request, and onData is not called.
                    if (baseBean.getTwo().equals(PubMethod.getMD5(data))) {
                        callback.onData(data);
                        return;
                    }
                }
                builder.show(failMsg, StrUtils.toast3Time);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                builder.show(failMsg, StrUtils.toast3Time);
            }
        });
    }

    /**
     * Receives the decoded, hash-checked response text from post().
     */
    private interface DataCallback {
        void onData(String data);
    }
}

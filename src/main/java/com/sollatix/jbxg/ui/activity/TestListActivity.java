/*
 * Shows an employee's list of assessments: each resume fetches the list from the server, fills a
 * header with the employee's training details and binds one row per exam through an adapter
 * created on the first load. Requests and replies share one envelope scheme: the request JSON goes
 * out Base64-encoded along with an MD5 of its plain text, and a reply is parsed only when the MD5
 * of its decoded payload equals the digest it carries. The loading, no-network, no-data and
 * failure panels inside loadRelative are switched around each request. A row lets the user pick
 * another year, which reloads the whole list; open the score history; or start a test. Starting a
 * test goes straight to the test screen when the header data marks training as done, and otherwise
 * first fetches training data and shows it in a dialog.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.BeforeExamBean;
import com.sollatix.jbxg.bean.BeforeExamDataBean;
import com.sollatix.jbxg.bean.BeforeExamRootBean;
import com.sollatix.jbxg.bean.ExamBean;
import com.sollatix.jbxg.bean.TestListRootBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StatusBarUtils;
import com.sollatix.jbxg.widget.SelectYearsDialog;
import com.sollatix.jbxg.widget.TrainingTipDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Views are bound once in initView, while examBeans and isBeforeExam are replaced on each
 * successful list load and read again by row click handlers at click time, so a click acts on the
 * latest data.
 */
public class TestListActivity extends BaseActivity {
    /**
     * Holds the four state panels below; each request makes it visible and nothing in this class
     * hides it again.
     */
    private RelativeLayout loadRelative; // 加载状态容器

    private RelativeLayout relativeLoading; // 加载中界面

    private RelativeLayout noDataRelative; // 暂无数据界面

    private RelativeLayout noNetRelative; // 无网络界面

    private RelativeLayout loadFailRelative; // 加载失败界面

    private ImageView ivBack;

    private LinearLayout llPractice;

    private ListView listView;

    /**
     * Null until the first successful load; setAdapter uses the null check to choose between
     * creating the adapter and notifying it.
     */
    private BaseAdapter baseAdapter = null;

    /**
     * Header views, filled from the before-exam part of the list reply.
     */
    private ImageView ivStatus;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvIdCard;
    private TextView tvRead;
    /**
     * Null until the first successful load, and only assigned before setAdapter runs, so the
     * adapter never sees it null.
     */
    private List<ExamBean> examBeans;
    /**
     * Text flag from the server: training counts as done only when it is non-empty and parses to
     * an integer above zero, so "1" passes while "0" or "" do not; any other text makes
     * Integer.parseInt throw.
     */
    private String isBeforeExam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏显示
        setContentView(R.layout.activity_test_list);
        StatusBarUtils.setColor(this, true);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from a test or score screen, so row states
        // are refreshed; it sends an empty date_year, so a year picked earlier in a row is not
        // carried across a resume.
        getList("");
    }

    @Override
    protected void initView() {
        loadRelative = findViewById(R.id.loadRelative);
        relativeLoading = findViewById(R.id.relativeLoading);
        noDataRelative = findViewById(R.id.noDataRelative);
        noNetRelative = findViewById(R.id.noNetRelative);
        loadFailRelative = findViewById(R.id.loadFailRelative);
        ivBack = findViewById(R.id.iv_back);
        llPractice = findViewById(R.id.ll_practice);
        listView = findViewById(R.id.list_view);

        // Inflated without a parent and added in initView, which runs before any load, so the
        // header is in place before setAdapter is first called, as older Android versions require.
        View view = LayoutInflater.from(this).inflate(R.layout.header_test_list, null);
        ivStatus = view.findViewById(R.id.iv_status);
        tvTitle = view.findViewById(R.id.tv_title);
        tvName = view.findViewById(R.id.tv_name);
        tvIdCard = view.findViewById(R.id.tv_id_card);
        tvRead = view.findViewById(R.id.tv_read);
        // ListView wraps the adapter and subtracts the header count before calling getView, so the
        // positions the row code receives index examBeans directly.
        listView.addHeaderView(view);

        setListeners();
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestListActivity.this, ExamQuestionPracticeActivity.class));
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first successful load; later loads only notify,
     * which works because the adapter reads the examBeans field on every call and so picks up the
     * new list reference.
     */
    private void setAdapter() {
        if (baseAdapter == null) {
            baseAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return examBeans.size();
                }

                @Override
                public Object getItem(int position) {
                    return examBeans.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // The row id is just the position; no stable ids are used.
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    // Child views are looked up once per inflated row and cached in its tag;
                    // recycled rows reuse them, which is why each visibility below is set in both
                    // branches, since a row may carry settings left over from a different exam.
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(TestListActivity.this).inflate(R.layout.item_test_list, null);
                        holder.llStatus = convertView.findViewById(R.id.ll_status);
                        holder.tvStatus = convertView.findViewById(R.id.tv_status);
                        holder.tvScore = convertView.findViewById(R.id.tv_score);

                        holder.tvType = convertView.findViewById(R.id.tv_type);
                        holder.tvName = convertView.findViewById(R.id.tv_name);
                        holder.rlYears = convertView.findViewById(R.id.rl_years);
                        holder.tvYears = convertView.findViewById(R.id.tv_years);
                        holder.tvTestTime = convertView.findViewById(R.id.tv_test_time);
                        holder.tvIntroduce = convertView.findViewById(R.id.tv_introduce);
                        holder.tvTestResult = convertView.findViewById(R.id.tv_test_result);
                        holder.llHistory = convertView.findViewById(R.id.ll_history);
                        holder.tvTip = convertView.findViewById(R.id.tv_tip);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    ExamBean bean = examBeans.get(position);
                    // The type must not be null because equals is called on it; only type "2"
                    // shows the year picker, filled with the row's current selection.
                    if (bean.getType().equals("2")) {
                        holder.rlYears.setVisibility(View.VISIBLE);
                        holder.tvYears.setText(bean.getSelected());
                        holder.rlYears.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SelectYearsDialog.show(examBeans.get(position).getSelectData(), examBeans.get(position).getSelected(), TestListActivity.this, new SelectYearsDialog.SelectListener() {
                                    @Override
                                    public void select(int position1, String selectStr) {
                                        // Reloads only when a different year is chosen; picking
                                        // the year already shown does nothing.
                                        if (!examBeans.get(position).getSelected().equals(selectStr)) {
                                            getList(selectStr);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        holder.rlYears.setVisibility(View.GONE);
                    }


                    String tyepString;
                    // Type "0" maps to the first label and "1" to the second, and any other value,
                    // including "2", maps to the third, the same type whose rows show the year
                    // picker.
                    if (bean.getType().equals("0")) {
                        tyepString = "常规测评";
                    } else if (bean.getType().equals("1")) {
                        tyepString = "新注册人员测评";
                    } else {
                        tyepString = "员工年度测评";
                    }

                    holder.tvType.setText(tyepString);
                    holder.tvName.setText(bean.getName());
                    // Start and end are joined with a dash exactly as the server sends them, with
                    // no formatting.
                    holder.tvTestTime.setText(bean.getExamDateStart() + "-" + bean.getExamDateEnd());

                    // 设置提示
                    if (!TextUtils.isEmpty(bean.getRemind())) {
                        holder.tvTip.setVisibility(View.VISIBLE);
                        holder.tvTip.setText(bean.getRemind());
                    } else {
                        holder.tvTip.setVisibility(View.GONE);
                    }

                    holder.tvIntroduce.setText(bean.getIntroduce());

                    holder.tvStatus.setText(bean.getTypeName());

                    // The state must be integer text, or parseInt throws while binding the row.
                    int state = Integer.parseInt(bean.getState());

                    // A score is shown only when it is present and the state is positive, so rows
                    // in state "-1" or "0" never show one.
                    if (!TextUtils.isEmpty(bean.getScore()) && state > 0) {
                        // state > 0 认为是有成绩
                        holder.tvScore.setVisibility(View.VISIBLE);
                        holder.tvScore.setText(bean.getScore());

                        // Font size follows the score text: decimals get 17, whole numbers of 100
                        // or more get 22, and others get 27, so "92.5" gives 17, "100" gives 22
                        // and "85" gives 27; a score without a dot must parse as an int.
                        if (bean.getScore().contains(".")) {
                            holder.tvScore.setTextSize(17);
                        } else {
                            if (Integer.parseInt(bean.getScore()) >= 100) {
                                holder.tvScore.setTextSize(22);
                            } else {
                                holder.tvScore.setTextSize(27);
                            }
                        }
                    } else {
                        holder.tvScore.setVisibility(View.GONE);
                    }

                    // States are compared as strings: "-1" gets a disabled button, "0" an enabled
                    // one, "2" or "4" the passed style with a disabled button, and any other
                    // value, such as "1" or "3", the failed style with an enabled button to retake
                    // the test.
                    if (bean.getState().equals("-1")) {
                        // 待学习
                        holder.llStatus.setBackgroundResource(R.drawable.test_status_wait);
                        holder.tvStatus.setTextColor(Color.parseColor("#008FA8"));
                        holder.tvTestResult.setEnabled(false);
                        holder.tvTestResult.setText("去测评");
                        holder.tvTestResult.setTextColor(Color.parseColor("#86ACCC"));
                        holder.tvTestResult.setBackgroundResource(R.drawable.test_pass_bt_bg); // 测评已通过
                    } else if (bean.getState().equals("0")) {
                        // 待测评
                        holder.llStatus.setBackgroundResource(R.drawable.test_status_wait);
                        holder.tvStatus.setTextColor(Color.parseColor("#008FA8"));
                        holder.tvTestResult.setEnabled(true);
                        holder.tvTestResult.setText("去测评");
                        holder.tvTestResult.setTextColor(Color.parseColor("#ffffff"));
                        holder.tvTestResult.setBackgroundResource(R.drawable.dialog_bt_bg); // 去测评
                    } else if (bean.getState().equals("2") || bean.getState().equals("4")) {
                        // 已通过 已学习
                        holder.llStatus.setBackgroundResource(R.drawable.has_been_learn); // 已学习标签
                        holder.tvStatus.setTextColor(Color.parseColor("#0184FE"));
                        holder.tvScore.setTextColor(Color.parseColor("#0184FE"));
                        holder.tvTestResult.setEnabled(false);
                        holder.tvTestResult.setText("已通过");
                        holder.tvTestResult.setTextColor(Color.parseColor("#86ACCC"));
                        holder.tvTestResult.setBackgroundResource(R.drawable.test_pass_bt_bg); // 测评已通过
                    } else {
                        // 未通过
                        holder.llStatus.setBackgroundResource(R.drawable.test_status_no_pass);
                        holder.tvStatus.setTextColor(Color.parseColor("#FF582E"));
                        holder.tvScore.setTextColor(Color.parseColor("#FF582E"));
                        holder.tvTestResult.setEnabled(true);
                        holder.tvTestResult.setText("去测评");
                        holder.tvTestResult.setTextColor(Color.parseColor("#ffffff"));
                        holder.tvTestResult.setBackgroundResource(R.drawable.dialog_bt_bg); // 去测评
                    }

                    // 判断是否还可以继续参加测试
                    if (Integer.parseInt(bean.getMakeupExam()) <= 0) {
                        holder.tvTestResult.setEnabled(false);
                        holder.tvTestResult.setText("补考上限");
                        holder.tvTestResult.setTextColor(Color.parseColor("#86ACCC"));
                        holder.tvTestResult.setBackgroundResource(R.drawable.test_pass_bt_bg); // 测评已通过
                    }

                    // Listeners are set again on every bind because a recycled row may now show
                    // another position; each handler reads examBeans at click time.
                    holder.llHistory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(TestListActivity.this, TestScoreActivity.class);
                            intent.putExtra("exam_id", examBeans.get(position).getId());
                            // Passes the selected year, so the history screen matches the year
                            // shown in the row.
                            intent.putExtra("years", examBeans.get(position).getSelected());
                            startActivity(intent);
                        }
                    });

                    holder.tvTestResult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String id = examBeans.get(position).getId();
                            String examDateStart = examBeans.get(position).getExamDateStart();
                            String examDateEnd = examBeans.get(position).getExamDateEnd();

                            // Decided at click time from the isBeforeExam value of the most recent
                            // load.
                            if (!TextUtils.isEmpty(isBeforeExam) && Integer.parseInt(isBeforeExam) > 0) {
                                // 已操作培训课程
                                Intent intent = new Intent(TestListActivity.this, OnlineTestActivity.class);
                                intent.putExtra("id", id);
                                intent.putExtra("start_time", examDateStart);
                                intent.putExtra("end_time", examDateEnd);
                                startActivity(intent);
                            } else {
                                // The exam id and dates are carried through the training request
                                // and handed to the dialog.
                                beforeExam(examBeans.get(position).getId(), examDateStart, examDateEnd);
                            }
                        }
                    });

                    return convertView;
                }

                // One holder per inflated row, attached with setTag.
                class ViewHolder {
                    LinearLayout llStatus;
                    TextView tvStatus;
                    TextView tvScore; // 分数

                    TextView tvType; // 测试类型
                    TextView tvName; // 测试名称
                    RelativeLayout rlYears; // 选中年份
                    TextView tvYears; // 选中年份
                    TextView tvTestTime; // 测试时间
                    TextView tvIntroduce; // 测试介绍
                    TextView tvTestResult; // 测试结果
                    LinearLayout llHistory; // 历史记录入口
                    TextView tvTip; // 提示
                }
            };
            listView.setAdapter(baseAdapter);
        } else {
            baseAdapter.notifyDataSetChanged();
        }
    }

    private void getList(String selectStr) {
        // The container is made visible before the network check so that whichever panel the
        // outcome sets can be seen.
        loadRelative.setVisibility(View.VISIBLE);
        // With no network it returns before any request and hides the list, but examBeans and the
        // adapter keep their earlier data.
        if (!NetIsOK(this)) {
            // 刷新时 无网络
            noNetRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.GONE);
            noDataRelative.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            return;
        }

        relativeLoading.setVisibility(View.VISIBLE);
        // the panels and the hidden list that an earlier load left give way to the list
        noNetRelative.setVisibility(View.GONE);
        noDataRelative.setVisibility(View.GONE);
        loadFailRelative.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // The request carries employee_id and date_year; date_year is empty on resume and holds
        // the picked year after a selection.
        Map<String, String> map = new HashMap<>();
        map.put("employee_id", getUserId_2());
        map.put("date_year", selectStr);

        // The JSON text is built once and used twice, Base64 of its bytes and MD5 of the same
        // text, so both parameters describe identical content.
        final JSONObject jsonData = new JSONObject(map);

        // Retrofit on Android delivers these callbacks on the main thread, which lets them touch
        // views directly.
        MyApplication.apiService.testList(Base64Encoder.encode(jsonData.toString().getBytes()), PubMethod.getMD5(jsonData.toString())).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The loading view is hidden first in both callbacks, so every outcome ends with
                // it gone.
                relativeLoading.setVisibility(View.GONE);
                // A body and HTTP 200 are both required; anything else shows the failure panel.
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    //得到返回的一个加密字符串，通过Base64解密
                    BaseBean entity = gson.fromJson(response.body(), BaseBean.class);

                    Log.i("tagsssssnew----", Base64Decoder.decode(entity.getOne()));

                    //拿到真正的字符串，把这个转换成json数据，就可以拿到了。
                    if (entity.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(entity.getOne())))) {

                        TestListRootBean rootBean = gson.fromJson(Base64Decoder.decode(entity.getOne()), TestListRootBean.class);

                        Log.d("数据", gson.toJson(rootBean));

                        // The result code inside the payload is separate from the HTTP status;
                        // when it is not 200 only a toast with the server message appears, and the
                        // panels and list stay as they were.
                        if (rootBean.getResult() == 200) {
                            BeforeExamBean beforeExam = rootBean.getData().getBeforeExam();
                            tvTitle.setText(beforeExam.getTitle());
                            tvName.setText(beforeExam.getName());
                            tvRead.setText(beforeExam.getRead());
                            tvIdCard.setText(beforeExam.getIdcard());

                            examBeans = rootBean.getData().getExam();

                            // Stored before the adapter is refreshed, so the row handlers and the
                            // header icon follow the same value.
                            isBeforeExam = beforeExam.getIsBeforeExam();
                            if (!TextUtils.isEmpty(isBeforeExam) && Integer.parseInt(isBeforeExam) > 0) {
                                ivStatus.setImageResource(R.mipmap.before_learn);
                            } else {
                                ivStatus.setImageResource(R.mipmap.unbefore_learn);
                            }

                            // Runs before the empty check, so the adapter may be created for an
                            // empty list.
                            setAdapter();

                            // With an empty list the no-data panel is shown while the list itself,
                            // holding only its header, stays visible.
                            if (examBeans.size() <= 0) {
                                noDataRelative.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(TestListActivity.this, rootBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        loadFailRelative.setVisibility(View.VISIBLE);
                    }
                } else { //获取数据失败
                    loadFailRelative.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { //获取数据失败
                relativeLoading.setVisibility(View.GONE);
                loadFailRelative.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the employee's training data before a test; only a reply with a verified digest and
     * result 200 opens TrainingTipDialog, which receives the exam id and dates passed in.
     */
    private void beforeExam(String id, String start, String end) {
        // The loading view is shown while the training request runs.
        loadRelative.setVisibility(View.VISIBLE);
        relativeLoading.setVisibility(View.VISIBLE);

        Map<String, String> map = new HashMap<>();
        map.put("employee_id", getUserId_2());

        final JSONObject jsonData = new JSONObject(map);

        MyApplication.apiService.beforeExam(Base64Encoder.encode(jsonData.toString().getBytes()),
                PubMethod.getMD5(jsonData.toString())).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                relativeLoading.setVisibility(View.GONE);
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    //得到返回的一个加密字符串，通过Base64解密
                    BaseBean entity = gson.fromJson(response.body(), BaseBean.class);

                    Log.i("tagsssssnew----", Base64Decoder.decode(entity.getOne()));

                    //拿到真正的字符串，把这个转换成json数据，就可以拿到了。
                    if (entity.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(entity.getOne())))) {

                        BeforeExamRootBean rootBean = gson.fromJson(Base64Decoder.decode(entity.getOne()), BeforeExamRootBean.class);

                        Log.d("数据", gson.toJson(rootBean));

                        // A non-200 result inside the payload only shows the server message as a
                        // toast.
                        if (rootBean.getResult() == 200) {
                            BeforeExamDataBean data = rootBean.getData();

                            TrainingTipDialog.show(TestListActivity.this, data, id, start, end);
                        } else {
                            Toast.makeText(TestListActivity.this, rootBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                relativeLoading.setVisibility(View.GONE);
                // Unlike getList, a failure here shows only the throwable's message as a toast, so
                // no failure panel covers the list.
                Toast.makeText(TestListActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Runs a pre-exam quiz. The exam arrives as JSON in the launching Intent and is parsed into one
 * data bean, and its questions are shown one at a time through a single reusable list adapter.
 * Navigation changes the shared currentQuestion index and questionBean, then calls setAdapter,
 * which refreshes the header and options and runs checkAnswer to decide whether the next button is
 * enabled. Each question keeps its chosen options in its own hasSelect map, so answers survive
 * moving back and forth. Finishing posts a signed request, and a verified success reply opens the
 * completion dialog.
 */
package com.sollatix.jbxg.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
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
import com.sollatix.jbxg.bean.BeforeExamDataBean;
import com.sollatix.jbxg.bean.BeforeExamQuestionBean;
import com.sollatix.jbxg.bean.TagBeforeExamRootBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StatusBarUtils;
import com.sollatix.jbxg.widget.LearnCompleteDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeforeFacingActivity extends BaseActivity {

    private RelativeLayout loadRelative, relativeLoading;
    private ImageView ivBack;
    private TextView tvTitle, tvName, tvIdCard, tvIntroduce;//标题，姓名，证件号，介绍
    private TextView tvResult, tvFinish;//回答结果，结束测评
    private ListView listView;//选项列表
    private TextView tvCurrentQuestion, tvAllQuestion;//题号，总题数
    private TextView tvQuestionType;//题目类型
    private LinearLayout llMultipleChoiceStatus;//多选题状态
    private TextView tvHasSelectNum, tvAllSelectNum;//已选答案答案，一共答案
    private TextView tvQuestionName;//问题
    private TextView tvPre, tvNext;
    private BeforeExamDataBean beforeExamDataBean;
    private BaseAdapter baseAdapter = null;
    /**
     * Zero-based index into the questions list. The label shows currentQuestion + 1, and
     * questionBean must be reassigned whenever this changes.
     */
    private int currentQuestion = 0;//当前是第0题
    private BeforeExamQuestionBean questionBean;
    /**
     * Option texts of the current question. The adapter reads this field on every call, so
     * replacing it before notifyDataSetChanged switches the list contents.
     */
    private List<String> options;
    /**
     * Taken unchanged from the Intent, like startTime and endTime, and only handed on to the
     * completion dialog.
     */
    private String id;
    private String startTime;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.activity_before_facing);
        StatusBarUtils.setColor(this, true);
        initView();
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        // Everything later dereferences this bean without a check, so the "data" extra must hold a
        // valid exam.
        beforeExamDataBean = gson.fromJson(data, BeforeExamDataBean.class);
        id = intent.getStringExtra("id");
        startTime = intent.getStringExtra("start_time");
        endTime = intent.getStringExtra("end_time");
        loadRelative = findViewById(R.id.loadRelative);
        relativeLoading = findViewById(R.id.relativeLoading);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvName = findViewById(R.id.tv_name);
        tvIdCard = findViewById(R.id.tv_id_card);
        tvIntroduce = findViewById(R.id.tv_introduce);
        tvResult = findViewById(R.id.tv_result);
        tvFinish = findViewById(R.id.tv_finish);
        listView = findViewById(R.id.list_view);
        tvCurrentQuestion = findViewById(R.id.tv_current_question);
        tvAllQuestion = findViewById(R.id.tv_all_question);
        tvQuestionType = findViewById(R.id.tv_question_type);
        llMultipleChoiceStatus = findViewById(R.id.ll_multiple_choice_status);
        tvHasSelectNum = findViewById(R.id.tv_has_select_num);
        tvAllSelectNum = findViewById(R.id.tv_all_select_num);
        tvQuestionName = findViewById(R.id.tv_question_name);
        tvPre = findViewById(R.id.tv_pre);
        tvNext = findViewById(R.id.tv_next);
        tvTitle.setText(beforeExamDataBean.getTitle());
        tvName.setText(beforeExamDataBean.getName());
        tvIdCard.setText(beforeExamDataBean.getIdcard());
        tvIntroduce.setText(beforeExamDataBean.getIntroduce());
        // The total shown comes from getNum(), not from the size of the questions list.
        tvAllQuestion.setText(beforeExamDataBean.getNum() + "");
        setListeners();
        // Starts on the first question, so the questions list must hold at least one entry.
        questionBean = beforeExamDataBean.getQuestions().get(currentQuestion);
        setAdapter();
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last question is tested for a selection. With three questions, only
                // questions[2] decides whether the exam is submitted or the toast appears.
                if (beforeExamDataBean.getQuestions().get(beforeExamDataBean.getQuestions().size() - 1).getHasSelect().size() > 0) {
                    tagBeforeExam();
                } else {
                    Toast.makeText(BeforeFacingActivity.this, "有未答完的试题", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last question this button submits instead of advancing, which matches the
                // label set below.
                if (currentQuestion >= beforeExamDataBean.getQuestions().size() - 1) {//当前已是最后一题
                    tagBeforeExam();
                } else {
                    currentQuestion++;
                    questionBean = beforeExamDataBean.getQuestions().get(currentQuestion);
                    // The label changes on reaching the last question because the next tap will
                    // submit.
                    if (currentQuestion == beforeExamDataBean.getQuestions().size() - 1) {
                        tvNext.setText("去测评");
                    }
                    if (currentQuestion > 0) {
                        tvPre.setEnabled(true);
                        tvPre.setTextColor(Color.parseColor("#ffffff"));
                        tvPre.setBackgroundResource(R.drawable.next_question_bg);
                    }
                    // This state is provisional. setAdapter below calls checkAnswer, which sets
                    // tvNext again from whether the stored answer is correct.
                    if (questionBean.getHasSelect().size() > 0) {
                        tvNext.setEnabled(true);
                        tvNext.setTextColor(Color.parseColor("#ffffff"));
                        tvNext.setBackgroundResource(R.drawable.next_question_bg);
                    } else {
                        tvNext.setEnabled(false);
                        tvNext.setTextColor(Color.parseColor("#7e91a5"));
                        tvNext.setBackgroundResource(R.drawable.pre_question_bg);
                    }
                    setAdapter();
                }
            }
        });
        tvPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is decremented without a check. tvPre is disabled below once it
                // reaches 0.
                currentQuestion--;
                questionBean = beforeExamDataBean.getQuestions().get(currentQuestion);
                // Any earlier question is not the last one, so the label goes back from the submit
                // text.
                tvNext.setText("下一题");
                if (currentQuestion <= 0) {
                    tvPre.setEnabled(false);
                    tvPre.setTextColor(Color.parseColor("#7e91a5"));
                    tvPre.setBackgroundResource(R.drawable.pre_question_bg);
                }
                setAdapter();
            }
        });
    }

    /**
     * Refreshes the header for questionBean, then either builds the adapter once or just notifies
     * it. The anonymous adapter reads the options and questionBean fields when it draws, so
     * reassigning those fields is how the list changes question.
     */
    private void setAdapter() {
        tvCurrentQuestion.setText(String.valueOf(currentQuestion + 1));
        tvQuestionName.setText(questionBean.getTitle());
        // Type "2" shows the selected/needed counters. "1" is labelled single choice, and any
        // other value is labelled true/false.
        if (questionBean.getType().equals("2")) {
            llMultipleChoiceStatus.setVisibility(View.VISIBLE);
            tvHasSelectNum.setText(questionBean.getHasSelect().size() + "");
            tvAllSelectNum.setText(questionBean.getAnswer().size() + "");
            tvQuestionType.setText("多选题");
        } else {
            llMultipleChoiceStatus.setVisibility(View.GONE);
            if (questionBean.getType().equals("1")) {
                tvQuestionType.setText("单选题");
            } else {
                tvQuestionType.setText("判断题");
            }
        }
        checkAnswer();
        options = questionBean.getOptions();
        if (baseAdapter == null) {
            baseAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return options.size();
                }

                @Override
                public Object getItem(int position) {
                    return options.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    ViewHolder vh = null;
                    // Inflated rows carry their holder as a tag, so rows the ListView recycles
                    // skip findViewById.
                    if (convertView == null) {
                        vh = new ViewHolder();
                        convertView = LayoutInflater.from(BeforeFacingActivity.this).inflate(R.layout.item_question, null);
                        vh.rlItem = convertView.findViewById(R.id.rl_item);
                        vh.ivBox = convertView.findViewById(R.id.iv_box);
                        vh.tvAnswer = convertView.findViewById(R.id.tv_answer);
                        convertView.setTag(vh);
                    } else {
                        vh = (ViewHolder) convertView.getTag();
                    }
                    vh.tvAnswer.setText(options.get(position));
                    if (questionBean.getType().equals("2")) {
                        // The icon depends only on whether position is a key in hasSelect. The
                        // stored 1/2 value is not used for display.
                        vh.ivBox.setImageResource(questionBean.getHasSelect().containsKey(position) ? R.mipmap.more_select : R.mipmap.more_unselect);
                    } else {
                        vh.ivBox.setImageResource(questionBean.getHasSelect().containsKey(position) ? R.mipmap.single_select : R.mipmap.single_unselect);
                    }
                    // A new listener is set on every bind, so a recycled row never keeps an old
                    // position. questionBean is read at click time.
                    vh.rlItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (questionBean.getType().equals("2")) {
                                // A tap on multiple choice toggles the option. Adding it stores 1
                                // if it is a correct answer and 2 if not, and tapping a selected
                                // option removes it. With answers {0,2}, tapping 1 gives {1:2},
                                // and tapping 1 again gives an empty map.
                                if (!questionBean.getHasSelect().containsKey(position)) {//该position没有选，那么就添加选中
                                    if (questionBean.getAnswer().contains(position)) {//选中的是正确的
                                        questionBean.getHasSelect().put(position, 1);
                                    } else {
                                        questionBean.getHasSelect().put(position, 2);
                                    }
                                } else {
                                    questionBean.getHasSelect().remove(position);
                                }
                                tvHasSelectNum.setText(questionBean.getHasSelect().size() + "");
                            } else {
                                // Single choice and true/false keep at most one entry. Clearing
                                // first makes each tap replace the previous choice.
                                questionBean.getHasSelect().clear();
                                if (questionBean.getAnswer().contains(position)) {//选中的是正确的
                                    questionBean.getHasSelect().put(position, 1);
                                } else {
                                    questionBean.getHasSelect().put(position, 2);
                                }
                            }
                            checkAnswer();
                            // Redraws the rows so their icons follow the updated map.
                            baseAdapter.notifyDataSetChanged();
                        }
                    });
                    return convertView;
                }

                class ViewHolder {
                    RelativeLayout rlItem;
                    ImageView ivBox;
                    TextView tvAnswer;
                }
            };
            listView.setAdapter(baseAdapter);
        } else {
            // The same adapter instance is kept. Notifying it redraws the rows from the new
            // options and questionBean.
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An answer is correct when the selected set equals the answer set: the sizes match and every
     * selected key is an answer. With answers {0,2}, {0,2} is right. {0,1} has the same size but 1
     * is not an answer, so it is wrong. {0} is too short, so it is wrong.
     */
    private void checkAnswer() {
        boolean right = false;
        if (questionBean.getHasSelect().size() == questionBean.getAnswer().size()) {
            right = true;
            for (Integer position : questionBean.getHasSelect().keySet()) {
                if (!questionBean.getAnswer().contains(position)) {
                    right = false;
                }
            }
        } else {
            right = false;
        }
        // The verdict appears only once the selections are at least as many as the answers, so a
        // partial multiple choice shows none yet.
        tvResult.setVisibility(questionBean.getHasSelect().size() >= questionBean.getAnswer().size() ? View.VISIBLE : View.GONE);
        // Only a correct answer enables tvNext, so the user cannot advance past a wrong or
        // incomplete question.
        if (right) {
            tvResult.setText("回答正确");
            tvResult.setTextColor(Color.parseColor("#0184FE"));
            tvNext.setEnabled(true);
            tvNext.setTextColor(Color.parseColor("#ffffff"));
            tvNext.setBackgroundResource(R.drawable.next_question_bg);
        } else {
            tvResult.setText("回答错误");
            tvResult.setTextColor(Color.parseColor("#FF582E"));
            tvNext.setEnabled(false);
            tvNext.setTextColor(Color.parseColor("#7e91a5"));
            tvNext.setBackgroundResource(R.drawable.pre_question_bg);
        }
    }

    /**
     * Submits completion. The payload is a JSON object holding only the employee id, sent
     * Base64-encoded together with an MD5 of the same JSON text as its signature.
     */
    private void tagBeforeExam() {
        loadRelative.setVisibility(View.VISIBLE);
        relativeLoading.setVisibility(View.VISIBLE);
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(keyValueMap);
        // Both the encoding and the hash use jsonObject.toString(), so the signature matches the
        // bytes that are sent.
        String data = Base64Encoder.encode((jsonObject.toString()).getBytes());
        String dataSign = PubMethod.getMD5(jsonObject.toString());
        MyApplication.apiService.tagBeforeExam(data, dataSign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                relativeLoading.setVisibility(View.GONE);
                // Only an HTTP 200 with a body is processed. Any other reply just hides the
                // spinner.
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                    // The reply carries a Base64 payload in one field and the MD5 of the decoded
                    // payload in the other. The payload is parsed only when the two match, and a
                    // mismatch is silently ignored.
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        TagBeforeExamRootBean rootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), TagBeforeExamRootBean.class);
                        // A result of 200 inside the payload means success and shows the
                        // completion dialog with the exam and the Intent values. Any other result
                        // shows the server's message.
                        if (rootBean.getResult() == 200) {
                            LearnCompleteDialog.show(BeforeFacingActivity.this, beforeExamDataBean, id, startTime, endTime);
                        } else {
                            Toast.makeText(BeforeFacingActivity.this, rootBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network or conversion failure shows the throwable's message, and loadRelative
                // stays as it was set.
                relativeLoading.setVisibility(View.GONE);
                Toast.makeText(BeforeFacingActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key goes to the same confirmation as the back icon.
        exit();
    }

    /**
     * Asks before leaving. The negative button finishes the activity and gives up the exam, and
     * the positive button only closes the dialog.
     */
    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("如中途退出，视为放弃此次测评");
        builder.setNegativeButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("继续测评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Taps outside the dialog do not close it, so the user has to pick one of the two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}

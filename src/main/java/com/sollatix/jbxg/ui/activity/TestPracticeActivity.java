/*
 * Runs a practice session over one question bank (single choice, multiple choice or true/false),
 * fetching it from the server, resuming at the last saved position when the bank is unchanged, and
 * letting the user step through questions, pick options and reveal answers. getPractice sends the
 * request and, on a verified response, keeps the list plus a deep copy, then isUpdateQuestion
 * picks the starting question and calls setAdapter. The previous and next handlers move
 * currentQuestion, swap questionBean and call setAdapter again to redraw. After each move, the
 * index and an MD5 of the current question, taken from the untouched copy, are committed to shared
 * preferences under keys specific to the bank type.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.sollatix.jbxg.bean.ExamExamQuestionBean;
import com.sollatix.jbxg.bean.PracticeRootBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StatusBarUtils;
import com.sollatix.jbxg.tools.StrUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestPracticeActivity extends BaseActivity {

    /**
     * Bank kind read from the "type_id" extra: 1 is single choice, 2 is multiple choice and any
     * other value is treated as true/false. It also selects the preference keys and the answer
     * labels used by yesAnswer.
     */
    private int typeId;

    private ImageView ivBack;
    private TextView tvTestType;
    private TextView tvResult;
    private ListView listView;
    private TextView tvCurrentQuestion;
    private TextView tvAllQuestion;
    private TextView tvQuestionType;
    private LinearLayout llMultipleChoiceStatus;
    private TextView tvHasSelectNum;
    private TextView tvAllSelectNum;
    private TextView tvQuestionName;
    private TextView tvPre;
    private TextView tvNext;
    private TextView tvShow;

    /**
     * Questions as displayed. Each item's hasSelect map is mutated as the user taps options, so
     * these objects no longer match the server data once anything is picked.
     */
    private List<ExamExamQuestionBean> examQuestionBeans;
    /**
     * Deep copy taken once on load and never mutated, so the MD5 saved for a position depends only
     * on the downloaded question and not on the user's selections.
     */
    private List<ExamExamQuestionBean> md5ExamQuestionBeans;
    private List<String> options;
    /**
     * Question on screen. setAdapter, checkAnswer and the option adapter all read this field
     * directly, so it must be assigned before setAdapter runs.
     */
    private ExamExamQuestionBean questionBean;
    private BaseAdapter baseAdapter = null;
    /**
     * Zero-based index into examQuestionBeans; the counter on screen shows it plus one.
     */
    private int currentQuestion = 0;
    private RelativeLayout loadRelative;
    private RelativeLayout relativeLoading;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test_practice);
        StatusBarUtils.setColor(this, true);
        // Assigned before initView because isUpdateQuestion later reads the saved position through
        // this shared static preferences object.
        StrUtils.questionIndex = getSharedPreferences(StrUtils.question, Context.MODE_PRIVATE);
        editor = StrUtils.questionIndex.edit();
        initView();
    }

    @Override
    protected void initView() {
        // Falls back to 1, the single-choice bank, when the extra is absent.
        typeId = getIntent().getIntExtra("type_id", 1);
        loadRelative = findViewById(R.id.loadRelative);
        relativeLoading = findViewById(R.id.relativeLoading);
        ivBack = findViewById(R.id.iv_back);
        tvTestType = findViewById(R.id.tv_test_type);
        tvResult = findViewById(R.id.tv_result);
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
        tvShow = findViewById(R.id.tv_show);

        tvTestType.setText(typeId == 1 ? "单选题题库练习" : typeId == 2 ? "多选题题库练习" : "判断题题库练习");

        setListeners();
        getPractice();
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to move through until the bank has loaded
                if (examQuestionBeans == null) {
                    return;
                }
                // Pressing next on the last question closes the screen instead of advancing.
                if (currentQuestion >= examQuestionBeans.size() - 1) {
                    finish();
                } else {
                    currentQuestion += 1;
                    questionBean = examQuestionBeans.get(currentQuestion);
                    // On reaching the last index, the label changes so the next press reads as
                    // ending the session.
                    if (currentQuestion == examQuestionBeans.size() - 1) {
                        tvNext.setText("结束");
                    }
                    if (currentQuestion > 0) {
                        tvPre.setEnabled(true);
                        tvPre.setTextColor(Color.parseColor("#ffffff"));
                        tvPre.setBackgroundResource(R.drawable.next_question_bg);
                    }
                    // A new question always starts with its answer hidden and the reveal button
                    // re-enabled.
                    tvShow.setEnabled(true);
                    tvShow.setTextColor(Color.parseColor("#ffffff"));
                    tvShow.setBackgroundResource(R.drawable.next_question_bg);
                    tvResult.setVisibility(View.GONE);
                    tvShow.setText("显示答案");

                    setAdapter();
                    // Each bank type keeps its own index and hash keys, so progress in one bank
                    // does not overwrite another.
                    String indexStr = typeId == 1 ? "index_single" : typeId == 2 ? "index_more" : "index_judge";
                    editor.putInt(indexStr, currentQuestion);
                    String questionStr = typeId == 1 ? "question_single" : typeId == 2 ? "question_more" : "question_judge";
                    // Hashes the copy rather than examQuestionBeans, so the value matches what
                    // isUpdateQuestion computes from freshly downloaded data on the next visit.
                    String md5 = PubMethod.getMD5(gson.toJson(md5ExamQuestionBeans.get(currentQuestion)));
                    editor.putString(questionStr, md5);
                    // commit writes synchronously, so the position is stored before the next tap.
                    editor.commit();
                }
            }
        });

        tvPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no lower bound check here; the button is disabled at index 0, which
                // keeps the index from going negative.
                currentQuestion -= 1;
                questionBean = examQuestionBeans.get(currentQuestion);
                if (currentQuestion <= 0) {
                    tvPre.setEnabled(false);
                    tvPre.setTextColor(Color.parseColor("#7e91a5"));
                    tvPre.setBackgroundResource(R.drawable.pre_question_bg);
                }
                tvShow.setEnabled(true);
                tvShow.setTextColor(Color.parseColor("#ffffff"));
                tvShow.setBackgroundResource(R.drawable.next_question_bg);
                tvResult.setVisibility(View.GONE);
                tvShow.setText("显示答案");
                // Stepping back always leaves at least one later question, so the end label is
                // reset.
                tvNext.setText("下一题");
                setAdapter();
                String indexStr = typeId == 1 ? "index_single" : typeId == 2 ? "index_more" : "index_judge";
                editor.putInt(indexStr, currentQuestion);
                String questionStr = typeId == 1 ? "question_single" : typeId == 2 ? "question_more" : "question_judge";
                String md5 = PubMethod.getMD5(gson.toJson(md5ExamQuestionBeans.get(currentQuestion)));
                editor.putString(questionStr, md5);
                editor.commit();
            }
        });

        tvShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no question to answer until the bank has loaded
                if (questionBean == null) {
                    return;
                }
                // The button label doubles as the toggle state between showing and hiding the
                // answer.
                if (tvShow.getText().toString().equals("显示答案")) {
                    StringBuilder answer = new StringBuilder();
                    // Builds the label string from the answer indices; for example, answers [0, 2]
                    // in the multiple-choice bank give " A C".
                    for (int i = 0; i < questionBean.getAnswer().size(); i++) {
                        answer.append(yesAnswer(questionBean.getAnswer().get(i)));
                    }
                    tvResult.setVisibility(View.VISIBLE);
                    tvResult.setTextColor(Color.parseColor("#0184FE"));
                    tvResult.setText("正确答案:" + answer.toString());
                    tvShow.setText("隐藏答案");
                } else {
                    tvResult.setVisibility(View.GONE);
                    tvShow.setText("显示答案");
                }
            }
        });
    }

    /**
     * Redraws the header, the verdict and the option list for questionBean at currentQuestion. It
     * is called after every navigation step and on first load.
     */
    private void setAdapter(){
        tvCurrentQuestion.setText(String.valueOf(currentQuestion + 1));
        tvQuestionName.setText(questionBean.getTitle());
        // Type "2" marks a multiple-choice question, which shows a picked-count against the number
        // of correct answers.
        if (questionBean.getType().equals("2")) {
            llMultipleChoiceStatus.setVisibility(View.VISIBLE);
            tvHasSelectNum.setText(questionBean.getHasSelect().size()+"");
            tvAllSelectNum.setText(questionBean.getAnswer().size()+"");
            tvQuestionType.setText("多选题");
        } else {
            llMultipleChoiceStatus.setVisibility(View.GONE);
            if (questionBean.getType().equals("1"))
                tvQuestionType.setText("单选题");
            else tvQuestionType.setText("判断题");
        }
        // Runs before options are replaced so the verdict reflects picks already stored on a
        // question the user revisits.
        checkAnswer();

        options = questionBean.getOptions();

        // The adapter is created once and reads the options and questionBean fields on every
        // getView, so later questions only need a data-set refresh.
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
                    ViewHolder viewHolder = null;
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(TestPracticeActivity.this).inflate(R.layout.item_question, null);
                        viewHolder.rlItem = convertView.findViewById(R.id.rl_item);
                        viewHolder.ivBox = convertView.findViewById(R.id.iv_box);
                        viewHolder.tvAnswer = convertView.findViewById(R.id.tv_answer);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    viewHolder.tvAnswer.setText(options.get(position));
                    if (questionBean.getType().equals("2")) {
                        // A position is drawn as picked when it is a key in hasSelect, whether the
                        // pick was right or wrong.
                        viewHolder.ivBox.setImageResource(questionBean.getHasSelect().containsKey(position) ? R.mipmap.more_select : R.mipmap.more_unselect);
                    } else {
                        viewHolder.ivBox.setImageResource(questionBean.getHasSelect().containsKey(position) ? R.mipmap.single_select : R.mipmap.single_unselect);
                    }
                    viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Multiple choice toggles the tapped option. A new pick is stored with
                            // value 1 when it is a correct answer and 2 otherwise.
                            if (questionBean.getType().equals("2")) {
                                if (!questionBean.getHasSelect().containsKey(position)) {
                                    if (questionBean.getAnswer().contains(position))
                                        questionBean.getHasSelect().put(position, 1);
                                    else questionBean.getHasSelect().put(position, 2);
                                } else {
                                    questionBean.getHasSelect().remove(position);
                                }
                                tvHasSelectNum.setText(questionBean.getHasSelect().size()+"");
                            } else {
                                // Single-choice and true/false questions keep at most one pick, so
                                // earlier picks are cleared first.
                                questionBean.getHasSelect().clear();
                                if (questionBean.getAnswer().contains(position))
                                    questionBean.getHasSelect().put(position, 1);
                                else questionBean.getHasSelect().put(position, 2);
                            }
                            checkAnswer();
                            // Refreshes the list so the tick images follow the updated hasSelect
                            // map.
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
        }else {
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows "correct" only when the picks match the answers exactly. Only the keys of hasSelect
     * are compared, not their 1/2 values.
     */
    private void checkAnswer(){
        boolean isTrue = true;
        // Example with answers [0, 2]: picks {0, 2} are correct; picks {0, 1} have the right size,
        // but 1 is not an answer, so they are wrong; picks {0} fail the size check.
        if (questionBean.getHasSelect().size() == questionBean.getAnswer().size()) {
            for (Integer integer : questionBean.getHasSelect().keySet()) {
                if (!questionBean.getAnswer().contains(integer)) {
                    isTrue = false;
                }
            }
        } else isTrue = false;
        // The verdict stays hidden until at least as many options are picked as there are answers.
        // With answers [0, 2] and only 0 picked, nothing is shown yet.
        tvResult.setVisibility(questionBean.getHasSelect().size() < questionBean.getAnswer().size() ? View.GONE : View.VISIBLE);
        if (isTrue) {
            tvResult.setText("回答正确");
            tvResult.setTextColor(Color.parseColor("#0184FE"));
        } else {
            tvResult.setText("回答错误");
            tvResult.setTextColor(Color.parseColor("#FF582E"));
        }
    }

    /**
     * Requests the bank for typeId and, on success, hands the data to isUpdateQuestion. Only the
     * inner loading view is hidden when the call finishes.
     */
    private void getPractice() {
        loadRelative.setVisibility(View.VISIBLE);
        relativeLoading.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("employee_id", getUserId_2());
        final JSONObject jsonObject = new JSONObject(params);

        Call<String> call;
        if (typeId == 1) {
            // The JSON body, holding just the employee id, is sent Base64-encoded together with
            // the MD5 of the plain JSON text.
            call = MyApplication.apiService.getSingleChoice(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        } else if (typeId == 2) {
            call = MyApplication.apiService.getMoreChoice(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        } else {
            call = MyApplication.apiService.getJudge(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        }
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                relativeLoading.setVisibility(View.GONE);
                // A response without a body or with a status other than 200 is dropped with no
                // message.
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                    String md5 = PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne()));
                    // The payload is used only when the MD5 of the decoded text equals the hash
                    // sent with it; on a mismatch nothing happens.
                    if (baseBean.getTwo().equals(md5)) {
                        PracticeRootBean rootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), PracticeRootBean.class);
                        // The inner result code, not the HTTP status, decides between loading the
                        // questions and showing the server message.
                        if (rootBean.getResult() == 200) {
                            examQuestionBeans = rootBean.getData();
                            // Taken before any selection can change the questions, so the copy
                            // holds the server data as received.
                            md5ExamQuestionBeans = deepCopy(examQuestionBeans);
                            tvAllQuestion.setText(examQuestionBeans.size() + "");
                            isUpdateQuestion();
                        } else {
                            Toast.makeText(TestPracticeActivity.this, rootBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                relativeLoading.setVisibility(View.GONE);
                Toast.makeText(TestPracticeActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses the starting question. It resumes at the saved index only when that index is in
     * range and the saved hash equals the MD5 of the downloaded question at that index.
     */
    private void isUpdateQuestion(){
        String questionStr = typeId == 1 ? "question_single" : typeId == 2 ? "question_more" : "question_judge";
        String indexStr = typeId == 1 ? "index_single" : typeId == 2 ? "index_more" : "index_judge";
        int lastIndex = StrUtils.questionIndex.getInt(indexStr, 0);
        String lastMd5 = StrUtils.questionIndex.getString(questionStr, "");

        // A saved index of 0 skips the check, which is harmless because currentQuestion already
        // starts at 0.
        if (lastIndex != 0 && !TextUtils.isEmpty(lastMd5) && lastIndex < examQuestionBeans.size()) {
            String md5 = PubMethod.getMD5(gson.toJson(examQuestionBeans.get(lastIndex)));
            if (md5.equals(lastMd5)) {
                currentQuestion = lastIndex;
            } else {
                // A hash mismatch means the question at that position changed, so the session
                // stays at the first question.
                Toast.makeText(TestPracticeActivity.this, "题库更新，请从第一题开始练习!", Toast.LENGTH_SHORT).show();
            }
        }
        // an empty bank has no question to show
        if (examQuestionBeans.isEmpty()) {
            // Returning here leaves questionBean null, which the other handlers check before using
            // it.
            return;
        }
        questionBean = examQuestionBeans.get(currentQuestion);

        setAdapter();

        // Sets up the next and previous buttons for the chosen start the same way the navigation
        // handlers would.
        if (currentQuestion == examQuestionBeans.size() - 1) {
            tvNext.setText("结束");
        }
        if (currentQuestion > 0) {
            tvPre.setEnabled(true);
            tvPre.setTextColor(Color.parseColor("#ffffff"));
            tvPre.setBackgroundResource(R.drawable.next_question_bg);
        } else {
            tvPre.setEnabled(false);
            tvPre.setTextColor(Color.parseColor("#7e91a5"));
            tvPre.setBackgroundResource(R.drawable.pre_question_bg);
        }
    }

    /**
     * Maps a zero-based answer index to its display label with a leading space. In the true/false
     * bank, 0 and 1 become the true and false words.
     */
    private String yesAnswer(int index){
        // An index outside 0 to 7 returns this value, which has no leading space.
        String answer = "A";
        switch (index) {
            case 0:
                answer = typeId == 3 ? " 正确" : " A";
                break;
            case 1:
                answer = typeId == 3 ? " 错误" : " B";
                break;
            case 2:
                answer = " C";
                break;
            case 3:
                answer = " D";
                break;
            case 4:
                answer = " E";
                break;
            case 5:
                answer = " F";
                break;
            case 6:
                answer = " G";
                break;
            case 7:
                answer = " H";
                break;
        }
        return answer;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //深复制list,对象序列化
    private <E> List<E> deepCopy(List<E> list) {
        // Copies the list by writing it through Java serialization and reading it back, so the
        // list and its items must be Serializable.
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(list);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // The cast is unchecked; the object read back is the serialized list.
            return (List<E>) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the copy is an empty list.
            return new ArrayList<>();
        }
    }
}

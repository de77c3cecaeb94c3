/*
 * Runs a timed online exam: it fetches a pre-exam notice, then on the notice dialog's start
 * callback loads the question set, shows one question at a time in a list of options, and counts
 * down the allowed minutes. Answers are kept in each question bean's hasSelect map, which both the
 * option adapter and the scoring pass read. Scoring happens on the device when the user hands in
 * or time runs out, and only the totals are posted to the server. A single RxJava timer is shared
 * by the countdown, pause/resume, the server time correction and submission, which disposes it.
 * Every request sends the JSON payload Base64-encoded alongside its MD5, and every response is
 * decoded and its MD5 checked before it is parsed.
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
import com.sollatix.jbxg.bean.CommitRootBean;
import com.sollatix.jbxg.bean.CorrectionTimeDataBean;
import com.sollatix.jbxg.bean.CorrectionTimeRootBean;
import com.sollatix.jbxg.bean.ExamExamDataBean;
import com.sollatix.jbxg.bean.ExamExamQuestionBean;
import com.sollatix.jbxg.bean.ExamExamRootBean;
import com.sollatix.jbxg.bean.ExamNoticeDataBean;
import com.sollatix.jbxg.bean.ExamNoticeRootBean;
import com.sollatix.jbxg.tools.DateUtil;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StatusBarUtils;
import com.sollatix.jbxg.widget.SpaceTextView;
import com.sollatix.jbxg.widget.TestNoticeDialog;
import com.sollatix.jbxg.widget.TestScoreDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * gson and getUserId_2() are not declared here, so they are inherited through BaseActivity; the
 * request methods rely on both.
 */
public class OnlineTestActivity extends BaseActivity {

    /**
     * Both loading views are made visible before each request; only relativeLoading is hidden
     * again when a response or failure comes back.
     */
    private RelativeLayout loadRelative;
    private RelativeLayout relativeLoading;

    private ImageView ivBack;
    private ListView listView;
    private TextView tvCurrentQuestion, tvAllQuestion;
    private TextView tvQuestionType;
    private LinearLayout llMultipleChoiceStatus;
    private TextView tvHasSelectNum, tvAllSelectNum;
    private TextView tvQuestionName;
    private TextView tvPre, tvNext;
    private SpaceTextView tvTime;
    private TextView tvCommit;

    /**
     * Created on the first setAdapter call and then reused for every question, so it must read the
     * options and questionBean fields at bind time rather than capture them.
     */
    private BaseAdapter baseAdapter = null;
    private List<String> options;

    /**
     * Null until getOnlineTestList succeeds; the next, pre and commit handlers dereference it, so
     * they assume the question set has loaded.
     */
    private ExamExamDataBean examDataBean = null;
    private ExamExamQuestionBean questionBean;
    /**
     * Zero-based index into examDataBean's question list; the screen shows it plus one.
     */
    private int currentQuestion = 0;

    /**
     * Taken from the launching intent and passed unchanged into the save request as the exam's
     * date range.
     */
    private String startTime;
    private String endTime;


    /**
     * Handle of the running countdown; it is replaced on each countdown call, and disposing it
     * also stops the completion action, so invalid() is not shown after a dispose.
     */
    private Disposable disposable;
    /**
     * Set only when onPause actually stopped a live timer, so onResume restarts the countdown only
     * in that case and not after submission or timeout.
     */
    private boolean countdownPaused;
    private String examId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and lose the
        // loaded questions and timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_online_test);
        StatusBarUtils.setColor(this, true);
        initView();
        // The flow starts with the notice; the questions are fetched only after the user confirms
        // in the notice dialog.
        getExamNotice();
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The exam id is sent with the notice, question and save requests.
        examId = intent.getStringExtra("id");
        startTime = intent.getStringExtra("start_time");
        endTime = intent.getStringExtra("end_time");

        loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
        relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
        ivBack = findViewById(R.id.iv_back);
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
        tvTime = findViewById(R.id.tv_time);
        tvCommit = findViewById(R.id.tv_commit);
        // Listeners are attached before any data exists; the navigation handlers depend on
        // examDataBean having been loaded by then.
        setListeners();
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last question the next button acts as hand-in; for example with 10
                // questions, index 9 triggers commit() instead of advancing.
                if (currentQuestion >= examDataBean.getQuestion().size() - 1) {
                    //交卷
                    commit();
                } else {
                    // The index is advanced before the bean is swapped so setAdapter shows the new
                    // number and options together.
                    currentQuestion++;
                    questionBean = examDataBean.getQuestion().get(currentQuestion);
                    setAdapter();
                    // Relabels the button as hand-in when the last index is reached, matching the
                    // commit branch above.
                    if (currentQuestion == examDataBean.getQuestion().size() - 1) {
                        tvNext.setText("交卷");
                    }
                    // Moving forward always leaves at least one earlier question, so the previous
                    // button is re-enabled and restyled.
                    if (currentQuestion > 0) {
                        tvPre.setEnabled(true);
                        tvPre.setTextColor(Color.parseColor("#ffffff"));
                        tvPre.setBackgroundResource(R.drawable.next_question_bg);
                    }
                }
            }
        });

        tvPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No lower-bound check here; this relies on the button being disabled at index 0
                // by the branch below.
                currentQuestion--;
                questionBean = examDataBean.getQuestion().get(currentQuestion);
                setAdapter();
                // Any step back leaves at least one later question, so the label returns to next
                // question.
                tvNext.setText("下一题");
                // Reaching the first question disables and greys the previous button.
                if (currentQuestion <= 0) {
                    tvPre.setEnabled(false);
                    tvPre.setTextColor(Color.parseColor("#7e91a5"));
                    tvPre.setBackgroundResource(R.drawable.pre_question_bg);
                }
            }
        });
    }

    /**
     * Asks for confirmation before scoring and submitting; declining leaves the exam running and
     * the timer untouched.
     */
    private void commit() {
        StringBuilder questions = new StringBuilder();
        List<ExamExamQuestionBean> questionBeans = examDataBean.getQuestion();
        boolean isNoAnswer = false;
        // Collects the one-based numbers of questions with no selection; for example if the second
        // and fifth are empty the text becomes 【2】【5】.
        for (int i = 0; i < questionBeans.size(); i++) {
            if (questionBeans.get(i).getHasSelect().size() == 0) {
                isNoAnswer = true;
                questions.append("【").append(i + 1).append("】");
            }
        }
        String text;
        if (isNoAnswer) {
            text = "题号\n" + questions.toString() + "尚未作答，交卷后答题内容将不能变更，您确定要交卷吗？";
        } else {
            text = "交卷后答题内容将不能变更，您确定要交卷吗？";
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("提示");
        dialog.setMessage(text);
        dialog.setNegativeButton("暂不交卷", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Confirming scores the answers with timeOut false, so after a successful save the score
        // dialog is shown instead of closing.
        dialog.setPositiveButton("确定交卷", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkAnswer(false);
            }
        });
        AlertDialog alertDialog = dialog.create();
        // Touching outside must not dismiss it, so only the two buttons decide.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Refreshes the header for questionBean and binds its options; callers must set
     * currentQuestion and questionBean first.
     */
    private void setAdapter() {
        tvCurrentQuestion.setText(String.valueOf(currentQuestion + 1));
        tvQuestionName.setText(questionBean.getTitle());
        // Type "2" is multiple choice, "1" single choice, and anything else is shown as a
        // true/false question.
        if (questionBean.getType().equals("2")) {
            //多选题
            llMultipleChoiceStatus.setVisibility(View.GONE);
            // Shows how many options are picked against how many the answer contains, e.g. 1 of 3.
            tvHasSelectNum.setText("" + questionBean.getHasSelect().size());
            tvAllSelectNum.setText("" + questionBean.getAnswer().size());
            tvQuestionType.setText("多选题");
        } else {
            //单选题
            llMultipleChoiceStatus.setVisibility(View.GONE);
            if (questionBean.getType().equals("1")) {
                tvQuestionType.setText("单选题");
            } else {
                tvQuestionType.setText("判断题");
            }
        }

        // Reassigned on every call; the adapter reads this field, so notifyDataSetChanged is
        // enough to show the new question's options.
        options = questionBean.getOptions();
        if (baseAdapter == null) {
            baseAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return options.size();
                }

                @Override
                public Object getItem(int i) {
                    return options.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup viewGroup) {
                    ViewHolder holder = null;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(OnlineTestActivity.this).inflate(R.layout.item_question, null);
                        holder.rlItem = convertView.findViewById(R.id.rl_item);
                        holder.ivBox = convertView.findViewById(R.id.iv_box);
                        holder.tvAnswer = convertView.findViewById(R.id.tv_answer);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.tvAnswer.setText(options.get(position));
                    // The checked state comes from whether hasSelect holds this option index as a
                    // key; multiple choice uses check boxes, other types round marks.
                    if (questionBean.getType().equals("2")) {
                        //多选题
                        holder.ivBox.setImageResource(questionBean.getHasSelect().containsKey(position) ? R.mipmap.more_select : R.mipmap.more_unselect);
                    } else {
                        //单选题
                        holder.ivBox.setImageResource(questionBean.getHasSelect().containsKey(position) ? R.mipmap.single_select : R.mipmap.single_unselect);
                    }
                    holder.rlItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Multiple choice toggles the tapped index; the stored value is 1 when
                            // the index is in the answer list and 2 otherwise, while checkAnswer
                            // reads only the keys.
                            if (questionBean.getType().equals("2")) {
                                //多选题
                                if (!questionBean.getHasSelect().containsKey(position)) {
                                    if (questionBean.getAnswer().contains(position)) {
                                        questionBean.getHasSelect().put(position, 1);
                                    } else {
                                        questionBean.getHasSelect().put(position, 2);
                                    }
                                } else {
                                    questionBean.getHasSelect().remove(position);
                                }
                                // The picked count is refreshed right after the toggle so the
                                // header stays in step with hasSelect.
                                tvHasSelectNum.setText("" + questionBean.getHasSelect().size());
                            } else {
                                //单选题
                                questionBean.getHasSelect().clear();
                                if (questionBean.getAnswer().contains(position)) {
                                    questionBean.getHasSelect().put(position, 1);
                                } else {
                                    questionBean.getHasSelect().put(position, 2);
                                }
                            }
                            // Rebinds all rows so the previous mark disappears and the new one
                            // appears.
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
            // The adapter already exists; rebinding picks up the swapped options and questionBean.
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scores every question locally and passes the totals to the save request; timeOut decides
     * whether the activity closes or shows the score after saving.
     */
    private void checkAnswer(boolean timeOut) {
        loadRelative.setVisibility(View.VISIBLE);
        relativeLoading.setVisibility(View.VISIBLE);
        int rightCount = 0;
        int errorCount = 0;
        double score = 0;

        for (int i = 0; i < examDataBean.getQuestion().size(); i++) {

            // A question counts as right only if the number of picks equals the answer count and
            // every pick is in the answer; with answer [0, 2], picks {0, 2} are right, picks {0}
            // fail the size check, and picks {0, 1} fail the membership check.
            if (examDataBean.getQuestion().get(i).getHasSelect().size() == examDataBean.getQuestion().get(i).getAnswer().size()) {
                boolean isRight = true;
                for (Integer num : examDataBean.getQuestion().get(i).getHasSelect().keySet()) {
                    if (!examDataBean.getQuestion().get(i).getAnswer().contains(num)) {
                        isRight = false;
                    }
                }
                if (isRight) {
                    rightCount++;
                    // Each right question adds its score, parsed from a string as a double.
                    score = score + Double.parseDouble(examDataBean.getQuestion().get(i).getQuestionScore());
                    // The running total is rounded half-up to two decimals after each addition;
                    // for example 1.5 plus 2.333 gives 3.833, stored as 3.83.
                    score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                } else {
                    errorCount++;
                }
            } else {
                errorCount++;
            }
        }
        Log.i("得分：", "" + score);
        Log.i("正确：", "" + rightCount);
        Log.i("错误：", "" + errorCount);
        // Time used is the allowed seconds minus the seconds left that DateUtil.formatToSeconds
        // reads from the clock text; with 30 minutes and 1500 seconds read back this is 1800 -
        // 1500 = 300.
        long timeUse = Integer.parseInt(examDataBean.getMinute()) * 60 - DateUtil.formatToSeconds(tvTime.getText().toString());
        commit(score, rightCount, errorCount, timeUse, timeOut);
    }

    /**
     * Starts a one-second countdown from countDown seconds and keeps its handle in disposable so
     * pause, correction and submission can stop it.
     */
    private void countdown(final int countDown) {
        // intervalRange emits countDown + 1 values, the first at once; with countDown 3 it emits
        // 0, 1, 2, 3, so the clock shows 3, 2, 1, 0 over three seconds before completing.
        disposable = Flowable.intervalRange(0, countDown + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Updates run on the main thread because of observeOn above, which the
                        // TextView requires.
                        tvTime.setText(DateUtil.secondToTime(countDown - aLong));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion fires only when the range runs out, not on dispose, so only a
                        // real timeout forces the clock to zero and shows the time-up dialog.
                        tvTime.setText("00:00:00");
                        invalid();
                    }
                })
                .subscribe();
    }

    /**
     * Requests the pre-exam notice; the loading views cover the screen until the response arrives.
     */
    private void getExamNotice() {
        loadRelative.setVisibility(View.VISIBLE);
        relativeLoading.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("employee_id", getUserId_2());
        map.put("exam_id", examId);
        // The payload is the JSON of employee and exam ids, sent Base64-encoded with the MD5 of
        // the same JSON string.
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.examNotice(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        relativeLoading.setVisibility(View.GONE);
                        if (response.body() != null && response.code() == 200) {
                            Log.i("tagsssssnew----", response.body() + "----" + response.code());
                            BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                            Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                            // The body carries the Base64 payload in one and its MD5 in two; the
                            // payload is parsed only when the MD5 of the decoded text equals two,
                            // otherwise nothing further happens.
                            if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                                ExamNoticeRootBean rootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), ExamNoticeRootBean.class);
                                if (rootBean.getResult() == 200) {
                                    final ExamNoticeDataBean dataBean = rootBean.getData();

                                    // The dialog gets the reminder text and a countdown value; its
                                    // start callback is the only path to loading the questions.
                                    TestNoticeDialog.show(OnlineTestActivity.this, dataBean.getBeforeExamRemind(), dataBean.getCountDown(), new TestNoticeDialog.NoticeCallBack() {
                                        @Override
                                        public void startTest() {
                                            getOnlineTestList();
                                        }
                                    });
                                } else {
                                    Toast.makeText(OnlineTestActivity.this, rootBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        relativeLoading.setVisibility(View.GONE);
                        Toast.makeText(OnlineTestActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads the question set and starts the timer; it uses the same request and response encoding
     * as getExamNotice.
     */
    private void getOnlineTestList() {
        loadRelative.setVisibility(View.VISIBLE);
        relativeLoading.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("employee_id", getUserId_2());
        map.put("exam_id", examId);
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.examExam(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        relativeLoading.setVisibility(View.GONE);
                        if (response.body() != null && response.code() == 200) {
                            Log.i("tagsssssnew----", response.body() + "----" + response.code());
                            BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                            Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                            if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                                ExamExamRootBean rootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), ExamExamRootBean.class);
                                if (rootBean.getResult() == 200) {
                                    // Stored before anything reads it, because setAdapter and the
                                    // button handlers all go through examDataBean.
                                    examDataBean = rootBean.getData();
                                    // Allowed time is the minute string times 60; for example "45"
                                    // gives 2700 seconds.
                                    int countDown = Integer.parseInt(examDataBean.getMinute()) * 60;
                                    tvTime.setSpacing(10.0f);
                                    tvTime.setText(DateUtil.secondToTime(countDown));
                                    tvAllQuestion.setText("" + examDataBean.getNum());
                                    // currentQuestion is still zero here, so the first question is
                                    // shown.
                                    questionBean = examDataBean.getQuestion().get(currentQuestion);
                                    setAdapter();
                                    // The timer starts only after the first question is on screen.
                                    countdown(countDown);
                                } else {
                                    Toast.makeText(OnlineTestActivity.this, rootBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        relativeLoading.setVisibility(View.GONE);
                        Toast.makeText(OnlineTestActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Fetches the server's current time and resets the countdown to the exam's finish time minus
     * that value.
     */
    private void correctionTime() {
        Map<String, String> map = new HashMap<>();
        map.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.correctionTime(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.body() != null && response.code() == 200) {
                            Log.i("tagsssssnew----", response.body() + "----" + response.code());
                            BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                            Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                            if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                                CorrectionTimeRootBean rootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), CorrectionTimeRootBean.class);
                                if (rootBean.getResult() == 200) {
                                    CorrectionTimeDataBean dataBean = rootBean.getData();
                                    // Seconds left by the server's clock; for example a finish
                                    // time of 5000 and a server time of 4400 leaves 600.
                                    int time = examDataBean.getExamFinishesTime() - dataBean.getTime();
                                    // Stops the countdown onResume started from the shown time;
                                    // onResume starts that timer before this request, so
                                    // disposable is set by the time this runs.
                                    disposable.dispose();
                                    // Zero or less means the exam ended while the activity was
                                    // paused, so the time-up dialog is shown directly.
                                    if (time > 0) {
                                        tvTime.setText(DateUtil.secondToTime(time));
                                        countdown(time);
                                    } else {
                                        tvTime.setText("00:00:00");
                                        invalid();
                                    }

                                } else {
                                    Toast.makeText(OnlineTestActivity.this, rootBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(OnlineTestActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Posts the scored totals, the intent's start and end times and the seconds used; on success
     * it stops the timer and either closes or shows the score.
     */
    private void commit(final double score, final int successNum, final int errorNum, long time, final boolean timeOut) {
        Map<String, Object> map = new HashMap<>();
        map.put("employee_id", getUserId_2());
        map.put("exam_id", examId);
        map.put("exam_date_start", startTime);
        map.put("exam_date_end", endTime);
        map.put("success_num", successNum);
        map.put("error_num", errorNum);
        map.put("score", score);
        map.put("time_use", time);
        // The map mixes strings and numbers, so JSONObject writes the counts, score and time as
        // JSON numbers.
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.saveQuestion(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        relativeLoading.setVisibility(View.GONE);
                        if (response.body() != null && response.code() == 200) {
                            Log.i("tagsssssnew----", response.body() + "----" + response.code());
                            BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                            Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                            if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                                CommitRootBean rootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), CommitRootBean.class);
                                if (rootBean.getResult() == 200) {
                                    // Stopping the timer after a successful save keeps the time-up
                                    // dialog from appearing over the score dialog.
                                    disposable.dispose();
                                    // A timed-out submission closes the screen; a voluntary one
                                    // shows the score with the right and wrong counts.
                                    if (timeOut) {
                                        OnlineTestActivity.this.finish();
                                    } else {
                                        TestScoreDialog.show(OnlineTestActivity.this, score, successNum, errorNum);
                                    }
                                } else {
                                    Toast.makeText(OnlineTestActivity.this, rootBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        relativeLoading.setVisibility(View.GONE);
                        Toast.makeText(OnlineTestActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Back goes through the same quit confirmation as the back icon, so the exam cannot be left
     * without confirming.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Shown when the time is up; it cannot be cancelled, so its only button is the way on, and it
     * submits with timeOut true.
     */
    private void invalid() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(OnlineTestActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("很抱歉，测评时间已结束");
        dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Scoring still runs on timeout, so the answers given so far are saved before the
                // activity closes.
                checkAnswer(true);
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Asks before quitting; confirming closes without scoring or saving anything, while continuing
     * leaves the exam as it was.
     */
    private void exit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(OnlineTestActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("如中途退出，视为放弃此次测评！");
        dialog.setNegativeButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OnlineTestActivity.this.finish();
            }
        });

        dialog.setPositiveButton("继续测评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a countdown that onPause stopped runs on from the time shown until the server's time
        // corrects it; none runs again once the paper is handed in or the time is up
        if (countdownPaused) {
            countdownPaused = false;
            // Restarts from the seconds read off the clock, because the timer was disposed in
            // onPause and the shown time is the last value it reached.
            countdown((int) DateUtil.formatToSeconds(tvTime.getText().toString()));
            //获取校正时间
            correctionTime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a live timer is stopped and flagged, so a pause after submission or timeout does
        // not restart the countdown on resume.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            countdownPaused = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further ticks or the time-up dialog reach a destroyed activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}

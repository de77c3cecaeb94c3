/*
 * Runs a timed mock exam screen: it fetches a pre-exam notice, then fetches the question paper
 * once the user starts from that notice, and shows one question at a time with selectable options.
 * It counts down the exam minutes and, on hand-in or timeout, scores the answers locally and
 * uploads the result. Each request sends its JSON body Base64-encoded together with the MD5 of
 * that JSON, and each reply is used only when its MD5 field matches the decoded payload. Answers
 * live in each question's hasSelect map, which the option list writes and checkAnswer reads. The
 * countdown is one RxJava subscription held in disposable; it is stopped on pause, successful
 * hand-in or destroy, and restarted on resume with a server time correction.
 */
package com.sollatix.jbxg.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
 * 模拟考试
 */
public class SimulationTestActivity extends BaseActivity {
    /**
     * Both overlays are made visible when the notice, the paper or the scoring starts; the
     * response handlers hide only relativeLoading.
     */
    private RelativeLayout loadRelative, relativeLoading;
    private ImageView ivBack;
    private ListView listView;
    private TextView tvCurrentQuestion, tvAllQuestion, tvQuestionType, tvHasSelectNum, tvAllSelectNum, tvQuestionName, tvPre, tvNext, tvCommit;
    private SpaceTextView tvTime;
    private LinearLayout llMultipleChoiceStatus;
    /**
     * Created on the first setAdapter call and reused for every later question; its methods read
     * the options and questionBean fields each time rows are drawn.
     */
    private BaseAdapter baseAdapter = null;
    /**
     * Null until getOnlineTestList receives a paper with result 200; navigation, the hand-in
     * prompt and scoring all read the question list from it.
     */
    private ExamExamDataBean examDataBean = null;
    /**
     * Kept equal to the entry at currentQuestion in the paper's question list, since setAdapter
     * and the adapter's rows read this field rather than the index.
     */
    private ExamExamQuestionBean questionBean;
    /**
     * Zero-based index into the question list; the screen shows it plus one.
     */
    private int currentQuestion = 0;
    private List<String> options;
    /**
     * Replaced on each countdown call; disposing it stops both the clock updates and the time-up
     * dialog that completion would open.
     */
    private Disposable disposable;
    /**
     * Set only by onPause when it actually stopped a running countdown, so onResume restarts the
     * clock only in that case.
     */
    private boolean countdownPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_simulation_test);
        StatusBarUtils.setColor(this, true);
        // The views must be looked up before getExamNotice, because its response handler writes to
        // them.
        initView();
        getExamNotice();
    }

    @Override
    protected void initView() {
        loadRelative = findViewById(R.id.loadRelative);
        relativeLoading = findViewById(R.id.relativeLoading);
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
            public void onClick(View view) {
                // On the last question the next button acts as hand-in, matching the 交卷 label set
                // below; with 10 questions, pressing it at index 9 opens the commit prompt instead
                // of advancing.
                if (currentQuestion >= examDataBean.getQuestion().size() - 1) {
                    commit();
                } else {
                    currentQuestion++;
                    // The bean is updated before redrawing because setAdapter reads questionBean,
                    // not the index.
                    questionBean = examDataBean.getQuestion().get(currentQuestion);
                    setAdapter();
                    if (currentQuestion == examDataBean.getQuestion().size() - 1) {
                        tvNext.setText("交卷");
                    }
                    // Leaving index 0 re-enables the previous button with its active colours and
                    // background.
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
            public void onClick(View view) {
                currentQuestion--;
                questionBean = examDataBean.getQuestion().get(currentQuestion);
                setAdapter();
                // Any move back leaves the last question, so the hand-in label reverts; reaching
                // index 0 greys out and disables the previous button.
                tvNext.setText("下一题");
                if (currentQuestion <= 0) {
                    tvPre.setEnabled(false);
                    tvPre.setTextColor(Color.parseColor("#7e91a5"));
                    tvPre.setBackgroundResource(R.drawable.pre_question_bg);
                }
            }
        });
    }

    private void commit() {
        // Collects the 1-based numbers of questions with no selection; for example, questions 2
        // and 5 left blank give 【2】【5】 in the warning text.
        StringBuilder stringBuilder = new StringBuilder();
        List<ExamExamQuestionBean> question = examDataBean.getQuestion();
        boolean unfinished = false;
        for (int i = 0; i < question.size(); i++) {
            if (question.get(i).getHasSelect().size() == 0) {
                unfinished = true;
                stringBuilder.append("【").append(i + 1).append("】");
            }
        }
        String message;
        if (unfinished) {
            message = "题号\n" + stringBuilder.toString() + "尚未作答，交卷后答题内容将不能变更，您确定要交卷吗？";
        } else {
            message = "交卷后答题内容将不能变更，您确定要交卷吗？";
        }
        // Only the confirm button scores and uploads, passing isTimeout false so that a successful
        // upload shows the score dialog instead of closing the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setNegativeButton("暂不交卷", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定交卷", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkAnswer(false);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void setAdapter() {
        tvCurrentQuestion.setText(String.valueOf(currentQuestion + 1));
        tvQuestionName.setText(questionBean.getTitle());
        // Type "2" is multiple choice, which also shows how many options are picked next to how
        // many are correct; "1" is single choice, and any other value is labelled as true/false.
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
        // The adapter reads this field, so on later questions reassigning it and notifying the
        // adapter is enough to switch the list to the new options.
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
                public View getView(final int i, View view, ViewGroup viewGroup) {
                    // Rows are recycled; the holder stored as the view's tag saves repeating the
                    // child lookups.
                    ViewHolder viewHolder;
                    if (view == null) {
                        viewHolder = new ViewHolder();
                        view = LayoutInflater.from(SimulationTestActivity.this).inflate(R.layout.item_question, null);
                        viewHolder.rlItem = view.findViewById(R.id.rl_item);
                        viewHolder.ivBox = view.findViewById(R.id.iv_box);
                        viewHolder.tvAnswer = view.findViewById(R.id.tv_answer);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) view.getTag();
                    }
                    viewHolder.tvAnswer.setText(options.get(i));
                    if (questionBean.getType().equals("2")) {
                        // The icon shows selected when the option index is a key in hasSelect;
                        // multiple choice uses square icons and the other types round ones.
                        viewHolder.ivBox.setImageResource(questionBean.getHasSelect().containsKey(i) ? R.mipmap.more_select : R.mipmap.more_unselect);
                    } else {
                        viewHolder.ivBox.setImageResource(questionBean.getHasSelect().containsKey(i) ? R.mipmap.single_select : R.mipmap.single_unselect);
                    }
                    // The listener is set again on every bind because a recycled row may now stand
                    // for a different option index i.
                    viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // hasSelect maps an option index to 1 when that option is in the
                            // answer list and 2 when it is not; multiple choice toggles the tapped
                            // option, so with answer [0, 2], tapping 0 then 1 gives {0:1, 1:2},
                            // and tapping 1 again removes it.
                            if (questionBean.getType().equals("2")) {
                                if (!questionBean.getHasSelect().containsKey(i)) {
                                    if (questionBean.getAnswer().contains(i)) {
                                        questionBean.getHasSelect().put(i, 1);
                                    } else {
                                        questionBean.getHasSelect().put(i, 2);
                                    }
                                } else {
                                    questionBean.getHasSelect().remove(i);
                                }
                                tvHasSelectNum.setText(questionBean.getHasSelect().size() + "");
                            } else {
                                // Single choice and true/false keep at most one entry: the map is
                                // cleared before the tapped option is stored, so tapping another
                                // option replaces the earlier one.
                                questionBean.getHasSelect().clear();
                                if (questionBean.getAnswer().contains(i)) {
                                    questionBean.getHasSelect().put(i, 1);
                                } else {
                                    questionBean.getHasSelect().put(i, 2);
                                }
                            }
                            // Redraws every row so the icons follow the new hasSelect contents.
                            baseAdapter.notifyDataSetChanged();
                        }
                    });
                    return view;
                }

                class ViewHolder {
                    RelativeLayout rlItem;
                    ImageView ivBox;
                    TextView tvAnswer;
                }
            };
            listView.setAdapter(baseAdapter);
        } else {
            baseAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A question counts as correct only when its number of selections equals its number of answers
     * and each selected index is in the answer list; with answer [0, 2], {0, 2} is correct, {0}
     * fails on size and {0, 1} fails on membership.
     */
    private void checkAnswer(boolean isTimeout) {
        loadRelative.setVisibility(View.VISIBLE);
        relativeLoading.setVisibility(View.VISIBLE);
        double score = 0;
        int successNum = 0, failNum = 0;
        for (int i = 0; i < examDataBean.getQuestion().size(); i++) {
            boolean equals = true;
            if (examDataBean.getQuestion().get(i).getHasSelect().size() == examDataBean.getQuestion().get(i).getAnswer().size()) {
                for (Integer key : examDataBean.getQuestion().get(i).getHasSelect().keySet()) {
                    if (!examDataBean.getQuestion().get(i).getAnswer().contains(key)) {
                        equals = false;
                    }
                }
                if (equals) {
                    successNum++;
                    // The question's score string is added, and the total is rounded half-up to
                    // two decimals after each addition; for example, correct questions worth 1.5
                    // and 2.25 give 3.75.
                    score += Double.parseDouble(examDataBean.getQuestion().get(i).getQuestionScore());
                    score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                } else {
                    failNum++;
                }
            } else {
                failNum++;
            }
        }
        Log.i("得分：", score + "");
        Log.i("正确：", successNum + "");
        Log.i("错误：", failNum + "");
        // Time used is the exam length in seconds minus the seconds DateUtil.formatToSeconds reads
        // from the clock text; a 30-minute exam with 00:25:00 showing, read as 1500, gives 1800 −
        // 1500 = 300.
        commit(score, successNum, failNum, Integer.parseInt(examDataBean.getMinute()) * 60 - DateUtil.formatToSeconds(tvTime.getText().toString()), isTimeout);
    }

    /**
     * Emits the values 0 through time, the first at once and then one per second, so time 3 shows
     * 3, 2, 1, 0 over three seconds; values are delivered on the main thread because each one
     * writes to tvTime.
     */
    private void countdown(final int time) {
        disposable = Flowable
                .intervalRange(0, time + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        tvTime.setText(DateUtil.secondToTime(time - aLong));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Completion forces the clock to zero and opens the time-up dialog, which
                        // leads to a timeout submission.
                        tvTime.setText("00:00:00");
                        invalid();
                    }
                }).subscribe();
    }

    private void getExamNotice() {
        loadRelative.setVisibility(View.VISIBLE);
        relativeLoading.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(map);
        // The request carries the Base64 of the JSON body plus the MD5 of the same JSON text; the
        // other three requests follow the same scheme.
        MyApplication.apiService.examNotice(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                relativeLoading.setVisibility(View.GONE);
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                    // The reply's two field must equal the MD5 of the decoded one payload;
                    // otherwise the reply is dropped without any message.
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        ExamNoticeRootBean examNoticeRootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), ExamNoticeRootBean.class);
                        if (examNoticeRootBean.getResult() == 200) {
                            final ExamNoticeDataBean examNoticeDataBean = examNoticeRootBean.getData();
                            // The paper is requested only when the user starts from the notice
                            // dialog, which receives the reminder text and the countdown value
                            // from the reply.
                            TestNoticeDialog.show(SimulationTestActivity.this, examNoticeDataBean.getBeforeExamRemind(), examNoticeDataBean.getCountDown(), new TestNoticeDialog.NoticeCallBack() {
                                @Override
                                public void startTest() {
                                    getOnlineTestList();
                                }
                            });
                        } else {
                            Toast.makeText(SimulationTestActivity.this, examNoticeRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                relativeLoading.setVisibility(View.GONE);
                Toast.makeText(SimulationTestActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getOnlineTestList() {
        loadRelative.setVisibility(View.VISIBLE);
        relativeLoading.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.imitateExam(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                relativeLoading.setVisibility(View.GONE);
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        ExamExamRootBean examExamRootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), ExamExamRootBean.class);
                        if (examExamRootBean.getResult() == 200) {
                            examDataBean = examExamRootBean.getData();
                            // The minute string is converted to seconds; for example, "30" gives
                            // 1800, which seeds both the clock text and the countdown.
                            final int time = Integer.parseInt(examDataBean.getMinute()) * 60;
                            tvTime.setSpacing(10f);
                            tvTime.setText(DateUtil.secondToTime(time));
                            tvAllQuestion.setText(examDataBean.getQuestion().size() + "");
                            // Shows the question at currentQuestion, which is 0 on a fresh screen,
                            // then starts the clock.
                            questionBean = examDataBean.getQuestion().get(currentQuestion);
                            setAdapter();
                            countdown(time);
                        } else {
                            Toast.makeText(SimulationTestActivity.this, examExamRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                relativeLoading.setVisibility(View.GONE);
                Toast.makeText(SimulationTestActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resyncs the clock after a resume: the remaining time is the paper's finish time minus the
     * time in the server reply, so 1800 − 1500 leaves 300 seconds.
     */
    private void correctionTime() {
        Map<String, Object> map = new HashMap<>();
        map.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.correctionTime(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        CorrectionTimeRootBean correctionTimeRootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), CorrectionTimeRootBean.class);
                        if (correctionTimeRootBean.getResult() == 200) {
                            CorrectionTimeDataBean correctionTimeDataBean = correctionTimeRootBean.getData();
                            int time = examDataBean.getExamFinishesTime() - correctionTimeDataBean.getTime();
                            // The countdown onResume restarted from the shown time is disposed
                            // first, so only the one based on the server figure keeps ticking.
                            disposable.dispose();
                            if (time > 0) {
                                tvTime.setText(DateUtil.secondToTime(time));
                                countdown(time);
                            } else {
                                tvTime.setText("00:00:00");
                                invalid();
                            }
                        } else {
                            Toast.makeText(SimulationTestActivity.this, correctionTimeRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(SimulationTestActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uploads the locally computed result; isTimeout decides what follows a successful save.
     */
    private void commit(double score, int successNum, int failNum, long time, final boolean isTimeout) {
        Map<String, Object> map = new HashMap<>();
        map.put("employee_id", getUserId_2());
        map.put("success_num", successNum);
        map.put("error_num", failNum);
        map.put("score", score);
        map.put("time_use", time);
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.saveImitateQuestion(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                relativeLoading.setVisibility(View.GONE);
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        CommitRootBean baseRootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), CommitRootBean.class);
                        if (baseRootBean.getResult() == 200) {
                            // A successful save stops the clock; a timeout submission then closes
                            // the screen, while a manual one shows the score with the correct and
                            // wrong counts.
                            disposable.dispose();
                            if (isTimeout) {
                                finish();
                            } else {
                                TestScoreDialog.show(SimulationTestActivity.this, score, successNum, failNum);
                            }
                        } else {
                            Toast.makeText(SimulationTestActivity.this, baseRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                relativeLoading.setVisibility(View.GONE);
                Toast.makeText(SimulationTestActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same quit confirmation as the back icon.
        exit();
    }

    /**
     * Not cancelable, so the only way out is 返回, which scores and uploads with isTimeout true.
     */
    private void invalid() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("很抱歉，测评时间已结束");
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkAnswer(true);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Confirming quits without scoring or uploading anything; choosing to continue only dismisses
     * the dialog.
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
            countdown((int) DateUtil.formatToSeconds(tvTime.getText().toString()));
            correctionTime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the countdown only exists once the exam has been loaded
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            countdownPaused = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the clock so that no tick or time-up dialog runs after the screen is destroyed.
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}

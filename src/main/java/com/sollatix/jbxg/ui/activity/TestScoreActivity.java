/*
 * Shows the history of attempts at one exam in one year as a list. onCreate locks portrait, sets
 * the layout and status bar, then initView reads the exam_id and years extras and binds views.
 * Only after that does getList send the request, so the extras are already in place. getList posts
 * the parameters as Base64 JSON plus an MD5 of that JSON, decodes and hash-checks the reply, and
 * hands the history list to setAdapter. Overlay panels are switched along the way to show whether
 * the request is loading, offline, empty or failed.
 */
package com.sollatix.jbxg.ui.activity;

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
import com.sollatix.jbxg.bean.TestScoreDataBean;
import com.sollatix.jbxg.bean.TestScoreHistoryBean;
import com.sollatix.jbxg.bean.TestScoreRootBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StatusBarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestScoreActivity extends BaseActivity {

    /**
     * loadRelative is shown at the start of each getList call; the other four panels are switched
     * by the request's outcome.
     */
    private RelativeLayout loadRelative, relativeLoading, noDataRelative, noNetRelative, loadFailRelative;
    private ImageView ivBack;
    private LinearLayout llPractice;
    private ListView listView;
    private TextView tvTestName;
    /**
     * Read from the intent in initView and sent unchanged as exam_id and date_year; null when the
     * extra is absent.
     */
    private String examId;
    private String years;

    /**
     * Stays null until the first successful response, which is how setAdapter tells a first
     * display from a refresh.
     */
    private BaseAdapter baseAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test_score);
        StatusBarUtils.setColor(this,true);
        initView();
        getList();
    }

    @Override
    protected void initView() {
        examId = getIntent().getStringExtra("exam_id");
        years = getIntent().getStringExtra("years");
        loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
        relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
        noDataRelative = (RelativeLayout) findViewById(R.id.noDataRelative);
        noNetRelative = (RelativeLayout) findViewById(R.id.noNetRelative);
        loadFailRelative = (RelativeLayout) findViewById(R.id.loadFailRelative);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        llPractice = (LinearLayout) findViewById(R.id.ll_practice);
        listView = (ListView) findViewById(R.id.list_view);
        tvTestName = (TextView) findViewById(R.id.tv_test_name);

        setListeners();
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the practice screen with no extras; this screen stays underneath on the back
        // stack.
        llPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestScoreActivity.this,ExamQuestionPracticeActivity.class));
            }
        });
    }

    /**
     * The first call builds the adapter and attaches it to listView; later calls only call
     * notifyDataSetChanged, and the adapter keeps reading the list captured on that first call, so
     * rows only show if they are in that same list object.
     */
    private void setAdapter(List<TestScoreHistoryBean> testScoreHistoryBeans) {
        if (baseAdapter == null){
            baseAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return testScoreHistoryBeans.size();
                }

                @Override
                public Object getItem(int position) {
                    return testScoreHistoryBeans.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder viewHolder;
                    // A row is inflated only when no recycled view is offered; its TextViews are
                    // cached in a ViewHolder tag so recycled rows skip the findViewById lookups.
                    if (convertView == null){
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(TestScoreActivity.this).inflate(R.layout.item_test_score,null);
                        viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
                        viewHolder.tvFen = (TextView) convertView.findViewById(R.id.tv_fen);
                        viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                        viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_start_time);
                        viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_end_time);
                        viewHolder.tvYes = (TextView) convertView.findViewById(R.id.tv_yes);
                        viewHolder.tvWrong = (TextView) convertView.findViewById(R.id.tv_wrong);

                        convertView.setTag(viewHolder);
                    }else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    TestScoreHistoryBean historyBean = testScoreHistoryBeans.get(position);
                    // tvFen gets no text here, only the same colour as the score.
                    viewHolder.tvScore.setText(historyBean.getScore());
                    viewHolder.tvTime.setText("用时" + historyBean.getTimeUse());
                    viewHolder.tvStartTime.setText(historyBean.getExamDateStart());
                    viewHolder.tvEndTime.setText(historyBean.getExamDateEnd());
                    viewHolder.tvYes.setText(historyBean.getSuccessNum());
                    viewHolder.tvWrong.setText(historyBean.getErrorNum());
                    // States "2" and "4" colour the score blue, any other state orange-red; both
                    // branches set the colour, so a recycled row never keeps the previous row's
                    // colour. The state must be non-null for equals to be called on it.
                    if (historyBean.getState().equals("2") || historyBean.getState().equals("4")) {
                        viewHolder.tvScore.setTextColor(Color.parseColor("#0184FE"));
                        viewHolder.tvFen.setTextColor(Color.parseColor("#0184FE"));
                    }else {
                        viewHolder.tvScore.setTextColor(Color.parseColor("#FF582E"));
                        viewHolder.tvFen.setTextColor(Color.parseColor("#FF582E"));
                    }
                    return convertView;
                }

                class ViewHolder{
                    TextView tvScore, tvFen, tvTime, tvStartTime, tvEndTime, tvYes, tvWrong;
                }
            };
            listView.setAdapter(baseAdapter);
        }else {
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取历史记录list
     */
    private void getList() {
        loadRelative.setVisibility(View.VISIBLE);
        // With no network, the no-network panel replaces the spinner, empty panel and list, and no
        // request is sent.
        if (!NetIsOK(this)) {
            noNetRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.GONE);
            noDataRelative.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            return;
        }
        relativeLoading.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("employee_id", getUserId_2());
        params.put("exam_id", examId);
        params.put("date_year", years);
        // The three values become one JSON object whose text is both Base64-encoded and MD5-hashed
        // for the call.
        final JSONObject jsonObject = new JSONObject(params);
        Log.i("请求参数",jsonObject.toString());
        // The server receives the Base64 of the JSON bytes plus the MD5 of the same JSON text, so
        // both must come from identical strings.
        Call<String> call = MyApplication.apiService.testScoreList(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The spinner is hidden on every response before any check, so each branch below
                // only adds its own panel.
                relativeLoading.setVisibility(View.GONE);
                // Only a 200 reply with a body is parsed; anything else shows the load-failure
                // panel.
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                    // getOne holds Base64 JSON and getTwo must equal the MD5 of its decoded text;
                    // when they differ nothing further is shown, neither data nor a panel.
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        TestScoreRootBean testScoreRootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), TestScoreRootBean.class);
                        Log.d("数据",gson.toJson(testScoreRootBean));
                        // The decoded root carries its own result code: 200 fills the title and
                        // list, and any other code shows the server's message as a toast.
                        if (testScoreRootBean.getResult() == 200){
                            TestScoreDataBean dataBean = testScoreRootBean.getData();
                            tvTestName.setText(dataBean.getName());
                            setAdapter(dataBean.getHistory());
                            // An empty history still gets an adapter, so the list is attached
                            // before the no-data panel is shown over it.
                            if (dataBean.getHistory().size() <= 0) {
                                noDataRelative.setVisibility(View.VISIBLE);
                            }
                        }else {
                            Toast.makeText(TestScoreActivity.this, testScoreRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    loadFailRelative.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network errors and exceptions during the call end here, showing the load-failure
                // panel in place of the spinner.
                relativeLoading.setVisibility(View.GONE);
                loadFailRelative.setVisibility(View.VISIBLE);
            }
        });
    }

}

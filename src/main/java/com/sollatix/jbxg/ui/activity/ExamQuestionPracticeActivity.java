/*
 * Shows the user's past simulation test scores in a list and opens the test and practice screens.
 * onCreate finds the views through initView, which then attaches the click handlers. Each onResume
 * calls getList. getList sends the employee id as Base64-encoded JSON together with an MD5 of that
 * JSON. It accepts the reply only when the reply's MD5 field matches its decoded payload, then
 * stores the records in simulationTestDataBeans and calls setAdapter to create or refresh the
 * list. The RelativeLayout panels inside loadRelative are shown or hidden to reflect the
 * no-network, loading and failure states.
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
import com.sollatix.jbxg.bean.SimulationTestDataBean;
import com.sollatix.jbxg.bean.SimulationTestRootBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StatusBarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 类名：
 * ExamQuestionPracticeActivity
 * <p>
 * 描述：
 * 考题练习
 */
public class ExamQuestionPracticeActivity extends BaseActivity {
    /**
     * Status panels that getList switches between; at most one of the loading, no-network and
     * failure panels is meant to be visible over the list at a time.
     */
    private RelativeLayout noNetRelative, loadFailRelative, loadRelative, noDataRelative, relativeLoading;
    private ImageView ivBack;
    private LinearLayout llSingle, llMore, llJudge;
    private TextView tvStartTest;
    private ListView listView;
    /**
     * Stays null until the first successful load; setAdapter uses the null check to decide between
     * creating the adapter and just notifying it.
     */
    private BaseAdapter baseAdapter = null;
    /**
     * Reassigned by every successful response; the adapter reads this field on each call rather
     * than keeping its own copy, so a new list shows up after notifyDataSetChanged.
     */
    private List<SimulationTestDataBean> simulationTestDataBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_exam_question_practice);
        StatusBarUtils.setColor(this, false);
        initView();
    }

    @Override
    protected void initView() {
        loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
        relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
        noDataRelative = (RelativeLayout) findViewById(R.id.noDataRelative);
        noNetRelative = (RelativeLayout) findViewById(R.id.noNetRelative);
        loadFailRelative = (RelativeLayout) findViewById(R.id.loadFailRelative);
        tvStartTest = (TextView) findViewById(R.id.tv_start_test);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.list_view);
        llSingle = (LinearLayout) findViewById(R.id.ll_single);
        llMore = (LinearLayout) findViewById(R.id.ll_more);
        llJudge = (LinearLayout) findViewById(R.id.ll_judge);
        // Listeners are attached only after every view field above is assigned, since the handlers
        // use those fields.
        setListeners();
    }

    private void setListeners() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExamQuestionPracticeActivity.this, SimulationTestActivity.class));
            }
        });
        llSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three rows open the same practice activity and differ only in the type_id
                // extra they pass: 1, 2 or 3.
                Intent intent = new Intent(ExamQuestionPracticeActivity.this, TestPracticeActivity.class);
                intent.putExtra("type_id", 1);
                startActivity(intent);
            }
        });
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExamQuestionPracticeActivity.this, TestPracticeActivity.class);
                intent.putExtra("type_id", 2);
                startActivity(intent);
            }
        });
        llJudge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExamQuestionPracticeActivity.this, TestPracticeActivity.class);
                intent.putExtra("type_id", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * The first call builds the adapter and binds it to the ListView; later calls only notify it,
     * because the adapter already reads the replaced list through the field.
     */
    private void setAdapter() {
        if (baseAdapter == null) {
            baseAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // The field is read here on every call, so this count follows whichever list
                    // the latest response stored.
                    return simulationTestDataBeans.size();
                }

                @Override
                public Object getItem(int position) {
                    return simulationTestDataBeans.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final ViewHolder holder;
                    // Rows are recycled: a new row is inflated only when no old view is offered,
                    // and its child views are cached in a ViewHolder stored as the view's tag.
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(ExamQuestionPracticeActivity.this).inflate(R.layout.item_simulation_test_score, null);
                        holder.tvTime = convertView.findViewById(R.id.tv_time);
                        holder.tvDetailTime = convertView.findViewById(R.id.tv_detail_time);
                        holder.tvScore = convertView.findViewById(R.id.tv_score);
                        holder.tvFen = convertView.findViewById(R.id.tv_fen);
                        holder.tvYes = convertView.findViewById(R.id.tv_yes);
                        holder.tvWrong = convertView.findViewById(R.id.tv_wrong);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    final SimulationTestDataBean simulationTestDataBean = simulationTestDataBeans.get(position);
                    // The time-use value is shown after the fixed "用时" prefix.
                    holder.tvTime.setText("用时" + simulationTestDataBean.getTimeUse());
                    holder.tvDetailTime.setText(simulationTestDataBean.getCreatedAt());
                    // The score string is parsed as a double and cast to int, which truncates
                    // toward zero, so "87.5" shows as 87 and "59.9" shows as 59.
                    holder.tvScore.setText(String.valueOf((int) Double.parseDouble(simulationTestDataBean.getScore())));
                    holder.tvYes.setText(simulationTestDataBean.getSuccessNum());
                    holder.tvWrong.setText(simulationTestDataBean.getErrorNum());
                    // A state of "1" selects one colour for both the score and its unit label, and
                    // any other state selects the other colour; both colours are set every time so
                    // a recycled row never keeps its previous colour.
                    if (simulationTestDataBean.getState().equals("1")) {
                        holder.tvScore.setTextColor(Color.parseColor("#0184FE"));
                        holder.tvFen.setTextColor(Color.parseColor("#0184FE"));
                    } else {
                        holder.tvScore.setTextColor(Color.parseColor("#FF582E"));
                        holder.tvFen.setTextColor(Color.parseColor("#FF582E"));
                    }
                    return convertView;
                }

                class ViewHolder {
                    private TextView tvTime;
                    private TextView tvDetailTime;
                    private TextView tvScore;
                    private TextView tvFen;
                    private TextView tvYes;
                    private TextView tvWrong;
                }
            };
            listView.setAdapter(baseAdapter);
        } else {
            baseAdapter.notifyDataSetChanged();
        }
    }

    private void getList() {
        // The container stays visible, and the panels inside it show the current state.
        loadRelative.setVisibility(View.VISIBLE);
        // Without a network connection no request is made; only the no-network panel is left
        // showing.
        if (!NetIsOK(this)) {
            noNetRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.GONE);
            noDataRelative.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            relativeLoading.setVisibility(View.VISIBLE);
            noNetRelative.setVisibility(View.GONE);
            loadFailRelative.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The request is a one-field JSON object; the same toString result is both
            // Base64-encoded and hashed, so the two request arguments describe identical text.
            Map<String, String> map = new HashMap<>();
            map.put("employee_id", getUserId_2());
            final JSONObject jsonObject = new JSONObject(map);
            Call<String> call = MyApplication.apiService.simulationTestScoreList(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
            // enqueue runs the call asynchronously; on Android, Retrofit delivers the callbacks on
            // the main thread, which allows the view updates below.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    relativeLoading.setVisibility(View.GONE);
                    // A missing body or any HTTP code other than 200 shows the failure panel and
                    // returns before any parsing is done.
                    if (response.body() == null || response.code() != 200) {
                        loadFailRelative.setVisibility(View.VISIBLE);
                        return;
                    }
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    // The envelope carries the Base64 payload in getOne and an MD5 in getTwo; the
                    // payload is used only when the MD5 of the decoded text equals getTwo.
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----", Base64Decoder.decode(baseBean.getOne()));
                    //校验数据

                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        // The payload is decoded again here and parsed into the root bean that
                        // holds the result code, the message and the records.
                        SimulationTestRootBean simulationTestRootBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), SimulationTestRootBean.class);
                        Log.d("数据", gson.toJson(simulationTestRootBean));
                        // This result code is the server's own status inside the payload, separate
                        // from the HTTP status checked earlier.
                        if (simulationTestRootBean.getResult() == 200) {
                            // The list is replaced before setAdapter runs, so a newly built
                            // adapter and a notified one both see the new records.
                            simulationTestDataBeans = simulationTestRootBean.getData();
                            setAdapter();
                        } else {
                            // When the server rejects the request, its message is shown as a toast
                            // and the failure panel appears.
                            Toast.makeText(ExamQuestionPracticeActivity.this, simulationTestRootBean.getMsg(), Toast.LENGTH_SHORT).show();
                            loadFailRelative.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // When the MD5 check fails, the failure panel is shown without a toast.
                        loadFailRelative.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network error or an exception during the call clears the loading panel and
                    // shows the failure panel.
                    relativeLoading.setVisibility(View.GONE);
                    loadFailRelative.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded every time the screen returns to the foreground, so a score
        // recorded by a test opened from here appears once the user comes back.
        getList();
    }
}

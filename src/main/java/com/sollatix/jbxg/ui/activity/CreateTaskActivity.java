/*
 * Sets up the create-task screen: onCreate inflates the layout, sets the title and back button,
 * and initView finds two clickable rows and makes this activity their click listener, so both rows
 * route to onClick, which dispatches on the clicked view's id.
 */
package com.sollatix.jbxg.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;

public class CreateTaskActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout relativeCaramer;
    private RelativeLayout relativeBDLX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_task);
        setTitleName("创建任务");
        setBtnBack();
    }

    @Override
    protected void initView() {
        relativeCaramer = (RelativeLayout) findViewById(R.id.relativeCaramer);
        relativeBDLX = (RelativeLayout) findViewById(R.id.relativeBDLX);
        relativeCaramer.setOnClickListener(this);
        relativeBDLX.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }
}

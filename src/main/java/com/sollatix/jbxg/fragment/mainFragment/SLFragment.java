/*
 * Hosts five list fragments in a ViewPager under a row of tab labels, with a sliding underline
 * image and an add button that opens CreateTaskActivity. Tapping a label recolours the labels and
 * moves the pager. When the page changes, onPageSelected moves the underline to that tab's fifth
 * of the screen, re-attaches the tab's BadgeView and recolours the labels through initTextView02.
 * currentIndex is shared by the click handler and the page listener. initFragmentData runs after
 * the views are found, and calls initTabLine before setting the listener, because the listener
 * uses mTabLine, mLineLp and the badges.
 */
package com.sollatix.jbxg.fragment.mainFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.fragment.sLFragment.AllFragment;
import com.sollatix.jbxg.fragment.sLFragment.HasPassedFragment;
import com.sollatix.jbxg.fragment.sLFragment.NoPassedFragment;
import com.sollatix.jbxg.fragment.sLFragment.WaitCheckFragment;
import com.sollatix.jbxg.fragment.sLFragment.WaitUpFragment;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.ui.activity.CreateTaskActivity;
import com.sollatix.jbxg.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 双录
 */

public class SLFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Root view, inflated once and reused on later onCreateView calls.
     */
    private View view;

    private TextView textTitle, waitToUpText, waitCheckText, hasPassedText, noPassedText,
            allText;
    private LinearLayout llwaitToUpText, llwaitCheckText, llHasPassed, llNoPassed,llAll;

    private ImageView addMessage,mTabLine;

    /**
     * Pager pages in tab order; positions 0 to 4 match the currentIndex values in onClick and the
     * cases in onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter;

    /**
     * The five child fragments are created along with this fragment, so every rebuild of the page
     * list reuses the same instances.
     */
    private WaitUpFragment waitUpFragment = new WaitUpFragment();//待上报
    private WaitCheckFragment  waitCheckFragment = new WaitCheckFragment();//待审核
    private HasPassedFragment hasPassedFragment = new HasPassedFragment();//已通过
    private NoPassedFragment noPassedFragment = new NoPassedFragment();//未通过
    private AllFragment allFragment = new AllFragment();//全部

    /**
     * Screen width in pixels, read from StrUtils when this fragment is constructed; each tab is
     * given a fifth of it in the underline sums.
     */
    private int screenWidth = StrUtils.widthPxiels;
    //当前View 索引
    private int currentIndex = 0;

    /**
     * Layout params of the underline, shared by initTabLine and the page listener; changing
     * leftMargin and setting the params again moves the line.
     */
    private RelativeLayout.LayoutParams mLineLp;

    /**
     * One badge per tab; onPageSelected re-attaches only the badge of the selected tab.
     */
    private BadgeView mWaitToUp,mWaitToCheck,mHasPassed,mNoPassed,mAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.sl_fragment,container,false);
        }
        initView();
        return view;
    }

    private void initView() {

        llwaitToUpText = (LinearLayout) view.findViewById(R.id.llwaitToUpText);
        llwaitCheckText = (LinearLayout) view.findViewById(R.id.llwaitCheckText);
        llHasPassed = (LinearLayout) view.findViewById(R.id.llHasPassed);
        llNoPassed = (LinearLayout) view.findViewById(R.id.llNoPassed);
        llAll = (LinearLayout) view.findViewById(R.id.llAll);

        addMessage = (ImageView) view.findViewById(R.id.addMessage);
        // The add button is made visible in code; a tap reaches onClick and opens
        // CreateTaskActivity.
        addMessage.setVisibility(View.VISIBLE);
        addMessage.setOnClickListener(this);
        textTitle = (TextView) view.findViewById(R.id.textTitle);

        waitToUpText = (TextView) view.findViewById(R.id.waitToUpText);
        waitCheckText = (TextView) view.findViewById(R.id.waitCheckText);
        hasPassedText = (TextView) view.findViewById(R.id.hasPassedText);
        noPassedText = (TextView) view.findViewById(R.id.noPassedText);
        allText = (TextView) view.findViewById(R.id.allText);
        textTitle.setText("双录");
        waitToUpText.setOnClickListener(this);
        waitCheckText.setOnClickListener(this);
        hasPassedText.setOnClickListener(this);
        noPassedText.setOnClickListener(this);
        allText.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.vp);

        initFragmentData();

    }
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View view) {
        // Each label tap colours its own label, then moves the pager; when the page actually
        // changes, onPageSelected recolours the labels again with the same index.
        switch (view.getId()){
            case R.id.waitToUpText:
                initTextView();
                waitToUpText.setTextColor(getResources().getColor(R.color.appThemeColor));
                currentIndex = 0;
                viewPager.setCurrentItem(currentIndex);
                break;
            case R.id.waitCheckText:
                initTextView();
                waitCheckText.setTextColor(getResources().getColor(R.color.appThemeColor));
                currentIndex = 1;
                viewPager.setCurrentItem(currentIndex);
                break;
            case R.id.hasPassedText:
                initTextView();
                hasPassedText.setTextColor(getResources().getColor(R.color.appThemeColor));
                currentIndex = 2;
                viewPager.setCurrentItem(currentIndex);
                break;
            case R.id.noPassedText:
                initTextView();
                noPassedText.setTextColor(getResources().getColor(R.color.appThemeColor));
                currentIndex = 3;
                viewPager.setCurrentItem(currentIndex);
                break;
            case R.id.allText:
                initTextView();
                allText.setTextColor(getResources().getColor(R.color.appThemeColor));
                currentIndex = 4;
                viewPager.setCurrentItem(currentIndex);
                break;
            case R.id.addMessage:
                startActivity(new Intent(getActivity(), CreateTaskActivity.class));
                break;
        }
    }

    private void initFragmentData() {
        // Clearing first keeps the list at five entries, even though this method runs on every
        // onCreateView through initView.
        fragments.clear();
        fragments.add(waitUpFragment);
        fragments.add(waitCheckFragment);
        fragments.add(hasPassedFragment);
        fragments.add(noPassedFragment);
        fragments.add(allFragment);

        // The adapter uses the child fragment manager, so the pages belong to this fragment;
        // getItem hands out the fixed instances by position.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {

                return fragments.get(position);
            }
        };

        viewPager.setAdapter(mAdapter);
        // Must run before the listener is set and before setCurrentItem, since the listener reads
        // mTabLine, mLineLp and the badges.
        initTabLine();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Acts only while tab 0 is current and the pager reports position 0; other scrolls
                // leave the line where onPageSelected put it.
                if (currentIndex == 0 && position == 0) {   //待上报
                    // The same place as onPageSelected gives tab 0: the line starts centred.
                    mLineLp.leftMargin = (screenWidth /5 - 150) /2;
                    mTabLine.setLayoutParams(mLineLp);
                }
            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        // Left margin is (tab width − 150) / 2 + tab index × tab width, where tab
                        // width is screenWidth / 5. With screenWidth 1080 the tab width is 216,
                        // giving 33 for tab 0 and 33 + 216 = 249 for tab 1.
                        mLineLp.leftMargin = (screenWidth /5 - 150) /2;
                        mTabLine.setLayoutParams(mLineLp);

                        // The badge is removed before it is added, so selecting the same tab again
                        // does not add a view that already has a parent, which addView rejects.
                        llwaitToUpText.removeView(mWaitToUp);
                        llwaitToUpText.addView(mWaitToUp);

                        break;
                    case 1:
                        mLineLp.leftMargin = (screenWidth /5 - 150) /2 + screenWidth /5;
                        mTabLine.setLayoutParams(mLineLp);

                        llwaitCheckText.removeView(mWaitToCheck);
                        llwaitCheckText.addView(mWaitToCheck);
                        break;
                    case 2:
                        mLineLp.leftMargin = (screenWidth /5 - 150) /2 + screenWidth /5 *2;
                        mTabLine.setLayoutParams(mLineLp);

                        llHasPassed.removeView(mHasPassed);
                        llHasPassed.addView(mHasPassed);

                        break;
                    case 3:
                        mLineLp.leftMargin = (screenWidth /5 - 150) /2 + screenWidth /5 *3;
                        mTabLine.setLayoutParams(mLineLp);

                        llNoPassed.removeView(mNoPassed);
                        llNoPassed.addView(mNoPassed);

                        break;
                    case 4:
                        mLineLp.leftMargin = (screenWidth /5 - 150) /2 + screenWidth /5 *4;
                        mTabLine.setLayoutParams(mLineLp);

                        llAll.removeView(mAll);
                        llAll.addView(mAll);

                        break;
                }
                // Keeps currentIndex in step with swipes, so later scroll callbacks and label
                // colours follow the page shown.
                currentIndex = position;
                initTextView02(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Colours the label for currentIndex, which is 0 on first creation, before the pager is
        // set to page 0.
        initTextView02(currentIndex);
        viewPager.setCurrentItem(0);

    }

    private void initTabLine() {
        mTabLine = (ImageView) view.findViewById(R.id.imgLine);
        mLineLp = (RelativeLayout.LayoutParams) mTabLine.getLayoutParams();
        // The underline is 150 px wide, the same 150 the page listener subtracts to centre it in a
        // tab; the starting margin of 150 holds until the first page callback.
        mLineLp.width = 150;
        mLineLp.leftMargin = 150;
        mTabLine.setLayoutParams(mLineLp);

        // Badges are created here but not attached; each joins its tab's row the first time that
        // page is selected.
        mWaitToUp = new BadgeView(getActivity());
        mWaitToCheck = new BadgeView(getActivity());
        mHasPassed = new BadgeView(getActivity());
        mNoPassed = new BadgeView(getActivity());
        mAll = new BadgeView(getActivity());
    }

    /**
     * Resets all five labels to black; onClick then colours the tapped one.
     */
    private void initTextView(){
        waitToUpText.setTextColor(getResources().getColor(R.color.color_black));
        waitCheckText.setTextColor(getResources().getColor(R.color.color_black));
        hasPassedText.setTextColor(getResources().getColor(R.color.color_black));
        noPassedText.setTextColor(getResources().getColor(R.color.color_black));
        allText.setTextColor(getResources().getColor(R.color.color_black));
    }

    //字体颜色
    private void initTextView02(int index){
        waitToUpText.setTextColor(getResources().getColor(R.color.color_black));
        waitCheckText.setTextColor(getResources().getColor(R.color.color_black));
        hasPassedText.setTextColor(getResources().getColor(R.color.color_black));
        noPassedText.setTextColor(getResources().getColor(R.color.color_black));
        allText.setTextColor(getResources().getColor(R.color.color_black));
        if(0 == index){ //待上报
            waitToUpText.setTextColor(getResources().getColor(R.color.appThemeColor));
        }else if(1 == index){//待审核
            waitCheckText.setTextColor(getResources().getColor(R.color.appThemeColor));
        }else if(2 == index){//已通过
            hasPassedText.setTextColor(getResources().getColor(R.color.appThemeColor));
        }else if(3 == index){//未通过
            noPassedText.setTextColor(getResources().getColor(R.color.appThemeColor));
        }else if(4 == index){//全部
            allText.setTextColor(getResources().getColor(R.color.appThemeColor));
        }
    }
}

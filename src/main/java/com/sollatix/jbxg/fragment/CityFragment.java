/*
 * Shows a list of company names and reports the tapped one to the host activity. The list is
 * filled only when the EventBus String event showCity arrives, using five parallel arrays read
 * from the fragment arguments, and it is hidden on clearCity. A tap comes back from
 * CityCompanyAdapter through selectCityCompany, which looks up the same index in every array and
 * passes the five values to ShowFragmentInterface.select02. The fragment stays registered on the
 * bus from onCreate until onDestroy, so events can arrive while its view is not shown.
 */
package com.sollatix.jbxg.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.CityCompanyAdapter;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.myInterface.ShowFragmentInterface;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class CityFragment extends BaseFragment implements CityCompanyAdapter.SelectCompany02ItemInterface {
    /**
     * -1 means no row is selected; it is reset to -1 each time a new list is loaded.
     */
    private int selectPosition = -1;
    private View view;
    private String[] names;
    private ListView listView;
    private CityCompanyAdapter cityAdapter;
    /**
     * Parallel arrays: index i in each refers to the same company as names[i], so each must be at
     * least as long as names or a tap throws ArrayIndexOutOfBoundsException.
     */
    private String[] Ids, treeIds, parentIds, areaIds;
    private ShowFragmentInterface showFragmentInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在OnCreate中注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the first inflated view if onCreateView runs again, so the list and its adapter
        // survive a view rebuild.
        if (view == null)
            view = inflater.inflate(R.layout.provinece_fragment, container, false);
        // Throws ClassCastException if the host activity does not implement ShowFragmentInterface.
        showFragmentInterface = (ShowFragmentInterface) getActivity();
        listView = (ListView) view.findViewById(R.id.listview);

        return view;
    }

    @Override
    protected void lazyLoad() {
        Log.i("tag---", "onLazyLoad");
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        // Any string other than showCity or clearCity is ignored.
        if (message.equals("showCity")) {
            Bundle args = getArguments();
            if (args != null) {
                // Without names there is nothing to show, so the current list and its visibility
                // are left untouched.
                if (args.getStringArray("companyNames02") == null)
                    return;
                names = args.getStringArray("companyNames02");
                Ids = args.getStringArray("companyIds02");
                treeIds = args.getStringArray("company_trees02");
                parentIds = args.getStringArray("company_ParentIds02");
                areaIds = args.getStringArray("company_AreaIds02");
                selectPosition = -1;
                // A fresh adapter is built for each event with selection -1, which drops any
                // earlier highlight.
                cityAdapter = new CityCompanyAdapter(getActivity(), names, selectPosition);
                listView.setAdapter(cityAdapter);
                cityAdapter.setSelectItemInterface(this);
                cityAdapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            }

        } else if (message.equals("clearCity")) {
            listView.setVisibility(View.GONE);

        }
    }


    @Override
    public void selectCityCompany(int position, String name) {
        // position indexes all five arrays; for example, tapping row 2 sends Ids[2], parentIds[2],
        // treeIds[2], names[2] and areaIds[2], in that order.
        selectPosition = position;
        cityAdapter.setSelectItem(selectPosition);
        showFragmentInterface.select02(Ids[position], parentIds[position], treeIds[position], names[position], areaIds[position]);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("tag---", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("tag---", "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);

    }
}

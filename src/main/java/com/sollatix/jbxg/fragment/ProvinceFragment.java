/*
 * Shows the first-level company list, taken from static arrays on RegisterNewActivity rather than
 * from fragment arguments. onCreateView fills the list immediately, and an EventBus showProvince
 * event re-reads the same static arrays and rebuilds the adapter, while clearProvince hides the
 * list. A tap arrives through selectProvinceCompany, which passes the row position plus the value
 * at that index in each array to ShowFragmentInterface.select01. The fragment is registered on the
 * bus from onCreate to onDestroy.
 */
package com.sollatix.jbxg.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.ProvinceCompanyAdapter;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.myInterface.ShowFragmentInterface;
import com.sollatix.jbxg.ui.activity.RegisterNewActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ProvinceFragment extends BaseFragment implements ProvinceCompanyAdapter.SelectCompany01ItemInterface {
    /**
     * -1 means nothing is selected; a tap stores the row, and showProvince resets it.
     */
    private int selectPosition = -1;
    private View view;
    private String[] names;
    private ListView listView;
    private ProvinceCompanyAdapter provinceAdapter;
    /**
     * Parallel arrays matched to names by index, so all must be at least as long as names.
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.provinece_fragment, container, false);
        // Throws ClassCastException unless the host activity implements ShowFragmentInterface.
        showFragmentInterface = (ShowFragmentInterface) getActivity();
        listView = (ListView) view.findViewById(R.id.listview);
        // Copies the static array references at this moment; if RegisterNewActivity later assigns
        // new arrays, these fields keep the old ones until a showProvince event reads them again.
        names = RegisterNewActivity.companyNames01;
        Ids = RegisterNewActivity.companyIds01;
        treeIds = RegisterNewActivity.company_trees01;
        parentIds = RegisterNewActivity.company_ParentIds01;
        areaIds = RegisterNewActivity.company_AreaIds01;
        // On a view rebuild selectPosition still holds the last tapped row, so the new adapter
        // starts with that row highlighted.
        provinceAdapter = new ProvinceCompanyAdapter(getActivity(), names,selectPosition);
        listView.setAdapter(provinceAdapter);
        listView.setVisibility(View.VISIBLE);
        provinceAdapter.setSelectCompany01ItemInterface(this);
        return view;
    }

    @Override
    protected void lazyLoad() {

    }

    @Subscribe(threadMode = ThreadMode.MainThread)//声明线程模式
    public void helloEventBus(String message) {

        // Logs every String event received, not only the two it acts on.
        Log.i("tagCompanys----", message + "---ssss");
        if (message.equals("showProvince")) {
            listView.setVisibility(View.VISIBLE);
            names = RegisterNewActivity.companyNames01;
            Ids = RegisterNewActivity.companyIds01;
            treeIds = RegisterNewActivity.company_trees01;
            parentIds = RegisterNewActivity.company_ParentIds01;
            areaIds = RegisterNewActivity.company_AreaIds01;
            // Reset before building the adapter so the reloaded list shows no selection.
            selectPosition = -1;
            provinceAdapter = new ProvinceCompanyAdapter(getActivity(), names,selectPosition);
            listView.setAdapter(provinceAdapter);
            provinceAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            provinceAdapter.setSelectCompany01ItemInterface(this);
        } else if (message.equals("clearProvince")) {
            listView.setVisibility(View.GONE);

        }
    }


    @Override
    public void selectProvinceCompany(int position, String name) {
        selectPosition = position;
        provinceAdapter.setSelectItem(selectPosition);
        // Unlike the other two levels, this call also passes position itself, so the host gets the
        // row index along with the five values at that index.
        showFragmentInterface.select01(position, Ids[position], parentIds[position], treeIds[position], names[position], areaIds[position]);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus no longer delivers to this fragment
        // after destruction.
        EventBus.getDefault().unregister(this);
    }
}

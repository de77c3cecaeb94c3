/*
 * Shows a company list for the third level of selection and reports the tapped one to the host
 * activity. The list is filled only when the EventBus String event showHome arrives, from five
 * parallel arrays read out of the fragment arguments, and it is hidden on clearHome. A tap comes
 * back from TownCompanyAdapter through selectTowmCompany, which takes the same index from every
 * array and passes the values to ShowFragmentInterface.select03. Registration with EventBus spans
 * onCreate to onDestroy, so events are handled even when the view is not visible.
 */
package com.sollatix.jbxg.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.TownCompanyAdapter;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.myInterface.ShowFragmentInterface;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class HomeTownFragment extends BaseFragment implements TownCompanyAdapter.SelectCompany03ItemInterface {
    /**
     * -1 means no row is selected; each showHome event resets it.
     */
    private int selectPosition = -1;
    private View view;
    private String[] names;
    private ListView listView;
    /**
     * Parallel arrays aligned with names by index; a shorter array makes a tap on a later row
     * throw ArrayIndexOutOfBoundsException.
     */
    private String[] Ids, treeIds, parentIds, areaIds;
    private TownCompanyAdapter townAdapter;
    private ShowFragmentInterface showFragmentInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在OnCreate中注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once and reuses the same view on later onCreateView calls.
        if (view == null)
            view = inflater.inflate(R.layout.provinece_fragment, container, false);
        // The host activity must implement ShowFragmentInterface, or this cast throws
        // ClassCastException.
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
        // Strings other than showHome and clearHome fall through with no effect.
        if (message.equals("showHome")) {
            Bundle args = getArguments();
            if (args != null) {
                // With no names in the arguments the method returns early, leaving the previous
                // list as it was.
                if (args.getStringArray("companyNames03") == null)
                    return;
                names = args.getStringArray("companyNames03");
                Ids = args.getStringArray("companyIds03");
                treeIds = args.getStringArray("company_trees03");
                parentIds = args.getStringArray("company_ParentIds03");
                // This key is spelled company_AreasIds03, unlike the pattern of the other four, so
                // the sender must use exactly this spelling or areaIds ends up null.
                areaIds = args.getStringArray("company_AreasIds03");
                selectPosition = -1;
                // Each event builds a new adapter starting at selection -1, so no earlier
                // highlight carries over.
                townAdapter = new TownCompanyAdapter(getActivity(), names, selectPosition);
                listView.setAdapter(townAdapter);
                townAdapter.notifyDataSetChanged();
                townAdapter.setSelectItemInterface(this);
                listView.setVisibility(View.VISIBLE);
            }


        } else if (message.equals("clearHome")) {

            listView.setVisibility(View.GONE);
        }
    }


    @Override
    public void selectTowmCompany(int position, String name) {
        // For example, tapping row 0 highlights it and sends Ids[0], parentIds[0], treeIds[0],
        // names[0] and areaIds[0] to select03.
        selectPosition = position;
        townAdapter.setSelectItem(selectPosition);
        showFragmentInterface.select03(Ids[position], parentIds[position], treeIds[position], names[position], areaIds[position]);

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
        // Ends the subscription begun in onCreate, so the bus stops delivering to this destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}

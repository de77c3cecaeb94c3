/*
 * Shows a list of companies taken from the fragment's arguments and reports the tapped row back to
 * the hosting activity. The list is rebuilt when the string "showSeleg" is posted on the default
 * EventBus, and hidden when "clearSeleg" is posted. Five parallel arrays are read from the same
 * Bundle and indexed by one row position, so a tap forwards that row's id, parent id, tree id,
 * name and area id through ShowFragmentInterface. The fragment registers on the bus in onCreate
 * and unregisters in onDestroy.
 */
package com.sollatix.jbxg.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.PartCompanyAdapter;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.myInterface.ShowFragmentInterface;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SelegmentPartFragment extends BaseFragment implements PartCompanyAdapter.SelectCompany04ItemInterface{

    private ShowFragmentInterface showFragmentInterface;
    private View view;
    /**
     * Parallel arrays from the arguments Bundle: row i of the list matches index i in each, so
     * they must stay the same length.
     */
    private String[] names;
    private String[] Ids;
    private String[] parentIds;
    private String[] areaIds;
    private String[] treeIds;
    private ListView listView;
    private PartCompanyAdapter partAdapter;
    /**
     * -1 means no row is highlighted; it is reset each time the list is rebuilt.
     */
    private int selectPosition=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events arrive for the fragment's whole
        // lifetime, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused if the view is created again, but the list and host
        // references are looked up each time.
        if (view==null){
            view=inflater.inflate(R.layout.provinece_fragment,container,false);
        }
        // The hosting activity must implement ShowFragmentInterface, or this cast throws.
        showFragmentInterface=(ShowFragmentInterface)getActivity();
        listView=(ListView)view.findViewById(R.id.listview);
        return view;
    }

    @Override
    protected void lazyLoad() {
        Log.i("tag---","onLazyLoad");
    }

    /**
     * Runs on the main thread because it touches views; any String posted on the default bus
     * arrives here, and other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        if (message.equals("showSeleg")) {
            Bundle bundle = getArguments();
            // The list is rebuilt only when the names array is present; otherwise it keeps its
            // previous contents and visibility.
            if (null!=bundle&&null!=bundle.getStringArray("companyNames04")) {
                names = bundle.getStringArray("companyNames04");
                Ids = bundle.getStringArray("companyIds04");
                treeIds=bundle.getStringArray("company_trees04");
                parentIds=bundle.getStringArray("company_ParentIds04");
                areaIds=bundle.getStringArray("company_AreaIds04");
                selectPosition=-1;
                partAdapter =new PartCompanyAdapter(getActivity(),names,selectPosition);
                listView.setAdapter(partAdapter);
                partAdapter.notifyDataSetChanged();
                partAdapter.setSelectItemInterface(this);
                listView.setVisibility(View.VISIBLE);
            }
        }else if (message.equals("clearSeleg")){
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectPartCompany(int pos, String departmentName) {
        // pos indexes all five arrays, so the highlighted row and the values sent to the host
        // always come from the same row.
        selectPosition=pos;
        partAdapter.setSelectItem(selectPosition);
        showFragmentInterface.select04(Ids[selectPosition],parentIds[selectPosition],treeIds[selectPosition],names[selectPosition],areaIds[selectPosition]);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("tag---","onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("tag---","onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

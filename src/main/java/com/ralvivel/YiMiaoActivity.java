/*
 * Shows a vaccine list split across two tabs, each a fragment holding a ListView fed by
 * YiMiaoAdapter. initData fetches a VaccineInfoList from AppServer and hands getOn() to
 * haveVaccFragment and getOff() to noVaccFragment. Each fragment copies every item's getState()
 * into an int array that its adapter shares. Flipping a row's YiMiaoToggleButton writes that array
 * at once and sends the new value with saveDiseasesVaccine. On success the whole list is fetched
 * again and redistributed; on failure the value is flipped back. Both fragments accept data before
 * or after their view exists, and the tab methods swap them in one content container.
 */
package com.ralvivel;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.VaccineInfo;
import com.ralvivel.server.bean.VaccineInfoList;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.YiMiaoToggleButton;

import java.util.List;

public class YiMiaoActivity extends FragmentActivity implements View.OnClickListener{

    List<List<String>> list;

    TextView titleText;
    Button rightbtn;

    TextView noVaccTv, haveVaccTv;
    HaveVaccFragment haveVaccFragment;
    NoVaccFragment noVaccFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are built and added below, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_yimiao);

        findViewById(R.id.left_btn).setOnClickListener(this);
        rightbtn = (Button) findViewById(R.id.right_btn);
        rightbtn.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.header_title);
        titleText.setText("疫苗接种中心");
        haveVaccTv = (TextView) findViewById(R.id.tab2);
        haveVaccTv.setOnClickListener(this);

        noVaccTv = (TextView) findViewById(R.id.tab1);
        noVaccTv.setOnClickListener(this);

        // Each fragment is created once and held for the activity's life, so data set through
        // setVaccineInfo outlives the replace transactions that switch tabs.
        haveVaccFragment = new HaveVaccFragment();
        noVaccFragment = new NoVaccFragment();
        noVaccTv.setBackgroundColor(Color.WHITE);
        haveVaccTv.setBackgroundColor(0xffeeeeee);
        noVaccTv.setTextColor(0xff278575);
        haveVaccTv.setTextColor(0xff5d5d5d);
        // add is used because the container starts empty; the colours just above mark this
        // starting tab the same way setNoVaccFragment does.
        getSupportFragmentManager().beginTransaction().add(R.id.content, noVaccFragment).commit();

        // initData must run after both fragments exist, because its callback calls setVaccineInfo
        // on each of them.
        initData();

    }

    public void initData(){
        LoadingDialog.showDialog(this,R.string.loading);
        AppServer.getInstance().getVaccineList(new OnAppRequestListener(){
            @Override
            public void onAppRequest(int code, String str, Object t) {
                // Only code 1 is handled as success, and t is then cast to VaccineInfoList. On any
                // other code both fragments keep what they had, which on first load is no data and
                // no adapter. The dialog is dismissed in both cases.
                if(code == 1){
                    VaccineInfoList vaccineInfo = (VaccineInfoList)t;
                    haveVaccFragment.setVaccineInfo(vaccineInfo.getOn());
                    noVaccFragment.setVaccineInfo(vaccineInfo.getOff());
                }
                LoadingDialog.dismissDialog();
            }
        });

    }

    /**
     * White background with 0xff278575 text marks the selected tab, and 0xffeeeeee with 0xff5d5d5d
     * marks the other. Keep this in step with setNoVaccFragment and onCreate.
     */
    public void setHaveVaccFragment() {
        haveVaccTv.setBackgroundColor(Color.WHITE);
        noVaccTv.setBackgroundColor(0xffeeeeee);
        haveVaccTv.setTextColor(0xff278575);
        noVaccTv.setTextColor(0xff5d5d5d);
        // replace destroys the shown fragment's view but keeps the object, so its stored arrays
        // rebuild the adapter in onCreateView when the tab is chosen again.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, haveVaccFragment).commit();
    }

    public void setNoVaccFragment(){
        noVaccTv.setBackgroundColor(Color.WHITE);
        haveVaccTv.setBackgroundColor(0xffeeeeee);
        noVaccTv.setTextColor(0xff278575);
        haveVaccTv.setTextColor(0xff5d5d5d);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, noVaccFragment).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.tab1://未接种
                setNoVaccFragment();
                break;
            case R.id.tab2://已接种
                setHaveVaccFragment();
                break;
            default:
                break;
        }

    }


    /**
     * 未接种
     */
        class NoVaccFragment extends Fragment{

            YiMiaoAdapter yiMiaoAdapter;
            /**
             * vaccineInfo and state are parallel: state[i] starts as vaccineInfo[i].getState() and
             * is the same array the adapter edits, so toggles survive view rebuilds.
             */
            VaccineInfo[] vaccineInfo;
            int[] state;
            LinearLayout emptylayout;
            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.fragment_vacc,null);
                emptylayout = (LinearLayout) view.findViewById(R.id.empty_layout);
                yimiaolistview = (ListView) view.findViewById(R.id.yimiaolistView);
                // Covers data that arrived before the view. While vaccineInfo is null the list
                // gets no adapter and the empty layout is left as inflated.
                if(vaccineInfo!=null){
                    if(vaccineInfo.length>0){
                        emptylayout.setVisibility(View.GONE);
                    }else{
                        emptylayout.setVisibility(View.VISIBLE);
                    }
                    yiMiaoAdapter = new YiMiaoAdapter(YiMiaoActivity.this, vaccineInfo,state);
                    yimiaolistview.setAdapter(yiMiaoAdapter);
                }

                return view;
            }

            /**
             * Needs a non-null array, since its length is read at once and null throws
             * NullPointerException. state is rebuilt from it: items with states 1 and 0 give state
             * {1, 0}.
             */
            public void setVaccineInfo(VaccineInfo[] vaccineInfo) {
                this.vaccineInfo = vaccineInfo;
                state = new int[vaccineInfo.length];
                for(int i=0;i<state.length;i++ ){
                    state[i] = vaccineInfo[i].getState();
                }
                // Covers data that arrives after the view exists. The field is never cleared, so
                // after the first onCreateView this branch also runs while the other tab is shown,
                // and onCreateView later builds a fresh adapter anyway.
                if(yimiaolistview!=null){
                    if(vaccineInfo.length>0){
                        emptylayout.setVisibility(View.GONE);
                    }else{
                        emptylayout.setVisibility(View.VISIBLE);
                    }
                    yiMiaoAdapter = new YiMiaoAdapter(YiMiaoActivity.this, vaccineInfo,state);
                    yimiaolistview.setAdapter(yiMiaoAdapter);
                }
            }
            ListView yimiaolistview;

            /**
             * Redraws rows from the current arrays without rebuilding the adapter; it does nothing
             * before any adapter exists.
             */
            public void update(){
                if(yiMiaoAdapter!=null) yiMiaoAdapter.notifyDataSetChanged();
            }

        }

    /**
     * Same structure and behaviour as NoVaccFragment, fed with getOn() instead of getOff(); a
     * change to one usually belongs in the other too.
     */
    class HaveVaccFragment extends Fragment{

        YiMiaoAdapter yiMiaoAdapter;
        VaccineInfo[] vaccineInfo;
        int[] state;
        LinearLayout emptylayout;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_vacc, null);
            emptylayout = (LinearLayout) view.findViewById(R.id.empty_layout);
            yimiaolistview = (ListView) view.findViewById(R.id.yimiaolistView);
            if(vaccineInfo!=null){
                if(vaccineInfo.length>0){
                    emptylayout.setVisibility(View.GONE);
                }else{
                    emptylayout.setVisibility(View.VISIBLE);
                }
                yiMiaoAdapter = new YiMiaoAdapter(YiMiaoActivity.this, vaccineInfo,state);
                yimiaolistview.setAdapter(yiMiaoAdapter);
            }

            return view;
        }

        public void setVaccineInfo(VaccineInfo[] vaccineInfo) {
            this.vaccineInfo = vaccineInfo;
            state = new int[vaccineInfo.length];
            for(int i=0;i<state.length;i++ ){
                state[i] = vaccineInfo[i].getState();
            }
            if(yimiaolistview!=null){
                if(vaccineInfo.length>0){
                    emptylayout.setVisibility(View.GONE);
                }else{
                    emptylayout.setVisibility(View.VISIBLE);
                }
                yiMiaoAdapter = new YiMiaoAdapter(YiMiaoActivity.this, vaccineInfo,state);
                yimiaolistview.setAdapter(yiMiaoAdapter);
            }
        }
        ListView yimiaolistview;

        public void update(){
            if(yiMiaoAdapter!=null) yiMiaoAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Binds each row to vaccineInfo[position] for its texts and to state[position] for its toggle.
     * Both arrays belong to the owning fragment and are held by reference.
     */
    class YiMiaoAdapter extends BaseAdapter {

        Context context;
        VaccineInfo[] vaccineInfo;
        int [] state;
        YiMiaoAdapter(Context context,VaccineInfo[] vaccineInfo,int[] state){
            this.vaccineInfo = vaccineInfo;
            this.context = context;
            this.state = state;
        }

        @Override
        public int getCount() {
            return vaccineInfo.length;
        }

        @Override
        public Object getItem(int i) {
            return vaccineInfo[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHold viewHold;
            // A new row is inflated and its four views cached in a ViewHold tag; a recycled row
            // reuses the cached views.
            if(view==null){
                view = LayoutInflater.from(context).inflate(R.layout.activity_yimiaoitem, null);
                viewHold = new ViewHold();
                assert view != null;
                viewHold.titletextView = (TextView) view.findViewById(R.id.yimiaotitle);
                viewHold.jicitextView = (TextView) view.findViewById(R.id.yimiaojici);
                viewHold.shuomingTextView = (TextView) view.findViewById(R.id.yimiaoshuoming);
                viewHold.yiMiaoToggleButton = (YiMiaoToggleButton) view.findViewById(R.id.yiMiaoToggleButton);
                view.setTag(viewHold);
            }else{
                viewHold = (ViewHold) view.getTag();
            }

            viewHold.titletextView.setText(vaccineInfo[position].getTitle());
            viewHold.jicitextView.setText( vaccineInfo[position].getIV());
            viewHold.shuomingTextView.setText(vaccineInfo[position].getDescript());
            viewHold.yiMiaoToggleButton.setCheck(state[position]);
            // A new listener is attached on every bind, so a recycled row always reports changes
            // for the position it now shows.
            viewHold.yiMiaoToggleButton.SetOnChangedListener(new YiMiaoToggleButton.OnChangedListener() {
                @Override
                public void OnChanged(boolean CheckState) {
                    // The state is updated before the server answers; the failure branch below
                    // undoes it.
                    if(CheckState){
                        state[position] = 1;
                    }else{
                        state[position] = 0;
                    }

                    LoadingDialog.showDialog(YiMiaoActivity.this, R.string.loading);
                    // hid and the new state are sent as strings: hid 12 with the toggle on sends
                    // "12" and "1".
                    AppServer.getInstance().saveDiseasesVaccine(""+vaccineInfo[position].getHid(), "" + state[position], new OnAppRequestListener() {
                        @Override
                        public void onAppRequest(int code, String str, Object t) {
                            if (code == 1) {
                                // On success the full list is fetched again, so a changed vaccine
                                // moves to the other tab. This inner callback dismisses the
                                // dialog, while the success toast is shown as soon as the refetch
                                // has been requested.
                                AppServer.getInstance().getVaccineList(new OnAppRequestListener() {
                                    @Override
                                    public void onAppRequest(int code, String str, Object t) {
                                        if (code == 1) {
                                            VaccineInfoList vaccineInfo = (VaccineInfoList) t;
                                            haveVaccFragment.setVaccineInfo(vaccineInfo.getOn());
                                            noVaccFragment.setVaccineInfo(vaccineInfo.getOff());
                                        }
                                        LoadingDialog.dismissDialog();
                                    }
                                });
                                Toast.makeText(YiMiaoActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                            } else{
                                LoadingDialog.dismissDialog();
                                Toast.makeText(YiMiaoActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                                // Undoes the optimistic change: 1 goes back to 0 and 0 goes back
                                // to 1.
                                if(state[position] == 0) state[position] = 1;
                                else state[position] = 0;
                            }
                            // Runs for both outcomes; after a failure it redraws the toggle with
                            // the reverted value.
                            haveVaccFragment.update();
                            noVaccFragment.update();
                        }
                    });
                }
            });

            return view;
        }


    }

    /**
     * Caches a row's views in its tag so findViewById runs only when the row is first inflated.
     */
    class ViewHold{
        TextView titletextView;
        TextView jicitextView;
        TextView shuomingTextView;
        YiMiaoToggleButton yiMiaoToggleButton;
    }
}

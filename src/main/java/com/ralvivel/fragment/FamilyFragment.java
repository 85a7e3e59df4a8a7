/*
 * Shows a parent's nine-cell menu for one school term and lets the user step between terms.
 * onActivityCreated asks AppServer for the user's term list, titles the bar with the first term
 * and passes that term's gbid to loadIndex. loadIndex maps each returned item id to an icon and
 * rebuilds the grid through initContent. Each filled cell takes its icon's drawable id as its view
 * id, so onClick switches on drawable ids to choose the activity to open, passing the gbid of the
 * term at mTermIndex. The arrow buttons move mTermIndex and reload the grid.
 */
package com.ralvivel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.BjxyActivity;
import com.ralvivel.FzpgActivity;
import com.ralvivel.GcpjActivity;
import com.ralvivel.MainApplication;
import com.ralvivel.MyjbActivity;
import com.ralvivel.QmzpActivity;
import com.ralvivel.R;
import com.ralvivel.SchoolPicActivity;
import com.ralvivel.XqjyActivity;
import com.ralvivel.YebxActivity;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.OnAppRequestListener;
import com.ralvivel.server.bean.AccountInfo;
import com.ralvivel.server.bean.FamilyIndexInfo;
import com.ralvivel.server.bean.TermInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class FamilyFragment extends BaseIndexFragment {

    public static final int FRAGMENT_ID = 12;

    private static final int ITEM_ID = 10;

    private TableLayout mContent;
    private View mTimeBar;
    private TextView mTermTitle;
    /**
     * Icons in the order of the server's item ids: id n uses element n - 1. These drawable ids
     * also become the view ids of grid cells and the case labels in onClick, so this array and the
     * switch must agree.
     */
    int[] mItemIcons = new int[] { R.drawable.jiayuanlianxi_but1,
            R.drawable.jiayuanlianxi_but2, R.drawable.jiayuanlianxi_but3,
            R.drawable.jiayuanlianxi_but4, R.drawable.jiayuanlianxi_but5,
            R.drawable.jiayuanlianxi_but6, R.drawable.jiayuanlianxi_but7,
            R.drawable.jiayuanlianxi_but8 };
    private AccountInfo mAccount;

    /**
     * Terms in reply order; null until the first successful getTerm reply, which is why the item
     * cases and the left arrow check it before use.
     */
    private List<TermInfo> mTermList = null;
    /**
     * Position in mTermList of the term shown in the bar; the left arrow raises it, the right
     * arrow lowers it, and every item click reads the gbid at this position.
     */
    private int mTermIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_family, null);

        ((TextView) layout.findViewById(R.id.header_title))
                .setText(R.string.family_title);
        layout.findViewById(R.id.right_btn).setVisibility(View.GONE);
        Button backBtn = (Button) layout.findViewById(R.id.left_btn);
        backBtn.setBackgroundResource(R.drawable.drawer_lb_selector);
        backBtn.setText("");
        backBtn.setOnClickListener(this);

        mContent = (TableLayout) layout.findViewById(R.id.family_content);
        mTimeBar = layout.findViewById(R.id.time_bar);
        // The bar's height is known only after layout, so the padding is set in the first global
        // layout pass, and the listener removes itself so later passes leave it alone. Example: a
        // bar measured at 120 px gives the table 120 px of bottom padding.
        mTimeBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        AppUtils.removeOnGlobalLayoutListener(mTimeBar, this);
                        mContent.setPadding(0, 0, 0, mTimeBar.getHeight());
                    }
                });

        layout.findViewById(R.id.bar_left_arrow).setOnClickListener(this);
        layout.findViewById(R.id.bar_right_arrow).setOnClickListener(this);

        mTermTitle = (TextView) layout.findViewById(R.id.bar_title);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The account must already be held by AppServer, since its user id keys the term request.
        mAccount = AppServer.getInstance().getAccountInfo();

        // Dismissed by whichever callback ends this request chain: an empty or failed term reply
        // here, or the reply in loadIndex.
        LoadingDialog.showDialog(getActivity(), R.string.loading);
        System.out.println(mAccount.getUserid() + "--->uid");
        AppServer.getInstance().getTerm(mAccount.getUserid(),
                new OnAppRequestListener() {

                    @Override
                    public void onAppRequest(int code, String message,
                            Object obj) {
                        // Code 1 means success for getTerm; the reply object is cast unchecked to
                        // a TermInfo list.
                        if (code == 1) {
                            mTermList = (List<TermInfo>) obj;
                            // A view built again starts at the first term, as its title does.
                            mTermIndex = 0;

                            // With no terms, loadIndex is never called and no grid is built, so
                            // the dialog has to be closed here.
                            if (mTermList != null && mTermList.size() > 0) {
                                mTermTitle.setText(mTermList.get(0).getTerm());
                                String gbid = mTermList.get(0).getGbid();
                                System.out.println(gbid + "-->gbid");
                                loadIndex(gbid);
                            } else {
                                LoadingDialog.dismissDialog();
                                System.out
                                        .println(null + "-->gbid");
                            }
                        } else {
                            if (message != null) {
                            	// The application context is used because the fragment may have
                            	// lost its activity while waiting for the reply.
                            	Toast.makeText(MainApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
                            }
                            LoadingDialog.dismissDialog();
                        }
                    }
                });

    }

    /**
     * Rebuilds the table as three rows of three equally weighted cells, filled in row order from
     * list. With five icons, cells 0 to 4 get icons, backgrounds and ids, and cells 5 to 8 stay
     * blank; blank cells keep the default id, so although they get the listener, no case in
     * onClick matches them. Needs an attached activity for inflation.
     */
    private void initContent(List<Integer> list) {
        // Clearing first keeps a term switch from stacking a second grid under the first.
        mContent.removeAllViews();
        for (int i = 0; i < 3; i++) {
            TableRow row = new TableRow(getActivity());
            TableLayout.LayoutParams rp = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            row.setLayoutParams(rp);
            for (int j = 0; j < 3; j++) {
                int index = i * 3 + j;

                View v = getActivity().getLayoutInflater().inflate(
                        R.layout.family_item, null);
                ImageView icon = (ImageView) v.findViewById(R.id.item_icon);
                if (index < list.size()) {
                    icon.setImageResource(list.get(index));
                    v.setBackgroundResource(R.drawable.jylx_bg_selector);
                    // The id is the drawable id itself, which onClick matches against.
                    v.setId(list.get(index));
                }

                v.setOnClickListener(this);
                
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                v.setLayoutParams(params);
                row.addView(v);
            }
            mContent.addView(row);
        }
    }

    /**
     * Requests the item list for one term's gbid and, on success, turns the item ids into icons
     * for initContent; the loading dialog is closed on every reply.
     */
    private void loadIndex(String gbid) {
        System.out.println(gbid + "-->gbid");
        AppServer.getInstance().getFamilyIndex(gbid,
                new OnAppRequestListener() {

                    @Override
                    public void onAppRequest(int code, String message,
                            Object obj) {
                        if (code == 1) {
                            List<FamilyIndexInfo> list = (List<FamilyIndexInfo>) obj;
                            List<Integer> resList = new ArrayList<Integer>();
                            for (FamilyIndexInfo info : list) {
                                // Ids count from 1: an item with id 3 gets the third icon.
                                resList.add(mItemIcons[info.getId() - 1]);
                            }
                            // The reply may arrive after the fragment has left its activity, and
                            // initContent inflates through getActivity, so the grid is rebuilt
                            // only while attached. An empty list leaves the previous grid in
                            // place.
                            if (resList != null && resList.size() != 0
                                    && getActivity() != null) {
                                initContent(resList);
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), message,
                                    Toast.LENGTH_SHORT).show();
                        }

                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * The base class handles the click first, then the switch handles item cells by their drawable
     * ids and the two arrows. Each item case ignores the click until terms have loaded, and
     * otherwise opens its activity with the current term's gbid under the key "gbid".
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.drawable.jiayuanlianxi_but1:
            if (mTermList == null || mTermList.size() == 0) {
                return;
            }
            Intent in = new Intent(getActivity(), XqjyActivity.class);
            in.putExtra("gbid", mTermList.get(mTermIndex).getGbid());
            startActivity(in);
            break;
        case R.drawable.jiayuanlianxi_but2:
            if (mTermList == null || mTermList.size() == 0) {
                return;
            }
            Intent in1 = new Intent(getActivity(), BjxyActivity.class);
            in1.putExtra("gbid", mTermList.get(mTermIndex).getGbid());
            startActivity(in1);
            break;
        case R.drawable.jiayuanlianxi_but3:
            if (mTermList == null || mTermList.size() == 0) {
                return;
            }
            Intent in2 = new Intent(getActivity(), YebxActivity.class);
            in2.putExtra("gbid", mTermList.get(mTermIndex).getGbid());
            startActivity(in2);
            break;
        case R.drawable.jiayuanlianxi_but4:
            if (mTermList == null || mTermList.size() == 0) {
                return;
            }
            Intent in3 = new Intent(getActivity(), MyjbActivity.class);
            in3.putExtra("gbid", mTermList.get(mTermIndex).getGbid());
            startActivity(in3);
            break;
        case R.drawable.jiayuanlianxi_but5:
            if (mTermList == null || mTermList.size() == 0) {
                return;
            }
            Intent in4 = new Intent(getActivity(), GcpjActivity.class);
            in4.putExtra("gbid", mTermList.get(mTermIndex).getGbid());
            startActivity(in4);
            break;
        case R.drawable.jiayuanlianxi_but6:
            if (mTermList == null || mTermList.size() == 0) {
                return;
            }
            Intent in5 = new Intent(getActivity(), SchoolPicActivity.class);
            in5.putExtra("gbid", mTermList.get(mTermIndex).getGbid());
            startActivity(in5);
            break;
        case R.drawable.jiayuanlianxi_but7:
            if (mTermList == null || mTermList.size() == 0) {
                return;
            }
            Intent in6 = new Intent(getActivity(), FzpgActivity.class);
            in6.putExtra("gbid", mTermList.get(mTermIndex).getGbid());
            startActivity(in6);
            break;
        case R.drawable.jiayuanlianxi_but8:
            if (mTermList == null || mTermList.size() == 0) {
                return;
            }
            Intent in7 = new Intent(getActivity(), QmzpActivity.class);
            in7.putExtra("gbid", mTermList.get(mTermIndex).getGbid());
            startActivity(in7);
            break;
        case R.id.bar_left_arrow:
            // Moving left goes to a higher index; at the last term, or before terms load, it only
            // shows a toast. Example: with three terms at index 2, the check 2 >= 2 stops here.
            if (mTermList == null || mTermIndex >= mTermList.size() - 1) {
                Toast.makeText(getActivity(), R.string.no_more_data,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mTermIndex++;
            mTermTitle.setText(mTermList.get(mTermIndex).getTerm());
            LoadingDialog.showDialog(getActivity(), R.string.loading);
            loadIndex(mTermList.get(mTermIndex).getGbid());
            break;
        case R.id.bar_right_arrow:
            // Moving right lowers the index, stopping at 0; the title changes before the reload,
            // and loadIndex's reply closes the dialog.
            if (mTermIndex <= 0) {
                Toast.makeText(getActivity(), R.string.no_more_data,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mTermIndex--;
            mTermTitle.setText(mTermList.get(mTermIndex).getTerm());
            LoadingDialog.showDialog(getActivity(), R.string.loading);
            loadIndex(mTermList.get(mTermIndex).getGbid());
            break;
        }
    }

    @Override
    protected int getFragmentId() {
        return FRAGMENT_ID;
    }

}

/*
 * Hosts the resume lists under two tabs. Received covers pages 0 (wait-reply) and 1 (not-match),
 * and downloaded is page 2. showPage swaps the lists in fl_resumeContent by detaching and
 * attaching, so each fragment keeps its state. showSwitchPopup switches between the two received
 * lists or opens the other lists as activities.
 */
package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrera.recruit.R;

/**
 * 简历标签页：收到的简历（待回复、不合适）与下载的简历。
 * The lists go into fl_resumeContent through the activity's fragment manager (as HRLearnFragment does), so NotMatchFragment
 * finds this fragment in fl_content.
 */
public class ReceiveResumeFragment extends BaseFragment {

    private View rootView;
    private TextView receivedTab, downloadedTab;
    private WaitReplyFragment waitReplyFragment = new WaitReplyFragment();
    /**
     * Indexes 0, 1 and 2 are what showPage takes; popup items 1 and 2 map to 0 and 1.
     */
    private Fragment[] pages = {waitReplyFragment, new NotMatchFragment(), new GetResumeFragment()};
    /**
     * Null until the first showPage; after that it is the page attached in fl_resumeContent.
     */
    private Fragment current;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enp_fragment_receive_resume, container, false);
            receivedTab = findViewClickable(rootView, R.id.tv_receivedResume, true);
            downloadedTab = findViewClickable(rootView, R.id.tv_downloadedResume, true);
            showPage(0);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void showPage(int index) {
        // Showing the page already on screen changes nothing.
        if (pages[index] == current) return;
        // Pages 0 and 1 both mark the received tab.
        receivedTab.setSelected(index != 2);
        downloadedTab.setSelected(index == 2);
        // Detached, not removed, as MainActivity does with its tabs.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (current != null) transaction.detach(current);
        // A page that was shown before is detached, so it is attached again; a page never shown is
        // added.
        if (pages[index].isDetached()) {
            transaction.attach(pages[index]);
        } else {
            transaction.add(R.id.fl_resumeContent, pages[index]);
        }
        // Lets the commit go through even after the state is saved, without throwing; the change
        // may then be lost on restore.
        transaction.commitAllowingStateLoss();
        current = pages[index];
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_receivedResume) {
            showPage(0);
        } else if (id == R.id.tv_downloadedResume) {
            showPage(2);
        }
        super.onClick(v);
    }

    /**
     * 刷新最新简历：the wait-reply list loads again the next time it is shown.
     */
    public void refresh() {
        // Always goes to the wait-reply page, whichever page is on screen.
        waitReplyFragment.refresh();
    }

    /**
     * Lets the user switch between the received lists. which is the list shown (1 待回复, 2 不合适);
     * the counts come from the server's apply_status_data. Auto-delivered, invited and favourite resumes open their own lists.
     */
    public void showSwitchPopup(int which, View anchor, int inviteNum, int notReplyNum, int refuseNum, int automaticNum) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.getMenu().add(0, 1, 0, "待回复(" + notReplyNum + ")");
        popup.getMenu().add(0, 2, 1, "不合适(" + refuseNum + ")");
        popup.getMenu().add(0, 3, 2, "自动投递(" + automaticNum + ")");
        popup.getMenu().add(0, 4, 3, "已邀请(" + inviteNum + ")");
        popup.getMenu().add(0, 5, 4, "收藏");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items 3 to 5 open their own activities; items 1 and 2 switch pages, and choosing
                // the list already given as which does nothing.
                if (item.getItemId() == 3) {
                    startActivity(new Intent(getActivity(), FilterResume.class));
                } else if (item.getItemId() == 4) {
                    startActivity(new Intent(getActivity(), ResumeApplyActivity.class));
                } else if (item.getItemId() == 5) {
                    startActivity(new Intent(getActivity(), FavoriteResumeActivity.class));
                } else if (item.getItemId() != which) {
                    showPage(item.getItemId() - 1);
                }
                return true;
            }
        });
        popup.show();
    }
}

/*
 * Opens fund management from my centre, switches to the consumption records tab, and checks that
 * the first data row is the 职位置顶 charge of 30 yuan. ConsumeRecordFragment is found by scanning the
 * support fragment manager after the tab click. Header rows are skipped by starting at
 * getHeaderViewsCount.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lorrera.recruit.view.ConsumeRecordFragment;
import com.lorrera.recruit.view.MoneyManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fund management: the consumption records tab. */
@RunWith(RobolectricTestRunner.class)
public class RecruitMoneyTest extends HrLoggedInTest {

    @Test
    public void consumeRecordsTabListsCashConsumption() {
        MoneyManageActivity funds = (MoneyManageActivity) fromCentre(R.id.tv_moneyManage);
        click(funds, R.id.tv_consume_record);
        Fragment consume = null;
        for (Fragment f : funds.getSupportFragmentManager().getFragments())
            if (f instanceof ConsumeRecordFragment) consume = f;
        ListView list = consume.getView().findViewById(R.id.mListView);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()
                && texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("职位置顶")));
        // The row is read again only after the wait has seen the charge name in it, so the amount
        // is checked on a row that has already loaded.
        assertTrue(texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("￥30元"));
    }
}

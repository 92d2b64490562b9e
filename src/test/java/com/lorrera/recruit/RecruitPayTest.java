/*
 * Exercises fund management reached from my centre: its two balances, its recharge record list,
 * and the recharge path. Both tests first wait for the first balance to read 50, which shows the
 * account data has loaded before anything is clicked or compared. The recharge test enters 100 and
 * submits, and it expects the payment to end unpaid with a failure dialog that offers a retry.
 */
package com.lorrera.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lorrera.recruit.view.MoneyManageActivity;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.RechargeRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recharge, fund management. */
@RunWith(RobolectricTestRunner.class)
public class RecruitPayTest extends HrLoggedInTest {

    @Test
    public void alipayRechargeEndsUnpaidWithTheRetryDialog() {
        MoneyManageActivity funds = (MoneyManageActivity) fromCentre(R.id.tv_moneyManage);
        assertTrue(idleUntil(() -> text(funds, R.id.tv_money01).equals("50")));
        click(funds, R.id.btn_ok);
        RechargeActivity recharge = (RechargeActivity) follow(nextScreen());
        type(recharge, R.id.et_recharge, "100");
        click(recharge, R.id.btn_ok);

        assertTrue(idleUntil(() -> dialogTexts().contains("支付失败")));
        assertTrue(dialogTexts().contains("重新支付"));
    }

    @Test
    public void fundManagementShowsBalancesAndRechargeRecords() {
        MoneyManageActivity funds = (MoneyManageActivity) fromCentre(R.id.tv_moneyManage);
        assertTrue(idleUntil(() -> text(funds, R.id.tv_money01).equals("50")));
        assertEquals("10", text(funds, R.id.tv_money02));

        // The RechargeRecordFragment's list is picked out of the support fragment manager after
        // the screen has been created.
        ListView records = null;
        for (Fragment f : funds.getSupportFragmentManager().getFragments())
            if (f instanceof RechargeRecordFragment) records = f.getView().findViewById(R.id.mListView);
        // The list is copied into an effectively final local so the lambdas below can capture it.
        ListView list = records;
        // Header and footer views both count in getCount. More rows than both together means at
        // least one record has loaded.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        assertTrue(texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("￥100元"));

        click(funds, R.id.btn_ok);
        Intent next = nextScreen();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
    }
}

package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.SchoolRecruitActivity;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** B54: the campus recruitment hub. */
@RunWith(RobolectricTestRunner.class)
public class SchoolRecruitTest extends AppTest {

    @Test
    public void hubShowsItsSectionsAndOpensAFamousCompany() {
        app();
        UserPrefs.saveLoginInfo("seek-token-1", true, true, "13800000001", "zhangsan@example.com", "p_1001", "sig_p_1001");
        SchoolRecruitActivity hub = launch(SchoolRecruitActivity.class);
        View root = hub.getWindow().getDecorView();
        View[] company = new View[1];
        assertTrue(idleUntil(() -> (company[0] = withText(root, "星程科技")) != null));
        assertNotNull(withText(root, "校园宣讲会"));

        tap(((View) company[0].getParent()));
        Intent next = nextScreen();
        assertEquals(CompanyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c501", ((HashMap<?, ?>) next.getSerializableExtra(CommonUtils.PARAM_MAP)).get("company_flag"));
    }
}

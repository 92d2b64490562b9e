package com.app.lorrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.lorrera.activity.SearchLabelSettingGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B72: the label-settings guide, a static help page that its back button closes. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTest {

    @Test
    public void b72_theLabelSettingGuideShowsAndCloses() {
        app();
        SearchLabelSettingGuideActivity guide = launch(SearchLabelSettingGuideActivity.class);
        assertEquals("标签设置导航", text(guide, R.id.tv_titleBarName));
        click(guide, R.id.iv_back);
        assertTrue(guide.isFinishing());
    }
}

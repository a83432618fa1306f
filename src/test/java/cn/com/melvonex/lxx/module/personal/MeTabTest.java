package cn.com.melvonex.lxx.module.personal;

import android.view.View;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MeTabTest extends MeTabTestBase {

    private static void waitForRoleRow(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.personal_switch).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void meTabShowsTheUserTheirRoleChildrenAndUnreadMessages() throws Exception {
        final MainActivity main = openMeTab("13800000005");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.relate_tv).equals("当前关联孩子：张小明");
            }
        });
        waitForRoleRow(main);
        assertEquals("赵老师", text(main, R.id.personal_user_name));
        assertEquals("老师", text(main, R.id.personal_switch_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sysMsgRed).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_me_dot).getVisibility());
    }

    @Test
    public void switchingTeacherToParentChangesTheAccount() throws Exception {
        final MainActivity main = openMeTab("13800000005");
        waitForRoleRow(main);
        click(main, R.id.personal_switch);
        shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.personal_switch_parent_icon).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.personal_switch_name).equals("家长");
            }
        });
        assertEquals(2, AccountUtils.getLoginAccount(app()).getUserType());
        assertEquals(2, server.store().find("users", "userId", "1005").get("userType").getAsInt());
    }
}

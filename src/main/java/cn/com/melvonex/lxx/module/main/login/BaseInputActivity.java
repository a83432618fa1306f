/*
 * Base for input screens: each time one resumes, after the superclass resume, it calls
 * stopProtectEye on the application instance.
 */
package cn.com.melvonex.lxx.module.main.login;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.base.BaseActivity;

public abstract class BaseInputActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getInstance().stopProtectEye();
    }
}

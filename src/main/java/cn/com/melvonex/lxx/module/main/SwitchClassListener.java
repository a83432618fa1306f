/*
 * Callback the sliding menu fires after a class switch succeeds.
 */
package cn.com.melvonex.lxx.module.main;

/**
 * 切换班级
 */
public interface SwitchClassListener {

    void onSwitchClass();
}

/*
 * Single callback that ActiveSignUpFragment fires after the server confirms a move.
 */
package cn.com.melvonex.lxx.module.school.active;

public interface ActiveDetailRefreshListener {
    void refresh();
}

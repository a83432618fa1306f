/*
 * Callback for changing one tab title by position, or replacing all titles at once.
 */
package cn.com.melvonex.lxx.module.school.notice;

public interface TabChangeListener {
    void changeTabTitle(int position, String title);
    void changeTabTitles(String[] title);
}

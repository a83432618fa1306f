/*
 * Logs in with password 123456, waits until the school home grid offers a cell with the wanted
 * label, taps it and returns the intent of the screen it starts. open adds a launch of that intent
 * for tests that want the screen itself.
 */
package cn.com.melvonex.lxx.module.school;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.module.main.MainActivity;

/** Logs in and opens a feature from the school home grid by its label. */
public class OpenFromGrid {

    public static <T extends Activity> T open(String mobile, String label) throws Exception {
        return AppTestBase.launch(intent(mobile, label));
    }

    /** Logs in, taps the grid item with this label and gives the intent of the screen it starts. */
    public static Intent intent(String mobile, final String label) throws Exception {
        MainActivity main = AppTestBase.launch(LoginTest.logIn(mobile, "123456"));
        final GridView grid = (GridView) main.findViewById(R.id.school_main_gridview);
        // A one-slot array lets the anonymous Callable hand the found view back, since locals it
        // uses must be final.
        final View[] cell = new View[1];
        AppTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is checked for null on each pass; while it is missing the loop runs
                // zero times and the wait keeps polling.
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    View view = grid.getAdapter().getView(i, null, grid);
                    TextView text = (TextView) view.findViewById(R.id.school_function_item_tv);
                    // The label must match the cell text exactly; the first match wins.
                    if (label.equals(text.getText().toString())) {
                        cell[0] = view;
                        return true;
                    }
                }
                return false;
            }
        });
        cell[0].performClick();
        // Returns the intent main started after the tap, as AppTestBase.waitForStarted hands it
        // back.
        return AppTestBase.waitForStarted(main);
    }
}

/*
 * Opens the homework search screen from the parent's list and from the teacher's list, runs
 * searches against the stub server and reads the result rows. The private search helper types the
 * query, taps 搜索 and waits for an exact row count, so each call fixes how many homeworks the query
 * must match. Rows of different kinds are told apart by which views they contain at all.
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;

import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.row;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class HomeworkSearchTest extends AppTestBase {

    /** Types the text and taps 搜索; gives the result list once it shows this many rows. */
    private static ListView search(HomeWorkSearchActivity screen, String text, int rows) throws Exception {
        type(screen, R.id.school_search_edit, text);
        assertEquals("搜索", HomeworkScreens.text(screen.getWindow().getDecorView(), R.id.school_search_start));
        click(screen, R.id.school_search_start);
        ListView list = (ListView) screen.findViewById(R.id.content_view);
        // Waits for exactly this many entries. A query that matches more or fewer homeworks never
        // satisfies the wait.
        HomeworkScreens.waitForRows(list, rows);
        return list;
    }

    @Test
    public void searchFromBothListsShowsEachHomeworksPicturesAndVoice() throws Exception {
        NewPanrentHomeWorkListActivity parentList = launch(HomeworkScreens.openFromHomeGrid("13800000003"));
        assertEquals(View.VISIBLE, parentList.findViewById(R.id.homework_list_search).getVisibility());
        click(parentList, R.id.homework_list_search);
        Intent open = waitForStarted(parentList);
        assertEquals(HomeWorkSearchActivity.class.getName(), open.getComponent().getClassName());
        HomeWorkSearchActivity screen = launch(open);

        // 作业 appears in all four homework titles, so every homework is found.
        ListView found = search(screen, "作业", 4);
        // 英语作业: voice only (and a file)
        View english = row(found, 2);
        assertEquals("英语作业", text(english, R.id.homework_title));
        assertEquals("3\"", text(english, R.id.recorder_time));
        // A voice-only row has no text view or picture view: findViewById returns null, not a
        // hidden view.
        assertEquals(null, english.findViewById(R.id.expand_text_view));
        assertEquals(null, english.findViewById(R.id.homework_multimageview));
        // 美术作业: text and a picture (and a file)
        View art = row(found, 3);
        assertEquals("美术作业", text(art, R.id.homework_title));
        assertEquals("王老师老师", text(art, R.id.homework_creater_name));
        assertEquals("一年级1班", text(art, R.id.homework_send_classes));
        assertNotNull(art.findViewById(R.id.expand_text_view));
        // The picture grid holds one child per picture.
        assertEquals(1, ((ViewGroup) art.findViewById(R.id.homework_multimageview)).getChildCount());
        assertEquals(null, art.findViewById(R.id.recorder_rl));

        // 秋天 is in none of the titles, so this match comes from 美术作业's text.
        found = search(screen, "秋天", 1);
        assertEquals("美术作业", text(row(found, 0), R.id.homework_title));

        // the teacher's list leads there too; her own homework shows no creator
        NewHomeWorkListActivity teacherList = launch(HomeworkScreens.openFromHomeGrid("13800000001"));
        click(teacherList, R.id.homework_list_search);
        HomeWorkSearchActivity teacherSearch = launch(waitForStarted(teacherList));
        // 练习册 is likewise in no title, and only 数学作业 matches it.
        found = search(teacherSearch, "练习册", 1);
        assertEquals("数学作业", text(row(found, 0), R.id.homework_title));
        // For the teacher's own homework, the creator field is empty rather than showing her name.
        assertEquals("", text(row(found, 0), R.id.homework_creater_name));
    }
}

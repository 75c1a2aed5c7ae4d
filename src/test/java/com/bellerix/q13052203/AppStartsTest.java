/*
 * Smoke tests that two entry screens come up in Robolectric with their expected labels. The
 * RunOtherApk launcher must show its start and more-games buttons. MainActivity must show its four
 * tab labels, checked by id and also among all the texts that Host.texts collects from the window.
 */
package com.bellerix.q13052203;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.bellerix.q13052203.game.RunOtherApk;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {

    @Test
    public void launcherShowsStartAndMoreButtons() throws Exception {
        Activity launcher = Robolectric.buildActivity(RunOtherApk.class).setup().get();
        // Settles 300 ms after setup so posted UI work has run before any view is read.
        Host.settle(300);
        assertEquals("开始游戏", ((Button) launcher.findViewById(R.id.startGame)).getText().toString());
        assertEquals("更多游戏", ((Button) launcher.findViewById(R.id.top_btnmore)).getText().toString());
    }

    @Test
    public void mainActivityShowsFourTabLabels() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(300);
        int[] tabs = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
        String[] labels = {"首页", "热门", "分类", "活动"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(labels[i], ((TextView) main.findViewById(tabs[i])).getText().toString());
        }
        List<String> shown = Host.texts(main.getWindow().getDecorView());
        // Checking the collected texts as well shows that the labels are reachable from the decor
        // view, not merely present by id.
        assertTrue(shown.containsAll(java.util.Arrays.asList(labels)));
    }
}

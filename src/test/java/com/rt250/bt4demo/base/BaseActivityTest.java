/*
 * Checks two helpers of BaseActivity on a minimal subclass. setViewText and getViewText find an
 * EditText or TextView by id and report a missing view, and printLog writes to android.util.Log by
 * level.
 */
package com.rt250.bt4demo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen with an EditText (id 1) and a TextView (id 2). */
    public static class Screen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            EditText editText = new EditText(this);
            // Plain ids 1 and 2 let the tests address the views without layout resources.
            editText.setId(1);
            TextView textView = new TextView(this);
            textView.setId(2);
            layout.addView(editText);
            layout.addView(textView);
            setContentView(layout);
        }

        /**
         * Nothing on this screen is clickable, so the handler does nothing.
         */
        @Override
        public void onClick(View v) {
        }
    }

    private Screen screen;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @Test
    public void viewTextFillsEditTextsAndTextViewsAndAMissingIdGivesEmpty() {
        assertTrue(screen.setViewText(1, "abc"));
        // Setting an EditText's text also moves its cursor to the end, which is 3 for "abc".
        assertEquals(3, ((EditText) screen.findViewById(1)).getSelectionStart());
        assertTrue(screen.setViewText(2, "xyz"));
        assertEquals("abc", screen.getViewText(1));
        assertEquals("xyz", screen.getViewText(2));
        // A missing id reports false, and reading it back gives "" rather than null.
        assertFalse(screen.setViewText(3, "q"));
        assertEquals("", screen.getViewText(3));
    }

    @Test
    public void printLogWritesFourLevelsAndDropsTheRest() {
        // All five levels are tried, so the one dropped shows up by its absence.
        for (int level : new int[]{Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE}) {
            screen.printLog(level, "levels", "message");
        }
        List<Integer> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("levels")) {
            logged.add(item.type);
        }
        // Four levels are logged in call order, and VERBOSE, the lowest, is dropped.
        assertEquals(List.of(Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG), logged);
    }
}

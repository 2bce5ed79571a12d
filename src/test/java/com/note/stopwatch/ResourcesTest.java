/*
 * Checks resource lookup in three ways. Resources are read by the ids held in the ArrayIds,
 * IntegerIds and DimenIds classes and by library R classes. Some generated ids are also compared
 * with fixed numbers that must not change.
 */
package com.note.stopwatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import app.leanback.res.IntegerIds;

import com.seltetor.now.android.ui.leanback.ArrayIds;
import com.seltetor.now.android.ui.leanback.DimenIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource APK that aapt builds: app resources, library resources and the ids the code pins. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void appResourceResolvesThroughItsHolderId() {
        String[] options = resources.getStringArray(ArrayIds.tv_settings_options);
        // The holder id must return the same array as R and must also equal it numerically.
        assertArrayEquals(resources.getStringArray(R.array.tv_settings_options), options);
        assertEquals(R.array.tv_settings_options, ArrayIds.tv_settings_options);
    }

    @Test
    public void libraryResourcesResolve() {
        // Library strings resolve through their own R class. Below, getFraction with base and
        // pbase of 1 returns the stored fraction itself, 0.5.
        assertEquals("Navigate home",
                resources.getString(androidx.appcompat.R.string.abc_action_bar_home_description));
        // A leanback fraction and an appcompat integer, read by the numbers the code holds.
        assertEquals(0.5f, resources.getFraction(IntegerIds.lb_browse_header_unselect_alpha, 1, 1), 0.0001f);
        assertEquals(220, resources.getInteger(DimenIds.abc_config_activityDefaultDur));
    }

    @Test
    public void pinnedIdsKeepTheirValues() {
        // These literals must match the generated ids exactly, so any change in id assignment
        // fails here.
        assertEquals(2131361792, androidx.leanback.R.fraction.lb_browse_header_unselect_alpha);
        assertEquals(2131492864, R.integer.abc_config_activityDefaultDur);
        assertEquals(2131689481, R.menu.menu_main);
    }
}

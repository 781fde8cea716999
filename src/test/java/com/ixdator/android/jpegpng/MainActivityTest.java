package com.ixdator.android.jpegpng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("com.ixdator.android.jpegpng", MainActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Test
    public void launcherStartShowsTitleAndLoadButtonAndStoresVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        assertEquals("Format Saver", activity.getSupportActionBar().getTitle().toString());
        Button load = activity.findViewById(R.id.loadButton);
        assertTrue(load.isEnabled());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("KEY_OF_PREVIOUS_VERSION_CODE", 0));
    }
}

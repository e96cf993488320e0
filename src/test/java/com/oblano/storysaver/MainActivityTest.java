/*
 * Robolectric starts MainActivity and checks three things: that it has an action bar, that each
 * fragment's grid has an adapter, and that it asks for read and then write storage access under
 * request code 111.
 */
package com.oblano.storysaver;

import android.Manifest;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithBothGridsUnderAnActionBarAndAsksForStorage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getSupportActionBar());
        // Both grids share the id recyclerViewMedia, so each one is looked up inside its own
        // fragment's view.
        RecyclerView recent = (RecyclerView) activity.findViewById(R.id.recentVedioFragment).findViewById(R.id.recyclerViewMedia);
        RecyclerView all = (RecyclerView) activity.findViewById(R.id.vedioFragment).findViewById(R.id.recyclerViewMedia);
        assertNotNull(recent.getAdapter());
        assertNotNull(all.getAdapter());

        // Robolectric records the request rather than showing a dialog; the request is made
        // because the two permissions start out not granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }
}

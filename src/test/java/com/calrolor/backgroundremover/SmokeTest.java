package com.calrolor.backgroundremover;

import static org.junit.Assert.*;

import com.calrolor.backgroundremover.Activity.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.layCamera));
    }
}

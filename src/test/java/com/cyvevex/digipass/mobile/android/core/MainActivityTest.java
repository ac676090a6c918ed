package com.cyvevex.digipass.mobile.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static View screen(MainActivity main) {
        return main.findViewById(android.R.id.content);
    }

    @Test
    public void opensOnTheHomeMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> texts = Screens.texts(screen(main));
        assertEquals("Security", texts.get(0));
        assertTrue(texts.toString(), texts.contains("Rename account"));
        assertEquals(0, main.host.getState());
    }
}

package com.cyvevex.digipass.mobile.android.core;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void theApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<String> screen() {
        return Screens.texts(main.findViewById(android.R.id.content));
    }

    @Test
    public void opensOnTheHomeMenu() {
        assertEquals("[Security, Activate, Provision, Response code, Rename account, Scan a secure message]", screen().toString());
        assertEquals(0, main.host.getState());
    }
}

/*
 * Starts the app from its launcher with no account stored and checks that the start screen hands
 * over to the login screen, whose screen reading under "start" is not empty. Graphics run in
 * native mode so the screens draw as they would on a device.
 */
package com.quarara.combiEasy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command runs this class: the app from its launcher, with no account stored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        App.servers();
    }

    @Test
    public void launcherWithNoAccountOpensLogin() throws Exception {
        Activity start = App.launch();
        assertTrue(start instanceof StartActivity);
        Activity login = App.next(start);
        assertTrue(login instanceof LoginActivity);
        assertTrue(App.screen(login, "start").length() > 0);
    }
}

package com.veltanix;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import com.veltanix.support.Host;
import com.veltanix.support.TestServer;

/**
 * The start command (README): starts the stand-in server, the application and the launcher under
 * Robolectric, hosts each activity the app then starts until it waits for the user, prints that
 * screen's class and texts and writes it to target/screen.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		TestServer.start();
		Activity screen = Host.follow(Host.start(WelcomeActivity.class, null));
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : Host.texts(screen)) {
			System.out.println("  " + text);
		}
		Host.screenshot(screen, new File("target/screen.png"));
		System.out.println("Written: target/screen.png");
	}
}

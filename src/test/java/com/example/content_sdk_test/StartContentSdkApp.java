package com.example.content_sdk_test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: opens the content SDK test app under Robolectric, prints the log that its
 * screen shows, presses its Content button and prints the extras that the offer wall receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartContentSdkApp {
	@Test
	public void start() throws InterruptedException {
		// Shares MainActivityTest's start, so it may wait up to 30 s for the log.
		MainActivity activity = MainActivityTest.start();
		System.out.println("=== Screen log ===\n" + activity.textLog.getText());

		activity.btnContent.performClick();
		// Null when the button started nothing, and the next line then throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("=== Content button starts " + intent.getComponent().getClassName() + " ===");
		for (String key : intent.getExtras().keySet()) {
			System.out.println(key + " = " + intent.getExtras().get(key));
		}
	}
}

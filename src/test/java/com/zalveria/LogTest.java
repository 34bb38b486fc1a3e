/*
 * Checks SALog on external storage and through the send-log button. The first test seeds the log
 * file with one old line and one current line and sets the file's date ten days back. It then
 * writes through SALog and Log and expects only the old line dropped, the new lines appended with
 * CRLF endings, the file date left alone, and deleteLog to remove the file. The second test stores
 * a user and a server, logs one error and presses send_log_button. It checks that a chooser wraps
 * a mail intent whose text starts with the user details and holds the logged line.
 */
package com.zalveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.zalveria.utils.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class LogTest extends AppHarness {

	@Test
	public void theErrorLogKeepsTheRecentLinesOnExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "ZalveRia/SALog.txt");
		file.getParentFile().mkdirs();
		// Uses the same time-stamp pattern as the log lines but the current time, so this line
		// counts as recent while the fixed first line does not.
		String recent = new SimpleDateFormat("dd-MM-yy HH:mm:ss.S").format(new Date()) + ", E, \"Old\", \"kept\"";
		Files.write(file.toPath(), ("01-01-20 10:00:00.0, E, \"Old\", \"dropped\"\r\n" + recent + "\r\n").getBytes(StandardCharsets.UTF_8));
		file.setLastModified(System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000);

		SALog.w("Tag", "warned");
		SALog.e("Tag", "failed");
		Log.e("Tag", "logged while logging is off");
		String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertFalse(log.contains("dropped"));
		assertTrue(log.startsWith(recent + "\r\n"));
		assertTrue(log.contains(", W, \"Tag\", \"warned\"\r\n"));
		assertTrue(log.contains(", E, \"Tag\", \"failed\"\r\n"));
		assertTrue(log.contains(", E, \"Tag\", \"logged while logging is off\"\r\n"));
		// Appends leave the date that the next clean-up counts from
		assertTrue(file.lastModified() < System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);

		SALog.deleteLog();
		assertFalse(file.exists());
	}

	@Test
	public void sendLogOpensTheMailChooserWithTheUserDataAndTheLog() throws Exception {
		SAPreferences pref = SAPreferences.getInstance(app);
		pref.setServerUrl(server.getUrl());
		pref.setUserName("alice");
		pref.commit();
		SALog.e("Tag", "kept in memory");
		SAZalveriaActivity activity = start();
		activity.findViewById(R.id.send_log_button).performClick();
		// waitFor runs the main looper until the shadow records an activity start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ZalveRia Android log report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The C2DM ID and Server Version values follow from no registration id and no server
		// version having been stored, and the device line from the is_tablet resource.
		assertTrue(text.startsWith("User Name: alice\r\nServer URL: " + server.getUrl() + "\r\nC2DM ID: None\r\n"
				+ "Application Version 1.0\r\nServer Version: null\r\nDevice: Mobile\r\n"));
		assertTrue(text.contains(", E, \"Tag\", \"kept in memory\""));
	}
}

/*
 * Runs the crash report path against an Apache FtpServer on 127.0.0.1. A crash reported through
 * makeCrashReport opens NativeCrashActivity, whose dialog sends a text report and a zip of the
 * dumps into HOME/m3 on OK and drops them on Cancel. A refused upload leaves the zip beside the
 * dumps. The server lives for the whole class, so uploads from one test stay for the next: sent()
 * demands exactly one match, and the refused upload adds none.
 */
package com.dalrovel.mobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalrovel.sdk.XlFileHandler;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

/** The dump server is the served FTP server, on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/**
	 * HOME is the FTP users' home folder; the tests look for uploads in its m3 subfolder.
	 */
	static final File HOME = new File("target/dump-server").getAbsoluteFile();
	static final File SENT = new File(HOME, "m3");
	static FtpServer server;

	@BeforeClass
	public static void startDumpServer() throws Exception {
		// Clearing HOME drops uploads from an earlier run, so each count in sent() starts from
		// nothing.
		XlFileHandler.deleteDir(HOME);
		SENT.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Later only the host is pointed at this server, so it listens on port 21, the standard
		// FTP port.
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("FTP_PASSWORD_PLACEHOLDER");
		user.setHomeDirectory(HOME.getPath());
		// Without WritePermission the server would refuse ftpuser's uploads.
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		factory.getUserManager().save(user);
		// reader copies ftpuser's password and home folder but gets no authorities, so the server
		// refuses its uploads.
		BaseUser reader = new BaseUser(user);
		reader.setName("reader");
		reader.setAuthorities(List.<Authority>of());
		factory.getUserManager().save(reader);
		server = factory.createServer();
		server.start();
	}

	@AfterClass
	public static void stopDumpServer() {
		server.stop();
	}

	/**
	 * Raises the crash callback directly with account 1234. makeCrashReport starts
	 * NativeCrashActivity from the game activity, so the intent is read from the game's shadow and
	 * the activity is built by hand. Its handler is then pointed at the local server.
	 */
	static NativeCrashActivity crash(GAMEActivity game) {
		NativeCrashHandler.makeCrashReport("SIGSEGV in OnRender",
				new StackTraceElement[]{new StackTraceElement("gGame", "OnRender", "render.cpp", 42)}, 1234);
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(NativeCrashActivity.class.getName(), i.getComponent().getClassName());
		NativeCrashActivity activity = Robolectric.buildActivity(NativeCrashActivity.class, i).setup().get();
		activity.mCrashHandler.m_FtpHost = "127.0.0.1";
		return activity;
	}

	/**
	 * Returns the one upload whose name ends in suffix, and fails if there are none or several;
	 * the suffix names the failing case.
	 */
	static File sent(String suffix) {
		File[] files = SENT.listFiles((dir, name) -> name.endsWith(suffix));
		assertEquals(suffix, 1, files.length);
		return files[0];
	}

	@Test
	public void crashReportIsSentOnOkAndDroppedOnCancel() throws Exception {
		GAMEActivity game = Game.start(null);
		// Writing here needs the dump folder to exist, which the started game must have done.
		File dump = new File(FileHandler.getGoogleBreakPath(), "1.dmp");
		Files.writeString(dump.toPath(), "minidump");
		NativeCrashActivity activity = crash(game);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The upload runs off the main thread, so the test polls until the activity finishes.
		Game.await("report sent", activity::isFinishing);
		String report = Files.readString(sent("_1234.txt").toPath());
		// The stack frame must appear in the report as class.method(file:line).
		assertTrue(report, report.contains("SIGSEGV in OnRender") && report.contains("gGame.OnRender(render.cpp:42)"));
		assertTrue(report, report.contains("DeviceID: "));
		try (ZipFile zip = new ZipFile(sent("_1234.zip"))) {
			assertNotNull(zip.getEntry("1.dmp"));
		}
		// After a sent report, the dump file is gone from the dump folder.
		assertFalse(dump.exists());

		Files.writeString(dump.toPath(), "minidump");
		activity = crash(game);
		// Cancel sends nothing and removes the whole dump folder, not just the file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertTrue(activity.isFinishing());
		assertFalse(dump.getParentFile().exists());
	}

	@Test
	public void dumpsStayWhenTheServerRefusesThem() throws Exception {
		GAMEActivity game = Game.start(null);
		File dump = new File(FileHandler.getGoogleBreakPath(), "2.dmp");
		Files.writeString(dump.toPath(), "minidump");
		NativeCrashActivity activity = crash(game);
		// The user is switched before OK is clicked, so the upload signs in as reader and is
		// refused.
		activity.mCrashHandler.m_FtpUser = "reader";
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.await("report tried", activity::isFinishing);
		// The zip built for the refused upload, named after the account, is left in the dump
		// folder.
		assertEquals(1, dump.getParentFile().list((dir, name) -> name.endsWith("_1234.zip")).length);
	}

	@Test
	public void urlUploadPutsTheReportTextOnTheServer() throws Exception {
		GAMEActivity game = Game.start(null);
		AndroidCrashHandler handler = game.m_kAndroidCrashHandler;
		handler.SetExceptionReport(new NativeError("abort in LoadPack", new StackTraceElement[0], 77));
		handler.m_FtpHost = "127.0.0.1";
		// The assert follows without waiting, so UrlUpload must finish its upload before it
		// returns.
		handler.UrlUpload();
		assertTrue(Files.readString(sent("_77.txt").toPath()).contains("abort in LoadPack"));
	}
}

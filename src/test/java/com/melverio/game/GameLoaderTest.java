/*
 * Robolectric tests of GameLoader. They cover opening the game before SDK set-up, the hand-over to
 * GameActivity, and MD5 validation of a downloaded expansion (OBB) file once the downloader
 * reports completion. writeObb puts a file where the expansion helpers expect the current
 * ObbFileInfo.data entry. completeDownload drives validation synchronously, so each test can
 * assert right after it.
 */
package com.melverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

// The SDK, once set up, stays so for the class: the game opened before it comes first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class GameLoaderTest {
	@Test
	public void gameBeforeSdkOpensLoaderAndFinishes() {
		// Built directly, with no loader having set up the SDK, GameActivity must start
		// GameLoader, finish, and send nothing to the engine.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals(GameLoader.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
		assertTrue(Host.logs("engine").isEmpty());
	}

	@Test
	public void loaderOpensGameAndFinishes() {
		GameLoader loader = Host.startLoader();
		Intent game = shadowOf(loader).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// Exactly these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, game.getFlags());
		assertTrue(loader.isFinishing());
	}

	@Test
	public void obbValidatedOnceStartsGameWhenMd5Matches() throws Exception {
		GameLoader loader = Host.startLoader();
		File obb = writeObb(loader, "expansion");
		ObbFileInfo.data = new ObbFileInfo.ObbFile(true, 1, obb.length(), loader.getMd5ByFile(obb));
		// Discards the start made by SDK set-up, so the next check sees only the one that follows
		// validation.
		shadowOf(loader).getNextStartedActivity();
		completeDownload(loader);
		assertEquals(GameActivity.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
		// A second completion starts nothing, so validation hands over only once per loader.
		completeDownload(loader);
		assertNull(shadowOf(loader).getNextStartedActivity());
	}

	@Test
	public void obbMismatchShowsErrorAndCloseDeletesFile() throws Exception {
		GameLoader loader = Host.startLoader();
		File obb = writeObb(loader, "damaged");
		// "damaged" does not match the expected MD5. Closing the error dialog must delete the file
		// and kill the process.
		completeDownload(loader);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Resource validation failed!", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertFalse(obb.exists());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void md5IsHexOfContentAndNullForMissingFile() throws Exception {
		GameLoader loader = Host.startLoader();
		// The digest comes back as lowercase hex; a missing file gives null instead of an
		// exception.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", loader.getMd5ByFile(writeObb(loader, "abc")));
		assertNull(loader.getMd5ByFile(new File("missing.obb")));
	}

	private static File writeObb(GameLoader loader, String content) throws Exception {
		// The name and path come from the same expansion helpers the loader uses, so the loader
		// finds this file.
		String name = Helpers.getExpansionAPKFileName(loader, ObbFileInfo.data.isMain, ObbFileInfo.data.fileVersion);
		File obb = new File(Helpers.generateSaveFileName(loader, name));
		// The expansion folder may not exist yet.
		obb.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(obb);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return obb;
	}

	private static void completeDownload(GameLoader loader) {
		// AsyncTask work runs on the calling thread. idle(1) then runs what it posted to the main
		// looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		Host.idle(1);
	}
}

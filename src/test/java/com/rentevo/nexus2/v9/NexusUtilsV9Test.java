/*
 * Tests the NexusUtilsV9 file, storage, link and dialog helpers against Robolectric's file system,
 * StatFs, activity and process shadows, building one NexusGLActivity per test. Archives are
 * written by zip() under GetAbsolutPath() before unZip reads them.
 */
package com.rentevo.nexus2.v9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.nexus2.NexusGLActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class NexusUtilsV9Test {
	private NexusGLActivity m_act;

	@Before
	public void setUp() {
		m_act = Robolectric.buildActivity(NexusGLActivity.class).setup().get();
	}

	@Test
	public void foldersAreMadeOnceArchivesUnpackAndFoldersAreDeletedWhole() throws Exception {
		// makeFolder answers 1 when it creates the folder and -1 when the folder is already there.
		assertEquals(1, NexusUtilsV9.makeFolder(false, "maps"));
		assertEquals(-1, NexusUtilsV9.makeFolder(false, "maps"));
		// "deep/er/two.txt" has no folder entries of its own, so unZip must make its parents; the
		// archive itself is removed after unpacking.
		File zip = zip("maps/pack.zip", "area/", "area/one.txt", "deep/er/two.txt");
		assertTrue(NexusUtilsV9.unZip("pack.zip", "maps/"));
		assertTrue(new File(NexusUtilsV9.GetAbsolutPath() + "maps/area/one.txt").exists());
		assertTrue(new File(NexusUtilsV9.GetAbsolutPath() + "maps/deep/er/two.txt").exists());
		assertFalse(zip.exists());

		assertTrue(NexusUtilsV9.DeleteFolder("maps"));
		assertFalse(new File(NexusUtilsV9.GetAbsolutPath() + "maps").exists());
	}

	@Test
	public void anEntryLeavingTheFolderIsRefused() throws Exception {
		NexusUtilsV9.makeFolder(false, "maps");
		// An entry named "../outside.txt" would land beside maps. unZip refuses it, writes nothing
		// outside, and the maps folder does not survive.
		zip("maps/evil.zip", "../outside.txt");
		assertFalse(NexusUtilsV9.unZip("evil.zip", "maps/"));
		assertFalse(new File(NexusUtilsV9.GetAbsolutPath() + "outside.txt").exists());
		assertFalse(new File(NexusUtilsV9.GetAbsolutPath() + "maps").exists());
	}

	@Test
	public void memorySizesComeFromTheFileSystem() {
		// The stats register 100 blocks in all, 20 free and 10 available. Total memory is 100
		// blocks, and available memory counts the 10 available blocks, not the 20 free ones.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE, NexusUtilsV9.getTotalInternalMemorySize());
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, NexusUtilsV9.getAvailableInternalMemorySize());
	}

	@Test
	public void urlsOpenAsViewIntents() {
		NexusUtilsV9.openUrl(m_act, "http://help.example/a");
		Intent view = shadowOf(m_act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://help.example/a", view.getDataString());
		GvUtils.openUrl(m_act, "http://help.example/b");
		assertEquals("http://help.example/b", shadowOf(m_act).getNextStartedActivity().getDataString());
	}

	@Test
	public void theFatalDialogCannotBeCancelledAndEndsTheProcessOnOk() {
		AlertDialog dialog = NexusUtilsV9.getNonCancelalbeAlertDialog(m_act, "t", "m");
		dialog.show();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling the main looper runs whatever the click left posted before the kill is checked.
		shadowOf(m_act.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(shadowOf(GvUtils.getNonCancelalbeAlertDialog(m_act, "t", "m")).isCancelable());
	}

	/** An archive of the entries; a name ending in "/" is a folder entry. */
	private static File zip(String path, String... entries) throws Exception {
		// Written under GetAbsolutPath(), so "maps/pack.zip" is what unZip finds from the name
		// pack.zip and the folder maps/.
		File file = new File(NexusUtilsV9.GetAbsolutPath() + path);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				if (!entry.endsWith("/"))
					out.write("data".getBytes());
			}
		}
		return file;
	}
}

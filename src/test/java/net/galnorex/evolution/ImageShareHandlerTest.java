/*
 * Robolectric tests of ImageShareHandler: a finished screenshot is always broadcast for the media
 * scanner, then either confirmed with a toast when only saved, or offered through a chooser
 * wrapping an ACTION_SEND when shared. Two more tests check where the album folder is made from
 * the external storage state. The broadcasts, started activities and toasts are read from
 * Robolectric's shadows of the activity.
 */
package net.galnorex.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageShareHandlerTest
{
	/**
	 * Both the scan broadcast and the send intent carry this path as a file Uri.
	 */
	private static final String SHOT = "/sdcard/Pictures/ErasOfAlchemy/shot.png";
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own freshly set-up
	 * activity.
	 */
	private final Evolution evolution = Robolectric.buildActivity(Evolution.class).setup().get();

	private void assertScanned()
	{
		// The scan is expected to be the first broadcast the handler sends.
		Intent scan = shadowOf(evolution).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(new File(SHOT)), scan.getData());
	}

	@Test
	public void savedScreenshotIsScannedAndConfirmed()
	{
		// false means save only: the file is scanned and a confirmation toast shown.
		evolution.imageShareHandler.onScreencapComplete(SHOT, false);

		assertScanned();
		assertEquals(evolution.getString(R.string.captureSaveMessage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharedScreenshotIsScannedAndOfferedInAChooser()
	{
		// true means share: after the scan a chooser is started instead of any toast.
		evolution.imageShareHandler.onScreencapComplete(SHOT, true);

		assertScanned();
		Intent chooser = shadowOf(evolution).getNextStartedActivity();
		// A chooser keeps its title in EXTRA_TITLE and the wrapped intent in EXTRA_INTENT, as
		// Intent.createChooser builds it.
		assertEquals(evolution.getString(R.string.captureShareChooserTitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The type and stream tell receivers the shared file is a PNG at SHOT.
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(new File(SHOT)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(evolution.getString(R.string.captureShareText), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(evolution.getString(R.string.captureShareSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** The album folder is kept for the whole process: this must be the process's first call that finds it. */
	@Test
	public void albumIsCreatedUnderPublicPicturesWhenStorageIsMounted()
	{
		// The public pictures directory can only be used when storage is mounted writable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		String path = ImageShareHandler.getAlbumStorageDirPath(false);

		// The returned path ends with a separator, so a file name can be appended directly.
		assertEquals(new File(pictures, "ErasOfAlchemy").getAbsolutePath() + File.separator, path);
		// The folder is actually created, not just named.
		assertTrue(new File(path).isDirectory());
	}

	@Test
	public void albumIsNullWhenStorageIsNotWritableAndTheFallbackIsNotAllowed()
	{
		// Read-only storage cannot take a new album, and false allows no other location, so the
		// path is null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);

		assertNull(ImageShareHandler.getAlbumStorageDirPath(false));
	}
}

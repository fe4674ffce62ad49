/*
 * PrepareResources compares the app's version string with the .version file in the data folder. On
 * a match it hands straight to the base class. Otherwise a worker thread erases the folder,
 * unpacks every archive entry with progress broadcasts, writes the version file last, and then
 * reports success or the exception's message. The engine's container list points at the archive's
 * byte range inside the installed package.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Prepares the game's data: unpacks the built-in archive from the assets into the unpacked data
 * path, once per app version. A copy left by another version is erased first. Progress, erasing
 * and failure reach the prepare-resources screen through PrepareResourcesHelper; the result goes
 * to ResourceWizardBase through ResourceWizardHelper. The work runs off the UI thread.
 */
public class DefaultResourceWizard extends ResourceWizardBase {

	private static final String BUILT_IN_ARCHIVE = "data.zip";
	private static String VERSION_FILE_NAME = ".version";

	public static String getUnpackedDataPath(Activity activity) {
		return new File(activity.getFilesDir(), "data").getAbsolutePath();
	}

	@Override
	public void PrepareResources() {
		if (isWorking()) {
			return;
		}
		final Context context = mApplicationContext;
		final File dataDir = new File(getUnpackedDataPath(getActivity()));
		// This version's data is in place: ready at once, without the prepare screen, which would
		// replace (and so destroy) a running game's view each time the activity starts again.
		if (getVersion(context).equals(readText(new File(dataDir, VERSION_FILE_NAME)))) {
			super.PrepareResources();
			return;
		}
		startWorking();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					unpackBuiltInArchive(context, dataDir);
					// Success is sent only after the version file is written, so a success report
					// means the next start will skip the unpack.
					new ResourceWizardHelper(context).finishEntireProcess().send();
				} catch (Exception e) {
					// Any failure, including the mkdirs and erase IOExceptions, is reported with
					// the exception's message, which may be null.
					new ResourceWizardHelper(context).finishWithError(e.getMessage()).send();
				}
			}
		}).start();
	}

	/**
	 * The built-in archive itself, where it lies inside the app's package.
	 */
	@Override
	protected ResourceContainerInfo[] getResourceContainerInfoList(Context context) {
		try {
			// openFd only works on an asset stored uncompressed in the package. Otherwise it
			// throws, and an empty list is returned.
			AssetFileDescriptor afd = context.getAssets().openFd(BUILT_IN_ARCHIVE);
			// The container is the package file itself, taken from the archive's start offset for
			// its length. Both longs are cast to int.
			ResourceContainerInfo info = new ResourceContainerInfo(context.getApplicationInfo().sourceDir, (int) afd.getStartOffset(), (int) afd.getLength());
			afd.close();
			return new ResourceContainerInfo[] { info };
		} catch (IOException e) {
			return new ResourceContainerInfo[0];
		}
	}

	private static String getVersion(Context context) {
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Example: versionName 1.4 and versionCode 14 give "1.4[14]", so a new build with
			// either value changed unpacks again.
			return pkgInfo.versionName + "[" + pkgInfo.versionCode + "]";
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e); // the app's own package
		}
	}

	private static void unpackBuiltInArchive(Context context, File dataDir) throws IOException {
		// Data left by another version, or by an unpack cut short, is erased first, and the screen
		// is told which folder.
		if (dataDir.exists()) {
			new PrepareResourcesHelper(context).setErasingProgress(dataDir.getAbsolutePath()).send();
			erase(dataDir);
		}
		// After the erase above the folder never exists here, so false means it could not be made.
		if (!dataDir.mkdirs()) {
			throw new IOException("Cannot create " + dataDir.getAbsolutePath());
		}

		int entryCount = 0;
		// A first pass only counts the entries, so progress can be a fraction of the total. The
		// asset is opened again for the real pass because a ZipInputStream cannot rewind.
		ZipInputStream zip = new ZipInputStream(context.getAssets().open(BUILT_IN_ARCHIVE));
		while (zip.getNextEntry() != null) {
			entryCount++;
		}
		zip.close();

		int unpacked = 0;
		zip = new ZipInputStream(context.getAssets().open(BUILT_IN_ARCHIVE));
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(dataDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are made here too, since an archive need not list its folders
					// as entries.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					copy(zip, out);
					out.close();
				}
				unpacked++;
				// Example: with 40 entries the tenth sends 0.25 and the last sends 1.0. For an
				// empty archive this body never runs, so entryCount is never 0 here.
				new PrepareResourcesHelper(context).setUnpackingProgress((float) unpacked / entryCount).send();
			}
		} finally {
			zip.close();
		}

		// Written last: if any step before it fails, no version match is found next time and the
		// whole unpack runs again.
		OutputStream out = new FileOutputStream(new File(dataDir, VERSION_FILE_NAME));
		out.write(getVersion(context).getBytes("UTF-8"));
		out.close();
	}

	private static void erase(File file) throws IOException {
		// listFiles gives null for a plain file. So files are deleted directly, and folders are
		// deleted after their contents, depth first.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				erase(child);
			}
		}
		if (!file.delete()) {
			throw new IOException("Cannot erase " + file.getAbsolutePath());
		}
	}

	private static String readText(File file) {
		try {
			InputStream in = new FileInputStream(file);
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			copy(in, bytes);
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[16384];
		// read returns -1 at the end of the stream, which ends the loop. For a ZipInputStream that
		// end is the end of the current entry.
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
	}
}

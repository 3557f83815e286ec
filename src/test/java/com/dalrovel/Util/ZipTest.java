/*
 * Checks Zip both ways: files packed with makeZip, addZipFile and closeZip come back out of unzip
 * beside the archive, and an entry named to lead above the archive's folder is not written there.
 * It also checks that unzip makes missing folders for nested entries and answers false for an
 * absent archive, and that makeZip throws where its folder does not exist. The rule gives each
 * test its own temporary folder.
 */
package com.dalrovel.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipThenUnzipGivesTheFilesBack() throws Exception {
		File src = tmp.newFolder("src");
		Files.writeString(new File(src, "a.dmp").toPath(), "alpha");
		Files.writeString(new File(src, "b.txt").toPath(), "beta");
		File out = tmp.newFolder("out");
		// The archive sits in out, and unzip writes entries next to the archive, so the asserts
		// below read the files from out.
		String archive = out + "/dump.zip";

		Zip zip = new Zip();
		zip.makeZip(archive);
		// The test raises the static Zip.ZipCount by hand after each added file, and nothing here
		// resets it.
		for (String name : src.list()) {
			zip.addZipFile(src + "/" + name);
			Zip.ZipCount++;
		}
		// closeZip finishes the archive before unzip reads it back.
		zip.closeZip();
		new Zip().unzip(archive);

		assertEquals("alpha", Files.readString(new File(out, "a.dmp").toPath()));
		assertEquals("beta", Files.readString(new File(out, "b.txt").toPath()));
	}

	@Test
	public void unzipSkipsEntriesThatClimbOut() throws Exception {
		File out = tmp.newFolder("out");
		String archive = out + "/evil.zip";
		// Closing the ZipOutputStream writes the archive's central directory, so the archive is
		// complete before unzip opens it.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(archive))) {
			// Resolved against out, "../x" would land in the temporary root, which is where the
			// first assert looks.
			z.putNextEntry(new ZipEntry("../x"));
			z.write("outside".getBytes());
			z.putNextEntry(new ZipEntry("ok.txt"));
			z.write("inside".getBytes());
		}
		new Zip().unzip(archive);

		// The entry that climbs out is passed over, but the entry after it is still extracted.
		assertFalse(new File(tmp.getRoot(), "x").exists());
		assertEquals("inside", Files.readString(new File(out, "ok.txt").toPath()));
	}

	@Test
	public void unzipMakesMissingFoldersAndTellsFailure() throws Exception {
		File out = tmp.newFolder("out");
		String archive = out + "/pack.zip";
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(archive))) {
			// The folder data does not exist in out until unzip makes it for this entry.
			z.putNextEntry(new ZipEntry("data/pack.txt"));
			z.write("pack".getBytes());
		}
		assertTrue(new Zip().unzip(archive));
		assertEquals("pack", Files.readString(new File(out, "data/pack.txt").toPath()));
		// With no such archive, unzip answers false instead of throwing.
		assertFalse(new Zip().unzip(out + "/missing.zip"));
	}

	@Test
	public void makeZipFailsWhereTheFileCannotBeMade() {
		// The folder none is never made, so opening dump.zip for writing fails, and makeZip lets
		// the IOException through.
		assertThrows(IOException.class, () -> new Zip().makeZip(tmp.getRoot() + "/none/dump.zip"));
	}
}

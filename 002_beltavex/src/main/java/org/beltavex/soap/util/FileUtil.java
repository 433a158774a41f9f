/*
 * Copies files, downloads URLs to files, deletes folder trees and unpacks zip archives from a file
 * or a stream into a destination folder. Byte copying in write and copy reads 512 KiB chunks until
 * end of stream, and copy can also close either stream. inflate uses that to close each extracted
 * file while keeping the zip stream open for the next entry. Both inflate variants repeat the same
 * per-entry steps: skip entries that resolve outside the destination, create directories and
 * parent folders, write the contents and restore the entry's time.
 */
package org.beltavex.soap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Some file utility functions
 *
 */
public class FileUtil {
	public static void copyFile(File src, File des) throws IOException {
		// Opening des with FileOutputStream truncates any existing file, so the copy replaces its
		// contents.
		FileInputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(des);

		write(in, out);

		out.close();
		in.close();
	}
	public static void copyFile(byte[] src, File des) throws IOException {
		OutputStream out = new FileOutputStream(des);

		out.write(src);
		out.flush();
		out.close();
	}

	public static void downLoadFile(URL src, File dest) throws IOException {
		InputStream in = src.openStream();
		OutputStream out = new FileOutputStream(dest);

		write(in, out);

		out.close();
		in.close();
	}
	public static void write(InputStream in, OutputStream out)
		throws IOException {
		int read;
		// 0x80000 is 524288 bytes per read; the loop ends only when read returns -1.
		byte[] buffer = new byte[0x80000];
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/**
	 * Deletes a file or recurcively delete a folder
	 */
	public static void deleteRecursive(File _file) throws IOException{
		// Children are deleted first because File.delete cannot remove a non-empty directory;
		// delete's boolean result is not checked here.
		if (_file.isDirectory()) {
			File[] files = _file.listFiles();
			int l = files.length;
			for (int i = 0; i < l; i++) {
				deleteRecursive(files[i]);
			}
		}

		_file.delete();
	}

	/**
	 * Constructs the folder structures according to the structures stored
	 * in the given zip file under destDir
	 */
	public static void inflate(File zipFile, String _destDir)
		throws IOException {
			FileInputStream fis = new FileInputStream(zipFile);

		ZipInputStream _in = new ZipInputStream(fis);
		try {
			File destDir = new File(_destDir);
			if (!destDir.exists()) {
				// mkdir creates only the last folder level, so the parent of the destination must
				// already exist for this to succeed.
				destDir.mkdir();
			}
			// The trailing separator makes the prefix test compare whole folder names: with
			// destination /out, an entry resolving to /outx/a gives "/outx/a/", which does not
			// start with "/out/", while "a/b.txt" gives "/out/a/b.txt/" and is kept.
			String destPath = destDir.getCanonicalPath() + File.separator;

			String name;
			ZipEntry entry;
			while ((entry = _in.getNextEntry()) != null) {
				name = entry.getName();
				/* Skip entries that would land outside the destination folder */
				if (!(new File(_destDir, name).getCanonicalPath() + File.separator).startsWith(destPath)) {
					continue;
				}
				/* Do we need to create a directory ? */
				if (entry.isDirectory()) {
					File dir = new File(_destDir, name);
					if (!dir.exists()) {
						dir.mkdirs();
					}
				} else {
					/*
					 * Did we
					 * 	indicate relative
					 * 	path ?
					 */
					int index_java = name.lastIndexOf("/");
					// The folder part is everything before the last '/', e.g. "lib/x/y.jar"
					// creates "lib/x"; a backslash is used as the split point only when no '/'
					// appears.
					int index_win = name.lastIndexOf("\\");
					int index = -1;
					if (index_java != -1) {
						index = index_java;
					} else if (index_win != -1) {
						index = index_win;
					}
					if (index != -1) {
						File dir =
							new File(_destDir, name.substring(0, index));
						if (!dir.exists()) {
							dir.mkdirs();
						}
					}

					/* Create this file */
					File file = new File(_destDir, name);
					// An existing directory with the entry's name is left as it is rather than
					// opened for writing.
					if (file.isDirectory()) {
						continue;
					}
					OutputStream out = new FileOutputStream(file);
					// Closes only the extracted file; the zip stream stays open so getNextEntry
					// can move on to the following entry.
					copy(_in, out, false, true);

					long time = entry.getTime();
					// Entries with no recorded time report -1, so only positive times are applied.
					if (time > 0) {
						file.setLastModified(time);
					}
				}
			}
				} finally {
			_in.close();
		}
	}

	/**
	 * Runs the same steps as the file-based variant but on a caller-supplied stream, which closing
	 * the ZipInputStream in the finally block also closes.
	 */
	public static void inflate(InputStream in, String _destDir)
		throws IOException {
		ZipInputStream _in = new ZipInputStream(in);
		try {
			File destDir = new File(_destDir);
			if (!destDir.exists()) {
				destDir.mkdir();
			}
			String destPath = destDir.getCanonicalPath() + File.separator;

			String name;
			ZipEntry entry;
			while ((entry = _in.getNextEntry()) != null) {
				name = entry.getName();
				/* Skip entries that would land outside the destination folder */
				if (!(new File(_destDir, name).getCanonicalPath() + File.separator).startsWith(destPath)) {
					continue;
				}
				/* Do we need to create a directory ? */
				if (entry.isDirectory()) {
					File dir = new File(_destDir, name);
					if (!dir.exists()) {
						dir.mkdirs();
					}
				} else {
					/*
					 * Did we
					 * 	indicate
					 * 	relative
					 * 	path ?
					 */
					int index_java = name.lastIndexOf("/");
					int index_win = name.lastIndexOf("\\");
					int index = -1;
					if (index_java != -1) {
						index = index_java;
					} else if (index_win != -1) {
						index = index_win;
					}
					if (index != -1) {
						File dir =
							new File(_destDir, name.substring(0, index));
						if (!dir.exists()) {
							dir.mkdirs();
						}
					}

					/* Create this file */
					File file = new File(_destDir, name);
					if (file.isDirectory()) {
						continue;
					}
					OutputStream out = new FileOutputStream(file);
					copy(_in, out, false, true);

					long time = entry.getTime();
					if (time > 0) {
						file.setLastModified(time);
					}
				}
			}
		} finally {
			_in.close();
		}

	}


	/**
	 * The flags choose which streams are closed after the final flush; the output is closed before
	 * the input.
	 */
	public static void copy(InputStream _in, OutputStream _out,
							boolean _closeInput, boolean _closeOutput)
		throws IOException {
		int read;
		byte[] buffer = new byte[0x80000];
		while ((read = _in.read(buffer)) != -1) {
			_out.write(buffer, 0, read);
		}
		_out.flush();

		if (_closeOutput) {
			_out.close();
		}
		if (_closeInput) {
			_in.close();
		}
	}
}

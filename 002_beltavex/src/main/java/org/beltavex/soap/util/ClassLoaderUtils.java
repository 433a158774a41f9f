/*
 * Builds a class loader for one service's working folder from its "classes" subfolder and the .jar
 * and .zip files directly inside its "lib" subfolder, using a shared file filter to pick the
 * archives. Any failure is logged and returned as a null loader instead of being thrown.
 */
package org.beltavex.soap.util;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 *
 * A helper class for builing the classloader for individual web service
 */
public class ClassLoaderUtils {
	private static Log log =
		LogFactory.getLog(ClassLoaderUtils.class.getName());

	/**
	 * Accepts only regular files whose name ends in ".jar" or ".zip" in any letter case and has at
	 * least one character before that ending, so "a.jar" (5 characters) passes while a file named
	 * just ".jar" does not.
	 */
	private static FilenameFilter filter =
		new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				File file = new File(dir, filename);
				if (file == null || !file.isFile()) {
					return false;
				}
				String fn = file.getName();
				int len = fn.length();
				if (len <= 4) {
					return false;
				}
				String ext= fn.substring(len - 4, len);
				if (ext.equalsIgnoreCase(".jar") || ext.equalsIgnoreCase(".zip")) {
						return true;
				} else {
					return false;
				}
			}
		};

	/**
	 * Constructs the web service classloader
	 * given the service working path
	 *
	 */
	public static ClassLoader
	getWebServiceClassLoader(String workingPath, ClassLoader parent) {
		try {
			Vector classpathes = new Vector();
			File classesDir = new File(workingPath, "classes");
			if (classesDir.exists() && classesDir.isDirectory()) {
				// Added before the archives, so this folder is searched ahead of the lib jars when
				// the parent cannot supply a class.
				classpathes.add(classesDir.toURL());
			}
			File libDir = new File(workingPath, "lib");
			if (libDir.exists() && libDir.isDirectory()) {
				File[] files = libDir.listFiles(filter);
				for (int i = 0; i < files.length; i++) {
					classpathes.add(files[i].toURL());
				}
			}
			URL[] urls = new URL[classpathes.size()];
			classpathes.toArray(urls);
			// With neither subfolder present the array is empty and the loader can only delegate
			// to parent.
			return new URLClassLoader(urls, parent);
		} catch (Exception ex) {
			log.error(ex);
		}
		return null;
	}

	/**
	 * Prints out classpathes of a given classloader
	 * For debugging
	 */
	public static void printClassPath(URLClassLoader loader) {
		if (loader != null) {
			URL[] urls = loader.getURLs();
			for (int i = 0; i < urls.length; i++) {
				System.out.println(urls[i]);
			}
		}
	}
}

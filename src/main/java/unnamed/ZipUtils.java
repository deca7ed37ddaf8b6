/*
 * Writes each listed file as an entry of a new zip archive, copying its bytes through a 4096-byte
 * buffer. The archive is closed even when one file fails.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * 把文件压缩到 zipPath (每个文件以其文件名为条目)
	 */
	public static void zipFiles(Collection<String> files, String zipPath) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			byte[] buffer = new byte[4096];
			for (String path : files) {
				File file = new File(path);
				// Only the base name is kept, so two paths ending in the same file name give a
				// duplicate entry, which ZipOutputStream refuses with a ZipException.
				zos.putNextEntry(new ZipEntry(file.getName()));
				InputStream is = new FileInputStream(file);
				try {
					int len;
					while ((len = is.read(buffer)) != -1) {
						zos.write(buffer, 0, len);
					}
				} finally {
					is.close();
				}
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}
}

package com.dradeno.postgps.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtil {

	/**
	 * 压缩文件: each file into zip under its own name; an existing zip is overwritten.
	 */
	public static void zipFiles(List<File> files, File zip) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			byte[] buf = new byte[4096];
			for (File f : files) {
				out.putNextEntry(new ZipEntry(f.getName()));
				InputStream in = new FileInputStream(f);
				try {
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}

/*
 * Checks, deletes and writes files by path; writeFile copies a stream into a file in 8 KB blocks.
 */
package com.rentano.xiaomaolv.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtils {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** 把流写入文件，目录不存在时先建目录 */
	public static void writeFile(String path, InputStream is) throws IOException {
		File file = new File(path);
		// Creates any missing parent directories first, so a nested path can be written in one
		// call.
		file.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1)
				os.write(buf, 0, len);
		} finally {
			os.close();
			is.close();
		}
	}
}

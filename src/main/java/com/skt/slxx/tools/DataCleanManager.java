/*
 * Adds up the bytes of a file or a whole directory tree and formats a byte count with 1024-based
 * units, e.g. 1536 gives "1.50KB".
 */
package com.skt.slxx.tools;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计
 */
public class DataCleanManager {

	/** 文件或目录的总大小（字节） */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		// listFiles gives null for a directory that cannot be read, and that directory counts as
		// 0.
		File[] list = file.listFiles();
		if (list != null)
			for (File f : list)
				size += getFolderSize(f);
		return size;
	}

	/** 字节数格式化为 B/KB/MB/GB/TB，保留两位小数 */
	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int i = 0;
		// Division stops at TB, so larger sizes show as many TB.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		// Values under 1024 drop their fraction, e.g. 500.7 gives "500B".
		if (i == 0)
			return (long) size + units[0];
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}

/*
 * Reports RAM, internal data-partition and external storage sizes as readable strings from
 * Formatter.formatFileSize, which picks the unit and locale format. Memory figures come from
 * ActivityManager.MemoryInfo. Storage figures are StatFs block counts multiplied by the block
 * size, using the long-returning accessors on API 18 and later. Results are fixed-position String
 * arrays, so callers depend on the index of each entry.
 */
package com.zaldenix.sdk.other;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

/**
 * This class is designed to return system information about Memory, Internal Memory and External
 * SD Card.
 */
public class StorageUtil {

	/**
	 * Returns {total, available, low-memory threshold, "true" or "false"}. Before API 16 the total
	 * is the literal "0" rather than a formatted size.
	 */
	public static String[] getMemorySizeInfo(Context context) {
		// 获得系统内存信息
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// 设备可用内存
		String availMem = Formatter.formatFileSize(context, info.availMem);
		// 低内存阈值
		String threshold = Formatter.formatFileSize(context, info.threshold);
		// 是否处于低内存状态
		boolean lowMemory = info.lowMemory;
		// 总内存只能在API级别>=16时获取
		String totalMem = "0";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			totalMem = getTotalMemorySize(context);
		return new String[] { totalMem, availMem, threshold,
				Boolean.toString(lowMemory) };
	}
	/**
	 * MemoryInfo.totalMem exists only from API 16, so this is reached only behind the caller's
	 * version check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static String getTotalMemorySize(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return Formatter.formatFileSize(context, info.totalMem);
	}

	/**
	 * 获得系统内部存储的信息
	 */
	public static String[] getRomSizeInfo(Context context) {
		File rom = Environment.getDataDirectory();
		StatFs statFs = new StatFs(rom.getPath());
		// Gets the block count, the block size and the available block count.
		long blockCount = 0;
		long blockSize = 0;
		long available = 0;
		// The older int getters are widened to long before multiplying, so the product cannot
		// overflow int; e.g. 4,000,000 blocks of 4096 bytes give 16,384,000,000 bytes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockCount = statFs.getBlockCountLong();
			blockSize = statFs.getBlockSizeLong();
			available = statFs.getAvailableBlocksLong();
		} else {
			blockCount = statFs.getBlockCount();
			blockSize = statFs.getBlockSize();
			available = statFs.getAvailableBlocks();
		}

		// The total counts all blocks; available counts only those free to apps, excluding
		// reserved blocks.
		String totalSize = Formatter.formatFileSize(context, blockCount
				* blockSize);
		String availableSize = Formatter.formatFileSize(context, available
				* blockSize);
		// Returns {total, available}.
		return new String[] { totalSize, availableSize };
	}


	/**
	 * 获得SD卡总大小和可用大小
	 */
	public static String[] getSDCardSizeInfo(Context context) {
		// Same computation as getRomSizeInfo, applied to the primary external storage directory.
		// StatFs throws IllegalArgumentException if the path cannot be queried, e.g. when the
		// storage is not mounted.
		File sdcard = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(sdcard.getPath());
		// Gets the block count, the block size and the available block count.
		long blockCount = 0;
		long blockSize = 0;
		long available = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockCount = statFs.getBlockCountLong();
			blockSize = statFs.getBlockSizeLong();
			available = statFs.getAvailableBlocksLong();
		} else {
			blockCount = statFs.getBlockCount();
			blockSize = statFs.getBlockSize();
			available = statFs.getAvailableBlocks();
		}
		// blockSize here comes from the external volume, which can differ from the internal
		// partition's.
		String totalSize = Formatter.formatFileSize(context, blockCount
                * blockSize);
		String availableSize = Formatter.formatFileSize(context, available
                * blockSize);
		return new String[] { totalSize, availableSize };
	}


}

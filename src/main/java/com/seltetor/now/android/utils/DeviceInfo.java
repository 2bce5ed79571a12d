/*
 * Takes a snapshot of device and build details when constructed and stores them in public fields
 * for logging or reporting. collectDeviceInfo copies Build and settings values and then picks a
 * free-space and total-space method. Samsung devices use the app files directory. API 26 and up
 * use StorageStatsManager. Older devices use StatFs on external storage. It also lists the app's
 * cache-like files with their sizes, and toString joins most fields into one line.
 */
package com.seltetor.now.android.utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.format.Formatter;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import logging.api.AppLog;

public class DeviceInfo {
  /**
   * Filled by listCacheFiles with entries shaped like [name:size].
   */
  public List<String> cacheFiles = new ArrayList<>();
  public String buildId;
  public String androidId;
  public String device;
  public String model;
  public String brand;
  public String freeSpace;
  public String totalSpace;
  public String cpuAbi;
  public String cpuAbi2;
  public String hardware;
  public int osVersion;
  public String manufacturer;
  public String serial;
  public String buildVersion;
  public String radioVersion;

  private final Context context;

  public DeviceInfo(Context context) {
    this.context = context;
    collectDeviceInfo();
  }

  /**
   * At most two decimals with trailing zeros dropped, so 2.0 becomes "2" and 1.456 becomes "1.46".
   */
  public static String formatSize(double v) {
    DecimalFormat df = new DecimalFormat("#.##");
    return df.format(v);
  }

  /**
   * Each unit step is 1024 times the one before. For example, 1536 bytes falls in the second range
   * and gives 1536 / 1024.0 = "1.5 KB", and 1048576 gives "1 MB". Any value below 1024, including
   * 0, is shown as bytes.
   */
  private String formatBytes(long bytes) {
    if (bytes < 1024L) {
      return formatSize(bytes) + " byte";
    } else if (bytes >= 1024L && bytes < 1048576L) {
      return formatSize(bytes / 1024.0) + " KB";
    } else if (bytes >= 1048576L && bytes < 1073741824L) {
      return formatSize(bytes / (double) 1048576L) + " MB";
    } else if (bytes >= 1073741824L && bytes < 1099511627776L) {
      return formatSize(bytes / (double) 1073741824L) + " GB";
    } else if (bytes >= 1099511627776L && bytes < 1125899906842624L) {
      return formatSize(bytes / (double) (1099511627776L)) + " TB";
    } else if (bytes >= 1125899906842624L && bytes < 1152921504606846976L) {
      return formatSize(bytes / (double) 1125899906842624L) + " PB";
    } else if (bytes >= 1152921504606846976L) {
      return formatSize(bytes / (double) 1152921504606846976L) + " EB";
    }
    return "???";
  }

  private void listCacheFiles() {
    File fileDirectory = context.getFilesDir();
    if (!fileDirectory.exists()) {
      return;
    }
    File[] files = fileDirectory.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // Extensions are matched case-insensitively, so "A.DAT" is included.
        return name.toLowerCase().endsWith(".dat") || name.toLowerCase().endsWith(".$$$") || name.toLowerCase().endsWith(".hds");
      }
    });

    for (File f : files) {
      cacheFiles.add("[" + f.getName() + ":" + formatBytes(f.length()) + "]");
    }
  }

  private String freeSpaceText() {
    // brand must already be set, which collectDeviceInfo does before calling this method.
    if (brand.equalsIgnoreCase("samsung")) {
      return freeSpaceSamsung();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return storageSize(context, true);
    } else {
      File file = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(file.getPath());
      // Block size times free blocks gives the free bytes on the external storage volume.
      long freeSpaceBytes = stat.getBlockSizeLong() * stat.getFreeBlocksLong();
      return formatBytes(freeSpaceBytes);
    }
  }

  private void collectDeviceInfo() {
    //Build information
    buildId = Build.ID;

    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    device = Build.DEVICE;
    model = Build.MODEL;
    // Assigned before freeSpaceText and totalSpaceText run, since both read it.
    brand = Build.BRAND;

    freeSpace = freeSpaceText();

    cpuAbi = Build.CPU_ABI;
    cpuAbi2 = Build.CPU_ABI2;
    hardware = Build.HARDWARE;

    osVersion = Build.VERSION.SDK_INT;
    manufacturer = Build.MANUFACTURER;
    serial = Build.SERIAL;
    buildVersion = Build.VERSION.RELEASE + " " + Build.VERSION.INCREMENTAL + " " + Build.VERSION.CODENAME;
    radioVersion = Build.getRadioVersion();

    totalSpace = totalSpaceText();

    //Specific cache files
    listCacheFiles();
  }

  private String freeSpaceSamsung() {
    // If getFreeSpace throws, the exception is logged and the value stays 0, so the result is "0
    // byte".
    long freeSpaceBytes = 0;

    try {
      File file = new File(context.getFilesDir().getAbsoluteFile().toString());
      freeSpaceBytes = file.getFreeSpace();
    } catch (Exception e) {
      AppLog.debug("exception : %s", e.getMessage());
    }

    return formatBytes(freeSpaceBytes);
  }

  private String totalSpaceSamsung() {
    long totalSpaceBytes = 0;

    try {
      // Measures the filesystem that holds the app's files directory.
      File file = new File(context.getFilesDir().getAbsoluteFile().toString());
      totalSpaceBytes = file.getTotalSpace();
    } catch (Exception e) {
      AppLog.debug("exception : %s", e.getMessage());
    }

    return formatBytes(totalSpaceBytes);
  }

  private String totalSpaceText() {
    if (brand.equalsIgnoreCase("samsung")) {
      return totalSpaceSamsung();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return storageSize(context, false);
    } else {
      File file = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(file.getPath());
      // Block size times total block count gives the volume's capacity.
      long totalSpaceBytes = stat.getBlockSizeLong() * stat.getBlockCountLong();
      return formatBytes(totalSpaceBytes);
    }
  }

  /**
   * The result field is overwritten on each volume, so the last volume that succeeds decides the
   * returned size. The method returns null when either service is unavailable or no volume
   * succeeds.
   */
  private static String storageSize(Context context, boolean isFreeStorageRequired) {
    StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    String storageSize = null;
    if (storageManager == null || storageStatsManager == null) {
      return null;
    }
    for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
      String uuidStr = storageVolume.getUuid();
      UUID uuid;
      try {
        // A volume without a UUID is mapped to the default storage UUID. A UUID that cannot be
        // parsed causes that volume to be skipped.
        uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
      } catch (IllegalArgumentException e) {
        continue;
      }
      if (isFreeStorageRequired) {
        try {
          storageSize = Formatter.formatShortFileSize(context, storageStatsManager.getFreeBytes(uuid));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        try {
          storageSize = Formatter.formatShortFileSize(context, storageStatsManager.getTotalBytes(uuid));
        } catch (Exception e) {
        }
      }
    }
    return storageSize;
  }

  @Override
  public String toString() {
    return "DeviceInfo {AC files: " + cacheFiles.size() + "'files: " + cacheFiles + "'id='" + buildId + "', android_id='"
      + androidId + "', device='" + device + "', model='" + model + "', brand='" + brand + "', freespace='" + freeSpace + "', cpu_abi='" + cpuAbi + "', cpu_abi2='" + cpuAbi2 + "', hardware='" + hardware + "', os=" + osVersion + ", manufacturer='" + manufacturer + "', serial='" + serial + "', buildVersion='" + buildVersion + "', radio='" + radioVersion + '\'' + '}';
  }
}

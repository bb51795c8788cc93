/*
 * Describes one album file named uid_yyyy-MM-dd_HH_mm_ss.ext, and parses its date, time and
 * timestamp from that name. create validates a path before building an instance. The (uid, date,
 * time) constructor instead builds an .mp4 path that may not exist yet. isExist and hasCache check
 * the disk and change state: isExist may switch path to an .mkv, .mov or .avi sibling. hasCache
 * records the size of a .cache file, which getScale turns into a 0 to 1 fraction of maxSize.
 */
package com.renvovio.api.vo;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaVo implements Serializable{
  public static final  String H264 = ".h264";
  public static final  String AAC = ".aac";
  public static final  String MP4 = ".mp4";
  public static final  String PNG = ".png";
  public static final  String MKV = ".mkv";
  public static final  String MOV = ".mov";
  public static final  String AVI = ".avi";
  public static final  String CACHE = ".cache";
  private String TAG = "MediaVo>>";
  private String path = "";
  private String cache = "";
  private long timestamp;
  private long size = 0;
  /**
   * Integer.MAX_VALUE bytes, about 2 GB, is the divisor in getScale until setMaxSize changes it.
   */
  private long maxSize = Integer.MAX_VALUE; //默认最大为2GB
  private String uid = "";
  private String date = "";
  private String time = "";


  /**
   * Colons and spaces become underscores. For example, user "u", date D, time "12:30:05" and
   * ".mp4" give "u_D_12_30_05.mp4".
   */
  public static String nameFormat(String userId, String date, String time, String format) {
    return new String(userId + "_" + date + "_" + time + format)
        .replaceAll(":", "_")
        .replaceAll(" ", "_");
  }

  /**
   * Returns null unless the path names an existing regular file with a matching name: 20 letters
   * or digits, an underscore, the date, the underscored time and a 3 to 5 character extension that
   * isMediaFile accepts.
   */
  public static MediaVo create(String path) {
    MediaVo vo = null;
    if (!TextUtils.isEmpty(path)) {
      File file = new File(path);
      if (file.exists() && file.isFile()) {
        boolean matches = file.getName().matches("^[" + "A-Za-z0-9]{20}" + "_[0-9]{4}-[0-9]{2}-[0-9]{2}" +
            "_[0-9]{2}_[0-9]{2}_[0-9]{2}" + ".[A-Za-z0-9]{3,5}$");
        boolean mediaFile = isMediaFile(file);

        if (matches && mediaFile) {
          vo = new MediaVo(path);
        }
      }
    }
    return vo;
  }

  /**
   * .mp4 and .png match in either case, but .mkv, .mov and .avi only in lower case. Raw .h264,
   * .aac and .cache files are rejected.
   */
  private static boolean isMediaFile(File file) {
    boolean result = false;
    if (file != null) {
      String name = file.getName();
      if (name.endsWith(".mp4") || name.endsWith(".MP4") ||
          name.endsWith(PNG) || name.endsWith(".PNG") ||
          name.endsWith(MKV) ||
          name.endsWith(MOV) ||
          name.endsWith(AVI)) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Ends with a separator so a file name can be appended directly.
   */
  public static String folder() {
    return Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + "IVIEWSSAMPLE"
        + File.separator + "Album"
        + File.separator;
  }


  private static String parseDate(String path) {
    Pattern pattern = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
    Matcher matcher = pattern.matcher(path);
    if (matcher.find()) {
      return matcher.group();
    } else {
      return "";
    }
  }

  private static String parseTime(String path) {
    // The trailing dot ties the match to the time just before the extension, so "12_30_05."
    // becomes "12:30:05".
    Pattern pattern = Pattern.compile("[0-9]{2}_[0-9]{2}_[0-9]{2}\\.");
    Matcher matcher = pattern.matcher(path);
    if (matcher.find()) {
      return matcher.group().replaceAll("\\.", "").replaceAll("_", ":");
    } else {
      return "";
    }
  }

  /**
   * Parses in the default time zone into milliseconds since the epoch. Returns 0 when the name
   * holds no such stamp or parsing fails.
   */
  private long parseTimestamp(String path){
    long ret = 0;
    Pattern pattern = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}" +
           "_[0-9]{2}_[0-9]{2}_[0-9]{2}");
    Matcher matcher = pattern.matcher(path);
    if (matcher.find()) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        Date date = null;
        try {
            date = formatter.parse(matcher.group());
          ret = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    return ret;
  }

  /**
   * Checks only while the media file is missing. It swaps the video extension for .cache, and if
   * that file exists, its length becomes size. For other extensions, cache keeps its earlier
   * value. The isExist call may already have changed path.
   */
  public boolean hasCache(){
    if (!isExist() && path != null) {
      if(path.endsWith(MP4)){
        cache = path.replaceAll(Pattern.quote(MP4) + "$",CACHE);
      }else if(path.endsWith(MKV)){
        cache = path.replaceAll(Pattern.quote(MKV) + "$",CACHE);
      }else if(path.endsWith(MOV)){
        cache = path.replaceAll(Pattern.quote(MOV) + "$",CACHE);
      }else if(path.endsWith(AVI)){
        cache = path.replaceAll(Pattern.quote(AVI) + "$",CACHE);
      }
      File c = new File(cache);
      if(c.exists() && c.isFile()){
        size = c.length();
        return true;
      }
    }
    return false;
  }

  public String getCache() {
    return cache;
  }

  /**
   * Returns 1 once the final file exists. Otherwise it returns size over maxSize, capped at 1; for
   * example, 536870912 over 2147483647 is about 0.25. A maxSize of 0 gives 0 instead of dividing.
   */
  public float getScale() {
    float scale = 0;
    if (!isExist()) {
      if (maxSize == 0) {
        scale = 0;
      } else {
        scale = size * 1.0f / maxSize;
        if (scale > 1) {
          scale = 1;
        }
      }
    } else {
      scale = 1;
    }
    return scale;
  }

  /**
   * If path itself is not a file, tries the .mkv, .mov and .avi variants in that order. On the
   * first hit it rewrites path, so later getPath, isVideo and hasCache calls see the new
   * extension. replace changes every ".mp4" in the path, not only the extension.
   */
  public boolean isExist() {
    File file = new File(path);
    if(file.exists() && file.isFile()){
      return true;
    }else{
      File mkvFile = new File(path.replace(MP4,MKV));
      if(mkvFile.exists() && mkvFile.isFile()){
        path =  path.replace(MP4,MKV);
        return true;
      }else{
        File movFile = new File(path.replace(MP4,MOV));
        if(movFile.exists() && movFile.isFile()){
          path =  path.replace(MP4,MOV);
          return true;
        }else{
          File aviFile = new File(path.replace(MP4,AVI));
          if(aviFile.exists() && aviFile.isFile()){
            path =  path.replace(MP4,AVI);
            return true;
          }
        }
      }
    }
    return false;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getMaxSize() {
    return maxSize;
  }

  public String getPath() {
    return path;
  }

  public void setMaxSize(long maxSize) {
    this.maxSize = maxSize;
  }

  /**
   * uid stays empty here, because it is not parsed from the name.
   */
  public MediaVo(String path) {
    this.path = path;
    this.date = parseDate(path);
    this.time = parseTime(path);
    this.timestamp = parseTimestamp(path);
    hasCache();
  }

  /**
   * time goes into the path as given, so it must be in the underscored form that file names use;
   * timestamp stays 0.
   */
  public MediaVo(String uid, String date, String time) {
    this.uid = uid;
    this.date = date;
    this.time = time;
    path = MediaVo.folder() + uid + "_" + date + "_" + time + ".mp4";
    hasCache();
  }

  public String getDate() {
    return date;
  }


  public String getTime() {
    return time;
  }

  public String getUid() {
    return uid;
  }

  /**
   * Stamps the name with the current local time, giving uid_yyyy-MM-dd_HH_mm_ss followed by
   * format.
   */
  public static String formatFileName(String uid, String format) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
    String strDate = sdf.format(new Date());
    return new String(uid + "_" + strDate + format);
  }

  /**
   * Checks lower-case extensions only, so a name ending in .MP4 counts as neither video nor image.
   */
  public boolean isVideo(){
    return path.endsWith(MP4)
            || path.endsWith(MKV)
            || path.endsWith(MOV)
            || path.endsWith(AVI);
  }
  
  public boolean isImage(){
    return path.endsWith(PNG);
  }

  public long getTimestamp() {
    return timestamp;
  }
}

package com.rendara.utils;

import android.content.Context;

import java.io.File;

/**
 * One log file under Utils.getRootPath. VAL.WRITE_MODE (0) writes, VAL.READ_MODE (1) reads; each
 * writeLog replaces the file, so it holds the latest failed exchange.
 */
public class FileLog {
  private File file;
  private int mode;

  /**
   * The mode is fixed for the life of the log; one instance never both reads and writes.
   */
  public FileLog(Context ctx, String name, int mode) {
    file = new File(Utils.getRootPath(ctx), name);
    this.mode = mode;
  }

  public void writeLog(String text) {
    if (mode == VAL.WRITE_MODE) {
      // The file is replaced whole, never appended.
      Utils.saveFileContentForPath(file.getPath(), text);
    }
  }

  /**
   * The whole file; "" when it is missing or the log was opened for writing.
   */
  public String readLog() {
    return mode == VAL.READ_MODE ? Utils.getFileContentForPath(file.getPath()) : "";
  }

  public void release() {
    file = null;
  }
}

package com.rendara.utils;

import android.content.Context;

import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;

import java.io.File;

/**
 * Request signing, the channel-list key, and the saved user info of device types
 * 17177172/17177173, kept as plain lines (ID, PSWD, MAC, SN, TK) in the config file under
 * Utils.getRootPath.
 */
public class CYUtil {

  /**
   * {sign, time}: time in seconds, sign the MD5 hex of method + time + app key.
   */
  public static String[] genS(String method) {
    // Time is in whole seconds; 12345678 ms becomes "12345". The same string is signed and
    // returned, so both must be sent together.
    String time = String.valueOf(System.currentTimeMillis() / 1000);
    return new String[]{Utils.md5(method + time + Dev.Ins().getAppKey()), time};
  }

  /**
   * The X-Api-key: MD5 hex of user id + token + the time in seconds.
   */
  public static void genXak(UsrInfo usrInfo) {
    // Uses the current second, so each call may yield a different key.
    usrInfo.setXak(Utils.md5(usrInfo.getUsrID() + usrInfo.getUsrTOKEN() + System.currentTimeMillis() / 1000));
  }

  public static void in(Context ctx) {
    UsrInfo usrInfo = UsrInfo.Ins();
    // A missing file reads as "", which leaves every slot empty.
    String[] lines = Utils.getFileContentForPath(confFile(ctx).getPath()).split("\n");
    // Missing lines stay "". A 3-line file leaves SN and TK empty.
    String[] slots = {"", "", "", "", ""};
    for (int i = 0; i < slots.length && i < lines.length; i++) {
      slots[i] = lines[i];
    }
    usrInfo.setUsrID(slots[0]);
    usrInfo.setUsrPS(slots[1]);
    usrInfo.setUsrMAC(slots[2]);
    usrInfo.setUsrSN(slots[3]);
    usrInfo.setUsrTOKEN(slots[4]);
  }

  public static boolean out(Context ctx) {
    UsrInfo u = UsrInfo.Ins();
    // The order must match the slots in `in`. The trailing newline adds no slot, because split
    // drops trailing empty strings.
    String text = String.format("%s\n%s\n%s\n%s\n%s\n", u.getUsrID(), u.getUsrPS(), u.getUsrMAC(), u.getUsrSN(), u.getUsrTOKEN());
    return Utils.saveFileContentForPath(confFile(ctx).getPath(), text);
  }

  /**
   * The SN slot takes the MAC slot.
   */
  public static void nsG() {
    UsrInfo.Ins().setUsrSN(UsrInfo.Ins().getUsrMAC());
  }

  /**
   * Deletes the config file and the markers UsrInfo.writeUserInfo made for it.
   */
  public static void clear(Context ctx) {
    File cfg = confFile(ctx);
    String root = Utils.getRootPath(ctx);
    // The marker is "." plus the MD5 hex of the config path.
    File marker = new File(root, "." + Utils.enF(cfg.getAbsolutePath()));
    // The lastModified-based names are read before their files are deleted. A deleted file reports
    // 0.
    new File(root, "." + marker.lastModified()).delete();
    new File(root, "." + cfg.lastModified()).delete();
    marker.delete();
    cfg.delete();
  }

  private static File confFile(Context ctx) {
    // The name comes from UsrInfo, so it must be set before any read, write or clear.
    return new File(Utils.getRootPath(ctx), UsrInfo.Ins().getConfName());
  }
}

/*
 * Callback interface for reporting outcomes: a success flag with text, a file with a message, a
 * flag, a completion signal, a URL list, or a code with a number.
 */
package com.rendara.interfaces;

import java.io.File;
import java.util.List;

/**
 * 登录、充值、更新Listener
 */
public interface OnActListener {

  void onAct(boolean success, String errInfo);

  void onPay(boolean success, String msg);

  void onUpdate(File f, String m);

  void onInitProxyOver(boolean need);

  void onGetDataOver();

  void onImg(List<String> urls);

  void onInfo(String code,long spd);
}

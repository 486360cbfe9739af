/*
 * Implements every OnActListener callback with an empty body. A subclass can override only the
 * callbacks it needs, and the rest do nothing.
 */
package com.rendara.listeners;

import com.rendara.interfaces.OnActListener;

import java.io.File;
import java.util.List;

public class OnSimpleActListener implements OnActListener {
  public OnSimpleActListener() {
  }

  @Override
  public void onAct(boolean success, String errInfo) {

  }

  @Override
  public void onPay(boolean success, String msg) {

  }

  @Override
  public void onUpdate(File f, String m) {

  }

  @Override
  public void onInitProxyOver(boolean need) {

  }

  @Override
  public void onGetDataOver() {

  }

  @Override
  public void onImg(List<String> urls) {

  }

  @Override
  public void onInfo(String code, long spd) {

  }
}

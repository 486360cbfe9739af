package com.rendara.interfaces;

/**
 * Written for the activation library from its callers: the download speed text, e.g. "120KB/S".
 */
public interface OnSpeedListener {
  void onSpeed(String speed);
}

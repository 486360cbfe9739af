package com.rendara.interfaces;

/**
 * The download speed text, e.g. "120KB/S".
 */
public interface OnSpeedListener {
  /**
   * MainActivity posts each call to the UI thread before setting the text.
   */
  void onSpeed(String speed);
}

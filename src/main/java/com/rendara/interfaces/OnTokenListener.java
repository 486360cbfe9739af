package com.rendara.interfaces;

import androidx.collection.ArrayMap;

public interface OnTokenListener {
  /**
   * Called with the token result as an ArrayMap keyed by String.
   */
  void onToken(ArrayMap<String, String> ret);
}

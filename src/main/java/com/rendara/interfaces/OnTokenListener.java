package com.rendara.interfaces;

import h.a_2;

public interface OnTokenListener {
  /**
   * Called with the token result as an a_2 keyed by String.
   */
  void onToken(a_2<String, String> ret);
}

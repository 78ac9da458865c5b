package com.brirotec.ide.common;

import com.brirotec.common.Logger;

public class GM {
  /**
   * Reports an exception that the library caught and went on after.
   */
  public static void showException(Throwable t) {
    // Only toString is logged, so no stack trace is printed and nothing is rethrown.
    Logger.warn(t.toString());
  }
}

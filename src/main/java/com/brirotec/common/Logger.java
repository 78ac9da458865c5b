/*
 * Writes one line, prefixed with WARN:, to standard error.
 */
package com.brirotec.common;

public class Logger {
  public static void warn(String msg) {
    System.err.println("WARN: " + msg);
  }
}

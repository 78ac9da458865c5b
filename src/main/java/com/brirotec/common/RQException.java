/*
 * An unchecked exception with a message. The tests expect it from .xls export past 255 columns.
 */
package com.brirotec.common;

public class RQException extends RuntimeException {
  public RQException(String msg) {
    super(msg);
  }
}

package com.brirotec.ide.common;

/**
 * Global values of the host application; null when the library runs on its own.
 */
public class GV {
  /**
   * Static and mutable; read it only after checking for null.
   */
  public static AppFrame appFrame;

  public interface AppFrame {
    public String getProductName();
  }
}

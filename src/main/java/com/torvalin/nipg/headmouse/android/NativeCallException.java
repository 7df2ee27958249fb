/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.torvalin.nipg.headmouse.android;

public class NativeCallException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public NativeCallException(String message) {
    super(message);
  }
}

package com.zallador.is.lang;

import com.zallador.is.log.Message;
import com.wm.util.LocalizedException;

/**
 * base class for exceptions in function services
 */
public class ISException extends LocalizedException {
  /**
   * {@link Exception#getCause()} that thrown from function code often wraps other exceptions, how much is a matter of choice, but if
   * the caught exception thrown on to the adapter it can be wrapped too and so on. For all these wrapping the toplevel exception message
   * often aren't meaningfull enough and we have to run to the deepest nested Exception.
   *
   * @param t Thowable to unroll
   * @return Either the parameter directly or the deepest cause in the stack.
   */
  public static Throwable unrollException(Throwable t) {
    // A null argument throws NullPointerException here.
    Throwable rc = t;
    // Throwable.getCause returns null when an exception is its own cause, so that case ends the
    // loop.
    while (rc.getCause() != null) {
      rc = rc.getCause();
    }
    return rc;
  }

  // The bundle key is the minor of the message.
  private static String toBundleKey(Message msg) {
    // Key is the minor only, e.g. minor 56 gives "56". This matches the keys ExceptionBundle
    // builds, which leave out the major.
    return String.valueOf(msg.getMinor());
  }

  //*****************************************************************
  // Constructors
  //*****************************************************************

  /**
   * Make the exception get the right message by unrolling the original cause
   * @param cause the wrapped cause
   */
  public ISException(Throwable cause) {
    // The deepest cause is passed to super, so the message shown is that cause's message and not
    // any wrapper's.
    super(unrollException(cause));
  }

    /**
     * Create an exception.
     *
     * @param bundle Resource bundle which has this messages.
     * @param msg The exceptional message.
     * @param params Message Parameters
     */
    public ISException(Class bundle, Message msg, Object... params) {
      // The bundle class name is the bundle base name, and its class loader is the one used to
      // look the bundle up.
      super(bundle.getName(), toBundleKey(msg), params, bundle.getClassLoader());
    }

  /**
   * Creates an exception without message parameters.
   *
   * @param bundle Resource bundle which has this messages.
   * @param msg The exceptional message.
   */
  public ISException(Class bundle, Message msg) {
    super(bundle.getName(), toBundleKey(msg), bundle.getClassLoader());
  }
}

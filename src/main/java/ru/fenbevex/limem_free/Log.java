/*
 * Logging facade with v, d, i, w and e overloads taking a message, an optional tag and an optional
 * throwable. Every overload's body is empty, so calls from the app have no effect and any tag or
 * throwable passed is ignored. A private helper builds a caller location string from the current
 * stack trace.
 */
package ru.fenbevex.limem_free;

import android.text.TextUtils;

/**
 * Logger utility class
 * 
 */
public final class Log {

  private static final boolean LOGING = false;
  private static final String TAG = "LiMem:";

  public static void v(String msg) {
  }

  public static void d(String msg) {
  }

  public static void i(String msg) {
  }

  public static void w(String msg) {
  }

  public static void e(String msg) {
  }
  
  public static void v(String msg, Throwable tr) {
  }

  public static void d(String msg, Throwable tr) {
  }

  public static void i(String msg, Throwable tr) {
  }

  public static void w(String msg, Throwable tr) {
  }

  public static void e(String msg, Throwable tr) {
	}

  public static void v(String TAG, String msg) {
  }

  public static void d(String TAG, String msg) {
  }

  public static void i(String TAG, String msg) {
  }

  public static void w(String TAG, String msg) {
  }

  public static void e(String TAG, String msg) {
  }


  public static void v(String TAG, String msg, Throwable tr) {
  }

  public static void d(String TAG, String msg, Throwable tr) {
  }

  public static void i(String TAG, String msg, Throwable tr) {
  }

  public static void w(String TAG, String msg, Throwable tr) {
  }

  public static void e(String TAG, String msg, Throwable tr) {
  }
  
  /**
   * Skips frames until the first one from Log, then returns the next frame outside Log as
   * "[Class:method:line] ". Frames whose class cannot be loaded are passed over, and "" comes back
   * if none qualifies.
   */
  private static String getLocation() {
    final String className = Log.class.getName();
    final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
    boolean found = false;

    for (int i = 0; i < traces.length; i++) {
      StackTraceElement trace = traces[i];

      try {
        if (found) {
          if (!trace.getClassName().startsWith(className)) {
            Class<?> clazz = Class.forName(trace.getClassName());
            return "[" + getClassName(clazz) + ":" + trace.getMethodName()
                + ":" + trace.getLineNumber() + "] ";
          }
        } else if (trace.getClassName().startsWith(className)) {
          found = true;
          continue;
        }
      } catch (ClassNotFoundException e) {
      }
    }

    return "";
  }

  /**
   * Anonymous classes have an empty simple name, so the nearest enclosing named class is used
   * instead; null gives "".
   */
  private static String getClassName(Class<?> clazz) {
    if (clazz != null) {
      if (!TextUtils.isEmpty(clazz.getSimpleName())) {
        return clazz.getSimpleName();
      }
      return getClassName(clazz.getEnclosingClass());
    }

    return "";
  }

}

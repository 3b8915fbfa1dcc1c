/*
 * Logs network diagnostics at info level under the fixed tag "logger_network". toString finds the
 * calling method by scanning the current thread's stack for the first frame whose text starts with
 * the caller's class name. It then joins the class simple name, the method name, each non-null
 * message and the current thread.
 */
package com.lornevo.util;

import android.util.Log;

/**
 * @Desc: 用于辅助排查的工具类
 *
 */
public class LoggerEx {


    public static void network(Object caller, Object... msg) {
        Log.i("logger_network", toString(caller, msg));
    }

    private static String toString(Object caller, Object... msg) {
        StringBuilder sb = new StringBuilder();
        // An explicit null varargs array skips everything and logs an empty string.
        if (msg != null) {
            String methodName = "unknown";
            Thread thread = Thread.currentThread();
            StackTraceElement[] elements = thread.getStackTrace();
            if (elements != null) {
                for (StackTraceElement element : elements) {
                    // The frame's text begins with the fully qualified class name, so the first
                    // match from the top is the caller's method. "unknown" stays when no frame
                    // matches.
                    String className = caller.getClass().getName();
                    if (element.toString().startsWith(className)) {
                        methodName = element.getMethodName();
                        break;
                    }
                }
            }
            sb.append(caller.getClass().getSimpleName()).append("#").
                    append(methodName).append(" ");
            for (Object msg1 : msg) {
                if (msg1 != null) {
                    sb.append(msg1.toString()).append(" ");
                }
            }
            // Example result: "Foo#bar a b on Thread[main,5,main]". Null messages are skipped
            // rather than printed.
            sb.append("on ").append(thread);
        }
        return sb.toString();
    }
}

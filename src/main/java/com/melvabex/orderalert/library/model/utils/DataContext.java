/*
 * Process-wide mutable flag, starting false, shared through one static field.
 */
package com.melvabex.orderalert.library.model.utils;

public class DataContext {
    public static boolean languageChanged = false;
}

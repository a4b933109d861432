/*
 * Declares an empty abstract Fragment subclass that adds no members or behavior.
 */
package com.melvabex.orderalert.library.fragments;

import android.support.v4.app.Fragment;

public abstract class AOrdersFragment extends Fragment {
}

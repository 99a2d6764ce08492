/*
 * Declares an empty version-dialog method that takes a context and does nothing.
 */
package com.jh.common.about.view;

import android.content.Context;

public class Versions {

    public void shwoVersionDialg(Context context) {
    }
}

/*
 * Theme red-point observer that only keeps a reference to the LibraryFragment it serves.
 */
package com.minovex.business.library;

import com.minovex.business.library.theme.ThemeRedPointLogic;

class LibraryRedPointObserver extends ThemeRedPointLogic.RedPointObserver {
    final LibraryFragment fragment;

    LibraryRedPointObserver(LibraryFragment fragment) {
        this.fragment = fragment;
    }
}

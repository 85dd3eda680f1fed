/*
 * Declares an empty outer theme-list type whose inner ThemeListEntity is the argument type of
 * ThemeManager.applyTheme.
 */
package com.minovex.business.library.theme.entity;

public class ThemeListData {

    public class ThemeListEntity {
    }
}

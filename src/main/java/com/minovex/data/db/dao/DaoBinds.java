/*
 * Holds the null-aware string binding shared by the DAO classes in this package, both for single
 * values and for arrays that fill consecutive placeholders.
 */
package com.minovex.data.db.dao;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Binding of nullable strings, as every generated DAO does it: null is bound as SQL NULL.
 */
final class DaoBinds {
    private DaoBinds() {
    }

    static void bindString(SupportSQLiteProgram program, int index, String value) {
        if (value == null) {
            program.bindNull(index);
        } else {
            program.bindString(index, value);
        }
    }

    /**
     * Binds values from index on, one placeholder each.
     */
    static void bindStrings(SupportSQLiteProgram program, int index, String[] values) {
        for (String value : values) {
            // Post-increment moves one placeholder per value: three values starting at index 1
            // fill placeholders 1, 2 and 3.
            bindString(program, index++, value);
        }
    }
}

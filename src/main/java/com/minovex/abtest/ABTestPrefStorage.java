/*
 * Reads and writes the user group id and reads the user tag in the private "ab_test_pref"
 * SharedPreferences; unset keys return -1, and writes use apply.
 */
package com.minovex.abtest;

import android.content.Context;
import android.util.Log;

public class ABTestPrefStorage {

    public int getUserGroupId(Context context) {
        return context.getSharedPreferences("ab_test_pref", 0).getInt("user_group_id", -1);
    }

    public void setUserGroupId(Context context, int id) {
        Log.w("ABTestPrefStorage", "setUserTag " + id);
        context.getSharedPreferences("ab_test_pref", 0).edit().putInt("user_group_id", id).apply();
    }

    public int getUserTag(Context context) {
        return context.getSharedPreferences("ab_test_pref", 0).getInt("user_tag", -1);
    }

}

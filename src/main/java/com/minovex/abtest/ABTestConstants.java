/*
 * Holds static shared state: a mutable launch counter and two constant update fields.
 */
package com.minovex.abtest;

import com.minovex.abtest.model.ShowUpdateBean;

import java.util.List;

public class ABTestConstants {

    public static int launchCount = 0;

    public static final List updateList = null;
    public static final ShowUpdateBean[] showUpdateBeans = null;

}

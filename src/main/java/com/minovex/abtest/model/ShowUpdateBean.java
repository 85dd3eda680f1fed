package com.minovex.abtest.model;

/**
 * An update prompt the A/B config can switch on.
 */
public class ShowUpdateBean {
}

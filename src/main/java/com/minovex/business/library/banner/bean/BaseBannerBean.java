package com.minovex.business.library.banner.bean;

/**
 * One page of the library banner: a local banner built by the app, or a dynamic one from the
 * server.
 */
public abstract class BaseBannerBean {
}

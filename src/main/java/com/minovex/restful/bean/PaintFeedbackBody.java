package com.minovex.restful.bean;

/**
 * Body of POST /paint/v1/misc/paintFeedback: a report about one picture.
 */
public class PaintFeedbackBody {
}

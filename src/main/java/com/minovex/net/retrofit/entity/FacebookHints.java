/*
 * Field names match the snake_case JSON keys; each HintProbabilityBean pairs a hint count with its
 * probability weight.
 */
package com.minovex.net.retrofit.entity;

import java.util.List;

/**
 * State of a shared hint link: how many users took hints from it, how many are left, and the
 * weighted choices of how many hints one user gets.
 */
public class FacebookHints {
    public int user_count;
    public int remaining_count;
    public List<HintProbabilityBean> hint_probability;

    public static class HintProbabilityBean {
        public double probability;
        public int hint;
    }
}

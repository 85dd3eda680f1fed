/*
 * Data only: the set of region numbers whose highlight is taken off.
 */
package com.minovex.color.fill.data.model.action;

import java.util.Set;

/**
 * Take the highlight off the given regions: those not filled get their original pixels back.
 */
public class StopAnimationAction extends Action {
    public Set<Integer> blocks;
}

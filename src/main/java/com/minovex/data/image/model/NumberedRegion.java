/*
 * The fields are public and mutable. The LinkedHashSet keeps numbers in insertion order and drops
 * duplicates, e.g. adding 4, 1, 4 leaves [4, 1]. The two-argument constructor stores the given set
 * itself.
 */
package com.minovex.data.image.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One colour of a picture's palette: its colour ("#RRGGBB") and the numbers of the regions in the
 * region map that take it.
 */
public class NumberedRegion {

    public String color;
    public Set<Integer> numbers = new LinkedHashSet<>();

    public NumberedRegion() {
    }

    public NumberedRegion(String color, Set<Integer> numbers) {
        this.color = color;
        this.numbers = numbers;
    }
}

/*
 * A value type of three non-negative integers, built by parse from dotted text. Versions are
 * ordered by major, then minor, then patch as numbers, so 2.9.0 sorts before 2.10.0, which plain
 * string order would not do. equals and hashCode follow compareTo, and toString always writes all
 * three parts.
 */
package com.ober.updater;

/**
 * An app version major.minor.patch, ordered part by part: 2.9.0 < 2.10.0 < 2.11.2.
 */
public class Version implements Comparable<Version> {

    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Reads "2.11.2"; missing parts count as 0 ("2.11" is 2.11.0) and parts after the third are
     * ignored. Returns null for null, empty or non-numeric text.
     */
    public static Version parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String[] parts = text.trim().split("\\.");
        int[] numbers = new int[3];
        try {
            for (int i = 0; i < 3 && i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i].trim());
                // Integer.parseInt accepts a leading minus, so "-1" would parse; this check turns
                // such a part into a null result.
                if (numbers[i] < 0) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    @Override
    public int compareTo(Version other) {
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        return Integer.compare(patch, other.patch);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the parts as major·1,000,000 + minor·1,000 + patch, so 2.11.2 gives 2011002;
        // equal versions always get equal codes.
        return (major * 1000 + minor) * 1000 + patch;
    }

    @Override
    public String toString() {
        // Always writes three parts, so parse("2.11").toString() gives "2.11.0"; this is the form
        // AppUpdater stores.
        return major + "." + minor + "." + patch;
    }
}

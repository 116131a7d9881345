package com.zallador.installer.fixes;

/**
 * A requirement of a fix on another fix or on a product, with its version range as written in the
 * fix metadata: "[min,max]", "(min,max)", mixed brackets, or a single version meaning "min or later".
 * Both bounds are compared inclusively.
 */
public class Requirement {

    private static final Version UNBOUNDED = new Version("999999999.999999999.999999999.999999999-999999999");

    private final String name;
    private final Version minVersionRange;
    private final Version maxVersionRange;

    public Requirement(String name, String range) {
        this.name = name;
        String bounds = range == null ? "" : range.trim().replaceAll("^[\\[(]|[\\])]$", "");
        int comma = bounds.indexOf(',');
        if (comma < 0) {
            minVersionRange = new Version(bounds);
            maxVersionRange = UNBOUNDED;
        } else {
            minVersionRange = new Version(bounds.substring(0, comma));
            String max = bounds.substring(comma + 1).trim();
            maxVersionRange = max.isEmpty() ? UNBOUNDED : new Version(max);
        }
    }

    public String getName() {
        return name;
    }

    public Version getMinVersionRange() {
        return minVersionRange;
    }

    public Version getMaxVersionRange() {
        return maxVersionRange;
    }

    public String getNameWithMinAndMaxVersion() {
        return name + " [" + minVersionRange.getStringVersion() + ","
                + (maxVersionRange == UNBOUNDED ? "" : maxVersionRange.getStringVersion()) + "]";
    }
}

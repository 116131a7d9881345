/*
 * A generic, mutable two-value holder with value-based equality, hashing and ordering; IDataExt
 * uses create to turn each IData key-value association into one. Both slots may be null: equals
 * and hashCode handle null through the equal helper and a null-to-zero hash, and compareTo orders
 * by first, then second, placing nulls after non-null values.
 */
package com.talrero.util;

public class Pair<FirstType, SecondType> implements Comparable<Pair<FirstType, SecondType>>
{
    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    private FirstType _first;
    private SecondType _second;

    public Pair(FirstType first, SecondType second) {
        _first = first;
        _second = second;
    }

    public FirstType getFirst() { return _first; }
    public SecondType getSecond() { return _second; }

    /**
     * Changing a slot changes hashCode, so a pair already stored as a hash key will no longer be
     * found under its new hash.
     */
    public void setFirst(FirstType first) { _first = first; }
    public void setSecond(SecondType second) { _second = second; }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Pair) {
            Pair<?,?> other = (Pair<?,?>) obj;
            return equal(getFirst(), other.getFirst())
                    && equal(getSecond(), other.getSecond());
        } else
            return false;
    }

    public static final boolean equal(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        } else {
            return o1.equals(o2);
        }
    }

    @Override
    public int hashCode() {
        int h0 = (getFirst() == null)
                ? 0
                : getFirst().hashCode();
        int h1 = (getSecond() == null)
                ? 0
                : getSecond().hashCode();
        // Example: a first hash of 1 and a second hash of 2 give 1 + 57 * 2 = 115; the int
        // arithmetic wraps silently on overflow.
        return h0 + 57 * h1;
    }

    @Override
    public String toString() {
        return getFirst() + ", " + getSecond();
    }

    @Override
    public int compareTo(Pair<FirstType, SecondType> other) {
        Integer cmp = compareForNull(getFirst(), other.getFirst());
        // A null cmp means both firsts are non-null, and 0 means both are null; a nonzero cmp
        // skips this block and is returned directly.
        if (cmp == null || cmp == 0) {
            // If the first objects weren't null - i.e. the c (cmp) value is null -
            // try to compare them.
            if (cmp == null && getFirst() instanceof Comparable) {
                // A non-null first that is not Comparable is skipped, so the pairs are ordered by
                // their seconds alone.
                @SuppressWarnings("unchecked")
                Comparable<FirstType> first = (Comparable<FirstType>)getFirst();
                cmp = first.compareTo(other.getFirst());
                if (cmp != 0) {
                    return cmp;
                }
            }

            // Try to compare second objects
            cmp = compareForNull(getSecond(), other.getSecond());
            if (cmp == null && getSecond() instanceof Comparable) {
                @SuppressWarnings("unchecked")
                Comparable<SecondType> second = (Comparable<SecondType>)getSecond();
                cmp = second.compareTo(other.getSecond());
            }
        }

        // Null here means both seconds are non-null but not Comparable, so the pairs rank equal.
        return (cmp == null) ? 0 : cmp;
    }

    /** Classic compareTo against null, for our variables.
     *
     * @param a
     * @param b
     * @return null if neither is null, 0 if both are null, 1 if only a is null, -1 if only b is null.
     */
    protected static Integer compareForNull(Object a, Object b) {
        Integer cmp = null;
        // Example: compareForNull(null, "x") gives 1, so a pair with a null slot sorts after one
        // holding "x".
        if (a == null && b == null) {
            cmp = 0;
        } else if (a == null) {
            cmp = 1;
        } else if (b == null) {
            cmp = -1;
        }
        return cmp;
    }
}

/*
 * Sorts in place by partitioning around the middle element on column 0; a null array comes back
 * unchanged.
 */
package com.wm.util.sort;

/**
 * Sorts arrays of Sortable objects in place, ascending on column 0.
 */
public class QuickSort {

	public static Sortable[] sort(Sortable[] a) {
		if (a != null) {
			sort(a, 0, a.length - 1);
		}
		return a;
	}

	private static void sort(Sortable[] a, int lo, int hi) {
		while (lo < hi) {
			Sortable p = a[(lo + hi) >>> 1];
			int i = lo, j = hi;
			while (i <= j) {
				while (a[i].compare(p, false, 0) < 0) {
					i++;
				}
				while (a[j].compare(p, false, 0) > 0) {
					j--;
				}
				if (i <= j) {
					Sortable t = a[i];
					a[i++] = a[j];
					a[j--] = t;
				}
			}
			// Recursing on the left part and looping on the right keeps the recursion from growing
			// with the right side.
			sort(a, lo, j);
			lo = i;
		}
	}
}

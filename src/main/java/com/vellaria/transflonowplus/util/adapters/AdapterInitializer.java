/*
 * Builds the delegate table for a delegating adapter from the DelegateAdapters annotation on the
 * adapter class. Each listed class is created through its no-argument constructor and stored under
 * the item type from its DelegateAdapterType annotation, and the view type count is returned.
 */
package com.vellaria.transflonowplus.util.adapters;

import android.util.SparseArray;

/**
 * Responsible for building adapters based on the supplied annotations
 */

public class AdapterInitializer {
    /**
     * Initializes the adapters
     * @param delegatableAdapterClass class carrying the {@link DelegateAdapters} annotation
     * @param delegateAdapters        receives the created delegates keyed by item type
     * @return the view type count (highest item type plus one)
     */
    public static int initAdapters(final Class delegatableAdapterClass, final SparseArray delegateAdapters) {
        // Stays 0 when the class has no DelegateAdapters annotation or lists no delegates.
        int viewTypeCount = 0;

        final DelegateAdapters delegateAdapterAnnotation = (DelegateAdapters) delegatableAdapterClass.getAnnotation(DelegateAdapters.class);
        if (delegateAdapterAnnotation != null) {
            final Class<? extends DelegateAdapter>[] adapterClasses = delegateAdapterAnnotation.delegateAdapters();
            for (final Class<?> adapterClass : adapterClasses) {
                final DelegateAdapterType annotation = adapterClass.getAnnotation(DelegateAdapterType.class);
                if (annotation == null) {
                    throw new IllegalArgumentException("The class " + adapterClass.getName() + " should have the DelegateAdapterType annotation");
                } else {
                    final int itemType = annotation.itemType();
                    // A type already in the map, including one put there before this call, is
                    // rejected so one delegate cannot replace another.
                    if (delegateAdapters.get(itemType) != null) {
                        throw new IllegalArgumentException("Check " + adapterClass.getName() + ", there are another delegate with the same type");
                    } else {
                        // The count is the highest type plus one, not the number of delegates:
                        // types 0 and 3 give 4.
                        if (itemType >= viewTypeCount) {
                            viewTypeCount = itemType + 1;
                        }

                        try {
                            // Any failure here, including a failed cast, becomes a
                            // RuntimeException that keeps only the message.
                            final DelegateAdapter delegateAdapter = (DelegateAdapter) adapterClass.newInstance();
                            delegateAdapters.put(itemType, delegateAdapter);
                        } catch (Exception e) {
                            throw new RuntimeException("Can't instantiate " + adapterClass.getName() + ": " + e.getMessage());
                        }
                    }
                }
            }
        }

        return viewTypeCount;
    }
}

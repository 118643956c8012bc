package com.vellaria.transflonowplus.util.adapters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The delegate adapters a delegating adapter draws its rows with. AdapterInitializer reads it at
 * run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DelegateAdapters {
    Class<? extends DelegateAdapter>[] delegateAdapters();
}

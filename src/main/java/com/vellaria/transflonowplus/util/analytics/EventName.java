/*
 * Names analytics events; its marker annotation has source retention and is dropped after
 * compiling.
 */
package com.vellaria.transflonowplus.util.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface EventName {

  @Retention(RetentionPolicy.SOURCE)
  @interface AnalyticEventString {}

  String ON_CLICK_MENU_ITEM = "onclick_menu_item";
}

/*
 * Names analytics attribute keys; its marker annotation has source retention and is dropped after
 * compiling.
 */
package com.vellaria.transflonowplus.util.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface EventAttribute {

  @Retention(RetentionPolicy.SOURCE)
  @interface AnalyticAttributeString {}

  String FUNCTION = "function";

  String RECIPIENT_ID = "recipientId";
}

package com.vellaria.transflonowplus.data.provider.db.tables.utils;

/**
 * Column names of a table that stores field definitions.
 */
public interface FieldColumns {
    String FIELD_ID = "field_id";
    String FIELD_NAME = "field_name";
    String DATA_TYPE = "data_type";
    String DEFAULT_VALUE = "default_value";
    String ORDER = "field_order";
    String MAX_LENGTH = "max_length";
    String MIN_LENGTH = "min_length";
    String INTENTION = "intention";
    String USAGE_TYPE = "usage_type";
    String REQUIRED = "required";
}

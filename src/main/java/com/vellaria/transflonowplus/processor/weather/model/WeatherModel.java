package com.vellaria.transflonowplus.processor.weather.model;

import java.io.Serializable;

/**
 * A weather condition. The icon code is a number followed by d (day) or n (night), e.g. "01d".
 */
public class WeatherModel implements Serializable {

    private String icon;

    /**
     * The number of the icon code without its day/night letter: "01d" gives 1, "50n" gives 50.
     * A missing or malformed code gives 0.
     */
    public int getIcon() {
        if (icon == null) {
            return 0;
        }
        String digits = icon.replaceAll("\\D", "");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

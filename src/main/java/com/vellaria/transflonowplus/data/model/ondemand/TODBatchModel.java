package com.vellaria.transflonowplus.data.model.ondemand;

/**
 * One on-demand batch: its confirmation number, title, page count, days left before it expires
 * and when it was inserted ("MM-dd-yyyy HH:mm:ss Z").
 */
public class TODBatchModel {
    private String confirmationNumber;
    private String title;
    private int daysToExpiration;
    private int numberOfPages;
    private String insertedDateTime;

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public String getTitle() {
        return title;
    }

    public int getDaysToExpiration() {
        return daysToExpiration;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public String getInsertedDateTime() {
        return insertedDateTime;
    }
}

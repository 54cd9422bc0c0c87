/*
 * Holds one subscription record as a timestamp plus eight text fields, with an empty constructor,
 * a full constructor and a getter/setter pair for each field. No field is checked or converted,
 * and the class does not extend ModelBaseID, so it carries no document ID.
 */
package com.talmevel.learning.model;

import java.util.Date;

public class ModelSubscription {
   

    /**
     * Only field with a real type; stays null until the full constructor or setTimestamp gives it
     * a value.
     */
    Date timestamp;
    /**
     * Prices, dates and IDs are kept as plain text, so any comparison or sorting on them is by
     * string, not by number or date.
     */
    String subscriptionName, subscriptionStart, subscriptionDate, subscriptionPrice, subscriptionExpire, subscriptionOrderID, subscriptionPlanID, subscriptionTransactionID;

    public ModelSubscription() {

        // do not delete this is default constructor
    }

    /**
     * Copies each argument as given, including nulls, with no validation or parsing.
     */
    public ModelSubscription(Date timestamp, String subscriptionName, String subscriptionStart, String subscriptionDate, String subscriptionPrice, String subscriptionExpire, String subscriptionOrderID, String subscriptionPlanID, String subscriptionTransactionID) {
        this.timestamp = timestamp;
        this.subscriptionName = subscriptionName;
        this.subscriptionStart = subscriptionStart;
        this.subscriptionDate = subscriptionDate;
        this.subscriptionPrice = subscriptionPrice;
        this.subscriptionExpire = subscriptionExpire;
        this.subscriptionOrderID = subscriptionOrderID;
        this.subscriptionPlanID = subscriptionPlanID;
        this.subscriptionTransactionID = subscriptionTransactionID;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Gives the timestamp as milliseconds since the epoch in decimal text; for example, a Date 1.5
     * seconds after the epoch yields "1500". If the timestamp was never set, as after the empty
     * constructor, calling getTime on null throws NullPointerException.
     */
    public String getTimestampString() {
        return "" + getTimestamp().getTime();
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }

    public String getSubscriptionStart() {
        return subscriptionStart;
    }

    public void setSubscriptionStart(String subscriptionStart) {
        this.subscriptionStart = subscriptionStart;
    }

    public String getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(String subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public void setSubscriptionPrice(String subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    public String getSubscriptionExpire() {
        return subscriptionExpire;
    }

    public void setSubscriptionExpire(String subscriptionExpire) {
        this.subscriptionExpire = subscriptionExpire;
    }

    public String getSubscriptionOrderID() {
        return subscriptionOrderID;
    }

    public void setSubscriptionOrderID(String subscriptionOrderID) {
        this.subscriptionOrderID = subscriptionOrderID;
    }

    public String getSubscriptionPlanID() {
        return subscriptionPlanID;
    }

    public void setSubscriptionPlanID(String subscriptionPlanID) {
        this.subscriptionPlanID = subscriptionPlanID;
    }

    public String getSubscriptionTransactionID() {
        return subscriptionTransactionID;
    }

    public void setSubscriptionTransactionID(String subscriptionTransactionID) {
        this.subscriptionTransactionID = subscriptionTransactionID;
    }
}

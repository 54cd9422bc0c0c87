/*
 * Supplies fixed lists of strings for the profile form's choices: study levels, the districts of
 * Kerala, and India's states and union territories. Each call builds a fresh ArrayList. A caller
 * may therefore add to or remove from its copy without changing what the next caller gets.
 */
package com.talmevel.learning.app;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fixed choices of the profile's spinners. The first entry of each list is the default.
 */
public class HelperData {

    /**
     * Ordered from school years up through degree and post-graduation, with "Other" last as the
     * catch-all.
     */
    public static ArrayList<String> getStudentStandard() {
        return new ArrayList<>(Arrays.asList(
                "8th Standard", "9th Standard", "10th Standard", "Plus One", "Plus Two",
                "Degree", "Post Graduation", "Other"));
    }

    /**
     * The 14 districts of Kerala, south to north.
     */
    public static ArrayList<String> getKeralaDistrictList() {
        // Wrapping Arrays.asList in a new ArrayList gives a resizable list; the list from
        // Arrays.asList alone rejects add and remove.
        return new ArrayList<>(Arrays.asList(
                "Thiruvananthapuram", "Kollam", "Pathanamthitta", "Alappuzha", "Kottayam", "Idukki",
                "Ernakulam", "Thrissur", "Palakkad", "Malappuram", "Kozhikode", "Wayanad", "Kannur",
                "Kasaragod"));
    }

    /**
     * India's 28 states, then its 8 union territories.
     */
    public static ArrayList<String> getIndianStateList() {
        return new ArrayList<>(Arrays.asList(
                "Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar", "Chhattisgarh", "Goa",
                "Gujarat", "Haryana", "Himachal Pradesh", "Jharkhand", "Karnataka", "Kerala",
                "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland",
                "Odisha", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana", "Tripura",
                "Uttar Pradesh", "Uttarakhand", "West Bengal",
                "Andaman and Nicobar Islands", "Chandigarh", "Dadra and Nagar Haveli and Daman and Diu",
                "Delhi", "Jammu and Kashmir", "Ladakh", "Lakshadweep", "Puducherry"));
    }
}

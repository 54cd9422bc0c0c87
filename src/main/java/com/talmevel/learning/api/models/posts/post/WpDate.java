package com.talmevel.learning.api.models.posts.post;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns a WordPress date ("2026-12-10T09:30:00", site time) into the text the lists show.
 */
class WpDate {

    static String format(String date) {
        if (date == null) return null;
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}

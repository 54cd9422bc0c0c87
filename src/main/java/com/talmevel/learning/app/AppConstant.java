package com.talmevel.learning.app;

import com.talmevel.learning.api.models.category.Category;

import java.util.ArrayList;
import java.util.List;

public class AppConstant {

    // The categories of the site that the category screen has loaded
    public static final List<Category> BUNDLE_CATEGORY = new ArrayList<>();

    // Id and parent of a comment made on this device before the site lists it: no id yet, and a
    // top-level comment
    public static final int COMMENT_ID = -1;
    public static final int COMMENT_PARENT_ID = 0;
}

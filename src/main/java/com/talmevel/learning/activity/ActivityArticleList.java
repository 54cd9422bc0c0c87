/*
 * Shows a paged post list on this screen. On creation it reads the intent's category id, featured
 * flag and title, and fills the container with one FragmentPostList built from them. The up arrow
 * closes the screen.
 */
package com.talmevel.learning.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.talmevel.learning.R;
import com.talmevel.learning.fragment.FragmentPostList;

/**
 * The recent posts, the featured posts or one category's posts, paged, under the given title.
 */
public class ActivityArticleList extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Category -1 lists the recent posts
        int categoryId = getIntent().getIntExtra("category_id", -1);
        boolean isFeatured = getIntent().getBooleanExtra("is_featured", false);
        setTitle(getIntent().getStringExtra("title"));

        // The fragment is added only on a first start. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.articleListContainer, FragmentPostList.newInstance(categoryId, isFeatured, null))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

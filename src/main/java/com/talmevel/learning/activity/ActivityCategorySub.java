/*
 * Shows a category tab pager built from lists carried by the launching intent, without fetching
 * anything. onCreate reads the two parcelable lists and hands them to CategoryPagerAdapter. When
 * sub-categories are present, it switches to a single-category view titled after the first of
 * them.
 */
package com.talmevel.learning.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.CategoryPagerAdapter;
import com.talmevel.learning.api.models.category.Category;

import java.util.ArrayList;
import java.util.List;

public class ActivityCategorySub extends ActivityBase {

    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        ArrayList<Category> categoryList = new ArrayList<>();
        List<Category> sub_category_list = new ArrayList<>();
        if (getIntent() != null) {
            // The keys category_list and sub_category_list carry the data; the empty lists above
            // are kept only when getIntent() returns null.
            categoryList = getIntent().getParcelableArrayListExtra("category_list");
            sub_category_list = getIntent().getParcelableArrayListExtra("sub_category_list");
        }

        setContentView(R.layout.activity_tab);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.label_categories);
        ViewPager mViewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tabs);

        initLoader();

        CategoryPagerAdapter mCategoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), categoryList,
                (ArrayList) sub_category_list);
        mViewPager.setAdapter(mCategoryPagerAdapter);
        mCategoryPagerAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(mViewPager);
        // With one or more sub-categories, the title becomes the first one's name, replacing
        // label_categories, and the tab strip is hidden.
        if (sub_category_list.size() > 0) {
            setTitle(sub_category_list.get(0).getName());
            tabLayout.setVisibility(View.GONE);
        }
        hideLoader();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super.onBackPressed, so back acts like the up arrow.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

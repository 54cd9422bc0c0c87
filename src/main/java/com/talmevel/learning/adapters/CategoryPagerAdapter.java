package com.talmevel.learning.adapters;

import android.text.Html;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talmevel.learning.api.models.category.Category;
import com.talmevel.learning.fragment.FragmentPostList;

import java.util.ArrayList;

/**
 * One tab per category of pageList, titled with its name, showing that category's posts. The full
 * category list goes with each page so it can show the category's sub-categories.
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Category> categoryList;
    private ArrayList<Category> pageList;

    public CategoryPagerAdapter(FragmentManager fm, ArrayList<Category> categoryList, ArrayList<Category> pageList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.categoryList = categoryList;
        this.pageList = pageList;
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentPostList.newInstance(pageList.get(position).getID(), false, categoryList);
    }

    @Override
    public int getCount() {
        return pageList != null ? pageList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Html.fromHtml(String.valueOf(pageList.get(position).getName()));
    }
}

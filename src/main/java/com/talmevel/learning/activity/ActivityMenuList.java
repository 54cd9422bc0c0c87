/*
 * Shows the items of one site menu and opens the tapped one. onCreate builds a MenuCommonAdapter
 * over anyMenuList, then loadItems fetches the menu whose id came in the intent. showItems fills
 * two parallel lists: the full SubMenuItem objects and the name-only AnyMenu rows the adapter
 * draws. A tap's position indexes the SubMenuItem list, and openMenuItem picks the next screen
 * from that item. Subclasses can override loadItems to supply items without a network call.
 */
package com.talmevel.learning.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.adapters.MenuCommonAdapter;
import com.talmevel.learning.api.http.ApiUtils;
import com.talmevel.learning.api.models.category.Category;
import com.talmevel.learning.api.models.menus.AnyMenu;
import com.talmevel.learning.api.models.menus.SubMenu;
import com.talmevel.learning.api.models.menus.SubMenuItem;
import com.talmevel.learning.support.ListItemClickListener;
import com.talmevel.learning.utility.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The items of a main menu, loaded by its ID. An item opens like a submenu item on Home: its
 * children if it has any, else a category, a post or a page.
 */
public class ActivityMenuList extends ActivityBase {

    Activity mActivity;
    /**
     * Received from the caller and only passed on to the next screens; this screen never reads it.
     */
    ArrayList<Category> categoryList;
    /**
     * Parallel to anyMenuList: index i in both is the same menu item, which lets a tap position
     * map back to the full item.
     */
    List<SubMenuItem> subMenuItems = new ArrayList<>();
    List<AnyMenu> anyMenuList = new ArrayList<>();
    MenuCommonAdapter menusAdapter;
    RecyclerView rvMenus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_menu_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.home_menu);

        categoryList = getIntent().getParcelableArrayListExtra("category_list");

        rvMenus = findViewById(R.id.menuListRv);
        rvMenus.setLayoutManager(new LinearLayoutManager(this));
        // The cast holds because anyMenuList is created as an ArrayList. The adapter keeps this
        // same list, so later changes show after notifyDataSetChanged.
        menusAdapter = new MenuCommonAdapter(mActivity, (ArrayList<AnyMenu>) anyMenuList);
        menusAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                openMenuItem(subMenuItems.get(position));
            }
        });
        rvMenus.setAdapter(menusAdapter);

        // The loader must exist before loadItems, which shows it at once.
        initLoader();
        loadItems();
    }

    protected void loadItems() {
        showLoader();
        int menuId = getIntent().getIntExtra("menu_id", 0);
        ApiUtils.getApiInterface().getSubMenus(menuId).enqueue(new Callback<SubMenu>() {
            @Override
            public void onResponse(Call<SubMenu> call, Response<SubMenu> response) {
                if (response.isSuccessful()) {
                    showItems(response.body().getSubMenus());
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<SubMenu> call, Throwable t) {
                t.printStackTrace();
                showEmptyView();
            }
        });
    }

    protected void showItems(List<SubMenuItem> items) {
        // Both lists are cleared and refilled together to keep them aligned by index.
        subMenuItems.clear();
        anyMenuList.clear();
        subMenuItems.addAll(items);
        for (SubMenuItem sm : subMenuItems) {
            anyMenuList.add(new AnyMenu(sm.getID(), sm.getTitle(), false));
        }
        menusAdapter.notifyDataSetChanged();
        // An empty menu ends on the empty view; otherwise the loader is just hidden.
        if (subMenuItems.isEmpty()) {
            showEmptyView();
        } else {
            hideLoader();
        }
    }

    private void openMenuItem(SubMenuItem model) {
        // The same rule as a submenu item on Home
        if (model.getSubMenuItems().size() == 0) {
            // A leaf item opens by its object type. A category becomes a one-element list for the
            // sub-category screen, and a post or page opens the article screen by its object id.
            // Any other type does nothing.
            switch (model.getObject()) {
                case "category": {
                    ArrayList<Category> categoryModels = new ArrayList<>();
                    // Parent and count are set to 0, since only the id and title are known here.
                    categoryModels.add(new Category(model.getObjectID(), model.getTitle(), 0.0, 0.0));
                    ActivityUtils.getInstance().invokeSubCategoryList(mActivity, ActivityCategorySub.class,
                            categoryList, categoryModels, false);
                    break;
                }
                case "post":
                case "page": {
                    ActivityUtils.getInstance().invokePostDetails(mActivity, ActivityArticleDetail.class, model.getObjectID(), false);
                    break;
                }
            }
        } else {
            ActivityUtils.getInstance().invokeSubSubMenuList(mActivity, ActivityMenuSubList.class, categoryList, model, false);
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

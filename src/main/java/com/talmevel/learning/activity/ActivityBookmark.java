/*
 * Shows the user's saved articles from a local database in a two-column grid, with a menu action
 * to delete them all. updateUI reloads the list from the database, refreshes the adapter, and
 * toggles the empty view and the delete-all item. It runs from onResume and again from
 * onCreateOptionsMenu, so the grid is reloaded whenever the screen returns. Tapping an item's top
 * card opens the article detail screen for that post id. Non-subscribers also get a sponsor view,
 * which is hidden again if it lays out nearly empty.
 */
package com.talmevel.learning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.AdapterBookmark;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.data.sqlite.FavouriteDbController;
import com.talmevel.learning.model.ModelBase;
import com.talmevel.learning.support.ListItemClickListener;
import com.talmevel.learning.utility.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookmark extends ActivityBase {

    MenuItem menuItemDeleteAll;
    /**
     * This instance field hides ActivityBase's static mActivity inside this class. onCreate sets
     * this field, while the base onCreate sets the static one.
     */
    Activity mActivity;
    Context mContext;
    FavouriteDbController favouriteDbController;
    AdapterBookmark favouriteAdapter = null;
    RecyclerView bookmarkRv;
    View bookmarkEmpty;
    List<ModelBase> favouriteList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = getApplicationContext();

        setContentView(R.layout.activity_bookmark);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.label_bookmarks);
        initLoader();

        bookmarkRv = findViewById(R.id.bookmarkRv);
        bookmarkEmpty = findViewById(R.id.bookmarkEmpty);
        bookmarkRv.setLayoutManager(new GridLayoutManager(this, 2));
        // The cast holds because favouriteList starts as an ArrayList. updateUI changes this same
        // list object in place rather than replacing it.
        favouriteAdapter = new AdapterBookmark(this, (ArrayList<ModelBase>) favouriteList);
        bookmarkRv.setAdapter(favouriteAdapter);

        initFunctionality();
        initListener();

        loadSponsoredAd();
    }

    private void loadSponsoredAd() {
        RelativeLayout adSponsor = findViewById(R.id.adSponsor);
        adSponsor.setVisibility(HelperCode.isSubscriptionPlanActive(this) ? View.GONE : View.VISIBLE);

        if (!HelperCode.isSubscriptionPlanActive(this)) {
            View mySponsorView = HelperCode.displaySponsorView(ActivityBookmark.this, 0);
            adSponsor.addView(mySponsorView);

            // Hide the sponsor area when the sponsor view ends up almost empty
            mySponsorView .getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the size check runs only on the first layout pass.
                    mySponsorView .getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = mySponsorView.getMeasuredWidth();
                    int height = mySponsorView.getMeasuredHeight();
                    // Both sides must be under 30 pixels. A 0 by 0 view hides the area, while 300
                    // by 20 keeps it because the width is not under 30.
                    if (width < 30 && height < 30) {
                        adSponsor.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void initFunctionality() {
        // Only the loader is shown here; updateUI hides it once the data is read.
        showLoader();
    }

    public void updateUI(){
        // Created on the first updateUI call. The delete-all handler relies on this: the menu item
        // exists only after onCreateOptionsMenu has called updateUI.
        if (favouriteDbController == null)
            favouriteDbController = new FavouriteDbController(mContext);

        favouriteList.clear();
        favouriteList.addAll(favouriteDbController.getAllData());

        hideLoader();
        favouriteAdapter.notifyDataSetChanged();
        // An empty list shows the empty view and hides delete-all. The null checks cover calls
        // from onResume that come before the menu is created.
        if (favouriteList.size()==0){
            bookmarkEmpty.setVisibility(View.VISIBLE);
            if (menuItemDeleteAll!=null)
                menuItemDeleteAll.setVisible(false);
        }
        else{
            bookmarkEmpty.setVisibility(View.GONE);
            if (menuItemDeleteAll!=null)
                menuItemDeleteAll.setVisible(true);
        }
    }

    public void initListener(){

        favouriteAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                ModelBase bookmark = favouriteList.get(position);
                // Clicks on other child views of the item are ignored.
                if (v.getId()==R.id.card_view_top){
                    ActivityUtils.getInstance().invokePostDetails(mActivity, ActivityArticleDetail.class, bookmark.getPostId(), false);
                }
            }
        });

    }

    // MENU
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if (id==android.R.id.home) {
            finish();
            return true;
        }
        else if (id==R.id.menus_delete_all){
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.dialog_bookmarks_delete_title)
                    .setMessage(R.string.dialog_bookmarks_delete_desc)
                    .setPositiveButton(R.string.action_delete_all, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes every bookmark; updateUI then reloads the now empty list and
                            // hides the delete-all item.
                            favouriteDbController.deleteAllFav();
                            updateUI();
                        }
                    }).setNegativeButton(R.string.action_no, null).create().show();
        }


        // Delete-all reaches this line after showing the dialog, while home returns early.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_delete_all, menu);
        // MENU
        menuItemDeleteAll = menu.findItem(R.id.menus_delete_all);
        // Runs after menuItemDeleteAll is set, so the item's visibility matches the current list.
        updateUI();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created in onCreate, so this guard skips the refresh only if that has not
        // happened.
        if (favouriteAdapter!=null){
            updateUI();
        }

    }


}

/*
 * Shows AnyMenu names as rows with HTML-decoded titles. The click listener is handed to each
 * ViewHolder when it is created, so it must be set before the RecyclerView creates rows. Each
 * holder reports taps on its title by layout position.
 */
package com.talmevel.learning.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.api.models.menus.AnyMenu;
import com.talmevel.learning.support.ListItemClickListener;

import java.util.ArrayList;

/**
 * Lists main menus or submenu items by name. Clicks go to the listener set through
 * setItemClickListener.
 */
public class MenuCommonAdapter extends RecyclerView.Adapter<MenuCommonAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<AnyMenu> menuList;
    private ListItemClickListener itemClickListener;

    public MenuCommonAdapter(Activity activity, ArrayList<AnyMenu> menuList) {
        this.activity = activity;
        this.menuList = menuList;
    }

    public void setItemClickListener(ListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_menu_common, parent, false);
        return new ViewHolder(view, itemClickListener);
    }

    @Override
    public int getItemCount() {
        return menuList != null ? menuList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder mainHolder, int position) {
        // String.valueOf turns a null name into the text "null" instead of throwing.
        mainHolder.tvMenuTitle.setText(Html.fromHtml(String.valueOf(menuList.get(position).getName())));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvMenuTitle;
        ListItemClickListener itemClickListener;

        public ViewHolder(View itemView, ListItemClickListener itemClickListener) {
            super(itemView);
            this.itemClickListener = itemClickListener;
            tvMenuTitle = itemView.findViewById(R.id.menu_item_title);
            // Only the title TextView takes clicks, so a tap elsewhere in the row is not reported.
            tvMenuTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getLayoutPosition gives the row's current place on screen, which callers use as
                // an index into their backing list.
                itemClickListener.onItemClick(getLayoutPosition(), v);
            }
        }
    }
}

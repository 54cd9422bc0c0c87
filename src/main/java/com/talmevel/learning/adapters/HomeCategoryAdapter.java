/*
 * Lists categories as buttons labelled with each category's name rendered from HTML. Each button
 * gets one of five coloured rectangle backgrounds, chosen at random on every bind. Taps on a
 * button go through its ViewHolder to the ListItemClickListener, with the row's layout position
 * and the button; the adapter does nothing else on click. Because each holder copies the listener
 * when it is constructed, setItemClickListener must be called before the RecyclerView creates
 * rows.
 */
package com.talmevel.learning.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.api.models.category.Category;
import com.talmevel.learning.support.ListItemClickListener;

import java.util.ArrayList;
import java.util.Random;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Category> arrayList;
    private ListItemClickListener itemClickListener;

    /**
     * Holders that already exist keep the listener they were built with; only rows inflated later
     * receive this one.
     */
    public void setItemClickListener(ListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HomeCategoryAdapter(Context context,ArrayList<Category> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_screen_category_list, parent,false);
        return new ViewHolder(view, viewType, itemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never reads from it.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final HomeCategoryAdapter.ViewHolder mainHolder, final int position) {

        Category category = arrayList.get(position);
        // String.valueOf turns a null name into the text "null" instead of throwing.
        mainHolder.btnCategories.setText(Html.fromHtml(String.valueOf(category.getName())));

        // Pick one of five background colours at random
        Random random = new Random();
        // nextInt(5) returns 0 to 4, so color is 1 to 5 and one case always matches. For example,
        // a draw of 2 gives 3, the purple rectangle.
        int color = random.nextInt(5) + 1;
        switch (color){
            case 1:
                mainHolder.btnCategories.setBackground(ContextCompat.getDrawable(context,R.drawable.rectangle_blue));
                break;
            case 2:
                mainHolder.btnCategories.setBackground(ContextCompat.getDrawable(context,R.drawable.rectangle_red));
                break;
            case 3:
                mainHolder.btnCategories.setBackground(ContextCompat.getDrawable(context,R.drawable.rectangle_purple));
                break;
            case 4:
                mainHolder.btnCategories.setBackground(ContextCompat.getDrawable(context,R.drawable.rectangle_orange));
                break;
            case 5:
                mainHolder.btnCategories.setBackground(ContextCompat.getDrawable(context,R.drawable.rectangle_green));
                break;
        }
    }


    /**
     * Holds only the button. Because the button is the click target, taps elsewhere in the row are
     * not reported.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ListItemClickListener itemClickListener;
        private Button btnCategories;

        public ViewHolder(View itemView, int viewType, ListItemClickListener itemClickListener) {
            super(itemView);

            this.itemClickListener = itemClickListener;

            btnCategories = itemView.findViewById(R.id.category_item_button);

            btnCategories.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getLayoutPosition(), view);
            }
        }
    }
}

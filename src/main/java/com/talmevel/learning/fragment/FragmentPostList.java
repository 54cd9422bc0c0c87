/*
 * Reads the category id, the featured flag and the category list from the arguments each time the
 * view is made. It then fills the sub-category row and requests page 1 through Retrofit. Each
 * response appends its posts to postList and updates totalPageCount from the header. The scroll
 * listener asks for the next page once the last item shows and no request is running. pageCount,
 * totalPageCount and isLoading are shared between the scroll listener and the callbacks, which all
 * run on the main thread.
 */
package com.talmevel.learning.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.activity.ActivityArticleDetail;
import com.talmevel.learning.activity.ActivityCategorySub;
import com.talmevel.learning.adapters.HomeCategoryAdapter;
import com.talmevel.learning.adapters.PostsAdapter;
import com.talmevel.learning.api.http.ApiUtils;
import com.talmevel.learning.api.models.category.Category;
import com.talmevel.learning.api.models.posts.post.Post;
import com.talmevel.learning.support.ListItemClickListener;
import com.talmevel.learning.utility.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts in a two-column grid, one page at a time: the featured posts, the recent posts (category
 * -1) or a category's posts. The next page loads when the last post is on screen, up to the page
 * count the site reports in "x-wp-totalpages". Given the full category list, the category's
 * sub-categories are shown above the posts.
 */
public class FragmentPostList extends Fragment {

    /**
     * Filled from the arguments in onViewCreated. Category -1 means recent posts, and isFeatured
     * takes precedence over any category.
     */
    int categoryId;
    boolean isFeatured;
    ArrayList<Category> categoryList;

    RecyclerView rvPosts;
    RecyclerView rvSubCategories;
    TextView tvEmpty;
    ProgressBar pbLoading;
    PostsAdapter postsAdapter;
    GridLayoutManager mLayoutManager;
    /**
     * Each loaded page is appended here, and the click listener and the empty check read it by
     * position.
     */
    List<Post> postList = new ArrayList<>();
    List<Category> subCategoryList = new ArrayList<>();

    /**
     * pageCount is the page last requested. totalPageCount starts at 1, so no further page is
     * asked for until a response sets it from the header.
     */
    int pageCount = 1;
    int totalPageCount = 1;
    /**
     * True from the moment a request starts until either callback runs, so the scroll listener
     * never fires a second request in between.
     */
    boolean isLoading = false;

    public static FragmentPostList newInstance(int categoryId, boolean isFeatured, ArrayList<Category> categoryList) {
        FragmentPostList fragment = new FragmentPostList();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        args.putBoolean("is_featured", isFeatured);
        args.putParcelableArrayList("category_list", categoryList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When a key is missing, the defaults apply: category -1 and not featured.
        categoryId = getArguments().getInt("category_id", -1);
        isFeatured = getArguments().getBoolean("is_featured", false);
        categoryList = getArguments().getParcelableArrayList("category_list");

        rvPosts = view.findViewById(R.id.postListRv);
        rvSubCategories = view.findViewById(R.id.postListSubCategoryRv);
        tvEmpty = view.findViewById(R.id.postListEmpty);
        pbLoading = view.findViewById(R.id.postListLoading);

        // The cast works because postList is created as an ArrayList.
        postsAdapter = new PostsAdapter(getActivity(), (ArrayList<Post>) postList);
        postsAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (v.getId() == R.id.card_view_top) {
                    ActivityUtils.getInstance().invokePostDetails(getActivity(), ActivityArticleDetail.class, postList.get(position).getID(), false);
                }
            }
        });
        mLayoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
        rvPosts.setLayoutManager(mLayoutManager);
        rvPosts.setAdapter(postsAdapter);
        rvPosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last post is on screen and the site has more pages
                if (!isLoading && pageCount < totalPageCount
                        && mLayoutManager.findLastVisibleItemPosition() == mLayoutManager.getItemCount() - 1) {
                    // Incremented before loadPosts, which reads pageCount to pick the page.
                    pageCount++;
                    loadPosts();
                }
            }
        });

        setupSubCategories();
        // A new view starts again from the first page
        postList.clear();
        pageCount = 1;
        loadPosts();
    }

    private void setupSubCategories() {
        subCategoryList.clear();
        if (categoryList != null) {
            for (Category category : categoryList) {
                // Only categories whose parent equals categoryId are kept, so these are direct
                // sub-categories and not deeper ones.
                if (category.getParent() == categoryId) {
                    subCategoryList.add(category);
                }
            }
        }
        // With no sub-categories, the row keeps whatever visibility the layout gives it.
        if (subCategoryList.isEmpty()) {
            return;
        }
        HomeCategoryAdapter subCategoryAdapter = new HomeCategoryAdapter(getActivity(), (ArrayList<Category>) subCategoryList);
        subCategoryAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The sub-category opens on its own, like a category tapped on Home
                ArrayList<Category> currentCategory = new ArrayList<>();
                currentCategory.add(subCategoryList.get(position));
                ActivityUtils.getInstance().invokeSubCategoryList(getActivity(), ActivityCategorySub.class, categoryList, currentCategory, false);
            }
        });
        rvSubCategories.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvSubCategories.setAdapter(subCategoryAdapter);
        rvSubCategories.setVisibility(View.VISIBLE);
    }

    private void loadPosts() {
        isLoading = true;
        pbLoading.setVisibility(View.VISIBLE);
        Call<List<Post>> call;
        // Featured is checked first, so a featured list ignores categoryId.
        if (isFeatured) {
            call = ApiUtils.getApiInterface().getFeaturedPosts(pageCount);
        } else if (categoryId == -1) {
            call = ApiUtils.getApiInterface().getRecentPosts(pageCount);
        } else {
            call = ApiUtils.getApiInterface().getPostsByCategory(pageCount, categoryId);
        }
        call.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                // Cleared before the view check, so the flag never stays set when the answer
                // arrives after the view is gone.
                isLoading = false;
                // The view may have been destroyed while the request ran, and its widgets would
                // then belong to an old layout.
                if (getView() == null) {
                    return;
                }
                pbLoading.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // WordPress sends the total page count as this header. When it is missing, the
                    // previous total stays.
                    String totalPages = response.headers().get("x-wp-totalpages");
                    if (totalPages != null) {
                        totalPageCount = Integer.parseInt(totalPages);
                    }
                    postList.addAll(response.body());
                    postsAdapter.notifyDataSetChanged();
                }
                // Also shown after a failed first page, since the list is then still empty.
                tvEmpty.setVisibility(postList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                t.printStackTrace();
                isLoading = false;
                if (getView() == null) {
                    return;
                }
                pbLoading.setVisibility(View.GONE);
                // A failed later page leaves the posts already loaded on screen.
                tvEmpty.setVisibility(postList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}

/*
 * Searches posts by a typed term and shows the results in a two-column grid that loads more pages
 * as the user scrolls to the end. A search from the button or the keyboard's search key resets the
 * page number and the list, then loadSearchedPosts requests page 1. The scroll listener raises
 * pageCount and requests the next page with the same searchText. Each reply is appended to
 * postList, the list the adapter displays, so the adapter is notified after every change. Tapping
 * a card opens the article detail screen for that post's ID.
 */
package com.talmevel.learning.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.PostsAdapter;
import com.talmevel.learning.api.http.ApiUtils;
import com.talmevel.learning.api.models.posts.post.Post;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.support.ListItemClickListener;
import com.talmevel.learning.utility.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySearch extends ActivityBase {

    ImageView articleSearchBt;
    EditText searchEt;
    RecyclerView rvPosts;
    LinearLayout searchEmpty;
    ShimmerFrameLayout articleSearchShimmer;
    /**
     * Scroll metrics refreshed on every onScrolled call and compared to tell when the last grid
     * item is visible.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;
    PostsAdapter postsAdapter;
    GridLayoutManager mLayoutManager;
    /**
     * Page number sent with the search, starting at 1; it is reset to 1 for a new term and raised
     * by one for each page requested on scroll.
     */
    int pageCount = 1;

    String searchText = "";
    /**
     * Gate for paging: while true, reaching the end requests another page; it is cleared while a
     * page is pending.
     */
    boolean userScrolled = true;
    /**
     * The same list object is handed to the adapter, so adding to or clearing it changes what the
     * grid shows once the adapter is notified.
     */
    List<Post> postList = new ArrayList<>();
    /**
     * The most recent request; replies to any other call are ignored in the callbacks.
     */
    Call<List<Post>> searchCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchEt = findViewById(R.id.searchArticleEt);
        rvPosts = findViewById(R.id.articleSearchRv);
        searchEmpty = findViewById(R.id.articleSearchEmpty);
        articleSearchBt = findViewById(R.id.articleSearchBt);
        articleSearchShimmer = findViewById(R.id.articleSearchShimmer);

        // The cast holds because postList is created as an ArrayList in its field initializer.
        postsAdapter = new PostsAdapter(this, (ArrayList<Post>) postList);
        mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        rvPosts.setLayoutManager(mLayoutManager);
        rvPosts.setNestedScrollingEnabled(false);
        // Tells the RecyclerView that adapter changes do not alter its own size, so appended pages
        // do not force it to re-measure.
        rvPosts.setHasFixedSize(true);
        rvPosts.setAdapter(postsAdapter);
        // Must run after the adapter is created, because initListener registers the click listener
        // on postsAdapter.
        initListener();

        implementScrollListener();

        setupSearchTextBox();
    }

    private void setupSearchTextBox() {

        articleSearchBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = searchEt.getText().toString();
                // Only terms of three or more characters are searched; for example "ab" shows the
                // field error and sends nothing.
                if (!searchText.isEmpty() && searchText.length() > 2) {
                    pageCount = 1;
                    // Old results are cleared and the grid refreshed before the first page of the
                    // new term is requested.
                    postList.clear();
                    postsAdapter.notifyDataSetChanged();
                    loadSearchedPosts();
                } else {
                    searchEt.setError("Enter valid search term!");
                }
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The soft keyboard's search key runs the same validation and request as the
                // button; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    articleSearchBt.callOnClick();
                    return true;
                }
                return false;
            }
        });

    }

    private void implementScrollListener() {
        rvPosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the touch-drag state re-arms the gate; flinging and settling leave it as it
                // is.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                // Fires when the last item is on screen. For example, first visible position 8
                // plus 4 visible children equals 12 items. Clearing userScrolled stops this from
                // firing again while the page is requested. loadPosts sets it back when the page
                // arrives; after a failed page only the user's next drag does.
                if (userScrolled && (visibleItemCount + pastVisibleItems) == totalItemCount) {
                    userScrolled = false;
                    updateRecyclerView();
                }
            }
        });
    }

    private void updateRecyclerView() {
        // The page number is raised before the request so that loadSearchedPosts sends the next
        // page with the current searchText.
        pageCount++;
        loadSearchedPosts();
    }

    public void loadSearchedPosts() {
        // The keyboard and empty view are hidden and the shimmer placeholder is shown while the
        // request runs; each reply to the latest call hides the shimmer again.
        HelperCode.hideDeviceKeyboard(this);
        searchEmpty.setVisibility(View.GONE);
        articleSearchShimmer.setVisibility(View.VISIBLE);
        // Only the latest request is shown: a late reply for an earlier term or page is dropped.
        searchCall = ApiUtils.getApiInterface().getSearchedPosts(pageCount, searchText);
        searchCall.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                if (call != searchCall) return;
                // A reply with an error status only removes the shimmer; the list and the views
                // stay as they were.
                if (response.isSuccessful()) {
                    loadPosts(response);
                } else {
                    articleSearchShimmer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                t.printStackTrace();
                if (call != searchCall) return;
                articleSearchShimmer.setVisibility(View.GONE);
                // A network failure with nothing loaded hides the grid and shows the empty view;
                // the results of earlier pages stay.
                if (postList.size() == 0) {
                    rvPosts.setVisibility(View.GONE);
                    searchEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void loadPosts(Response<List<Post>> response) {
        // Results are appended rather than replaced, so pages accumulate in postList.
        postList.addAll(response.body());
        userScrolled = true;

        // On page 1 with results the grid is shown; an empty list shows the empty view instead. A
        // later page that adds nothing leaves both views unchanged.
        if (pageCount == 1 && postList.size() > 0) {
            searchEmpty.setVisibility(View.GONE);
            rvPosts.setVisibility(View.VISIBLE);
        } else if (postList.size() == 0) {
            searchEmpty.setVisibility(View.VISIBLE);
            rvPosts.setVisibility(View.GONE);
        }

        articleSearchShimmer.setVisibility(View.GONE);
        // A full refresh is used because the items were appended without a range notification.
        postsAdapter.notifyDataSetChanged();
    }

    public void initListener() {
        postsAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(final int position, final View view) {

                final int id = view.getId();
                // The position indexes postList directly, so the adapter must show that same list
                // in the same order.
                final int articleId = postList.get(position).getID().intValue();
                // Only clicks on the card's top view open the detail screen; clicks on other views
                // reported by the adapter do nothing.
                if (id == R.id.card_view_top) {
                    ActivityUtils.getInstance().invokePostDetails(ActivitySearch.this, ActivityArticleDetail.class, articleId, false);
                }
            }
        });
    }

}

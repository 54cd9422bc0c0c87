package com.talmevel.learning.api.http;

import com.talmevel.learning.api.models.category.Category;
import com.talmevel.learning.api.models.menus.MainMenu;
import com.talmevel.learning.api.models.menus.SubMenu;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;
import com.talmevel.learning.api.models.posts.post.Post;
import com.talmevel.learning.api.models.posts.post.PostDetails;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The WordPress REST calls of the app, relative to the site's wp-json/ folder. Lists of posts
 * come with _embed so featured images, terms and authors arrive with them; featured posts are the
 * site's sticky posts.
 */
public interface ApiInterface {

    // Menus come from the site's menus plugin
    @GET("wp-api-menus/v2/menus")
    Call<List<MainMenu>> getMenus();

    @GET("wp-api-menus/v2/menus/{id}")
    Call<SubMenu> getSubMenus(@Path("id") int menuId);

    @GET("wp/v2/posts?_embed=true&sticky=true")
    Call<List<Post>> getFeaturedPosts(@Query("page") int page);

    @GET("wp/v2/posts?_embed=true")
    Call<List<Post>> getRecentPosts(@Query("page") int page);

    @GET("wp/v2/posts?_embed=true")
    Call<List<Post>> getPostsByCategory(@Query("page") int page, @Query("categories") int categoryId);

    @GET("wp/v2/categories")
    Call<List<Category>> getCategories(@Query("per_page") int perPage);

    @GET("wp/v2/posts/{id}?_embed=true")
    Call<PostDetails> getPostDetails(@Path("id") int postId);

    // url is the full address from the post's _links.replies
    @GET
    Call<List<CommentsAndReplies>> getCommentsAndReplies(@Url String url, @Query("per_page") int perPage);

    @GET("wp/v2/posts?_embed=true")
    Call<List<Post>> getSearchedPosts(@Query("page") int page, @Query("search") String search);

    @FormUrlEncoded
    @POST("wp/v2/comments")
    Call<String> postAComment(@Field("author_name") String name, @Field("author_email") String email,
                              @Field("content") String content, @Field("post") int postId);

    @FormUrlEncoded
    @POST("wp/v2/comments")
    Call<String> postAReply(@Field("author_name") String name, @Field("author_email") String email,
                            @Field("content") String content, @Field("post") int postId,
                            @Field("parent") int parentId);
}

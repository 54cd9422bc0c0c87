/*
 * Every method builds an explicit Intent naming the target class, adds extras under fixed string
 * keys, and launches it. The target screen must read those extras back under the same key names.
 * Most methods go through the private start helper. The two comment methods call
 * startActivityForResult themselves but end the same way, finishing the caller when asked. Apart
 * from its lazily created singleton, the class keeps no state.
 */
package com.talmevel.learning.utility;

import android.app.Activity;
import android.content.Intent;

import com.talmevel.learning.api.models.category.Category;
import com.talmevel.learning.api.models.menus.SubMenuItem;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;

import java.util.ArrayList;

/**
 * Starts the app's screens with the extras they read. Comment screens are started for a result
 * (request code 0) so a posted comment comes back to the caller.
 */
public class ActivityUtils {

    private static ActivityUtils sActivityUtils = null;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards; since
     * the class keeps no other state, any instance would behave alike.
     */
    public static ActivityUtils getInstance() {
        if (sActivityUtils == null) {
            sActivityUtils = new ActivityUtils();
        }
        return sActivityUtils;
    }

    public void invokeActivity(Activity activity, Class<?> tClass, boolean shouldFinish) {
        Intent intent = new Intent(activity, tClass);
        start(activity, intent, shouldFinish);
    }

    public void invokePostDetails(Activity activity, Class<?> tClass, int clickedPostId, boolean shouldFinish) {
        Intent intent = new Intent(activity, tClass);
        // The target reads the id back under "post_id", the same key the comment screens are
        // given.
        intent.putExtra("post_id", clickedPostId);
        start(activity, intent, shouldFinish);
    }

    /**
     * categoryId -1 lists recent posts, or featured ones when isFeatured.
     */
    public void invokePostList(Activity activity, Class<?> tClass, int categoryId, String title, boolean isFeatured, boolean shouldFinish) {
        Intent intent = new Intent(activity, tClass);
        intent.putExtra("category_id", categoryId);
        // All three extras go with every list launch, whatever categoryId holds.
        intent.putExtra("title", title);
        intent.putExtra("is_featured", isFeatured);
        start(activity, intent, shouldFinish);
    }

    public void invokeSubMenuList(Activity activity, Class<?> tClass, ArrayList<Category> categoryList, int menuId, boolean shouldFinish) {
        Intent intent = new Intent(activity, tClass);
        // The full category list travels under "category_list" in each of the three menu and
        // category launches, so one screen's list can be handed on to the next.
        intent.putParcelableArrayListExtra("category_list", categoryList);
        intent.putExtra("menu_id", menuId);
        start(activity, intent, shouldFinish);
    }

    public void invokeSubSubMenuList(Activity activity, Class<?> tClass, ArrayList<Category> categoryList, SubMenuItem subMenuItem, boolean shouldFinish) {
        Intent intent = new Intent(activity, tClass);
        intent.putParcelableArrayListExtra("category_list", categoryList);
        // The clicked sub menu item goes as a single extra beside the full list.
        intent.putExtra("sub_menu_item", subMenuItem);
        start(activity, intent, shouldFinish);
    }

    public void invokeSubCategoryList(Activity activity, Class<?> tClass, ArrayList<Category> categoryList, ArrayList<Category> subCategoryList, boolean shouldFinish) {
        Intent intent = new Intent(activity, tClass);
        intent.putParcelableArrayListExtra("category_list", categoryList);
        intent.putParcelableArrayListExtra("sub_category_list", subCategoryList);
        start(activity, intent, shouldFinish);
    }

    public void invokeCommentList(Activity activity, Class<?> tClass, ArrayList<CommentsAndReplies> commentList,
                                  ArrayList<CommentsAndReplies> zeroParentComments, int postId, boolean shouldFinish) {
        Intent intent = new Intent(activity, tClass);
        // The full comment list and the comments with parent zero are sent under separate keys.
        intent.putParcelableArrayListExtra("all_comment", commentList);
        intent.putParcelableArrayListExtra("zero_parent_comments", zeroParentComments);
        intent.putExtra("post_id", postId);
        activity.startActivityForResult(intent, 0);
        if (shouldFinish) {
            activity.finish();
        }
    }

    public void invokeCommentDetails(Activity activity, Class<?> tClass, ArrayList<CommentsAndReplies> commentList, int postId,
                                     CommentsAndReplies clickedComment, boolean shouldDialogOpen, boolean shouldFinish) {
        Intent intent = new Intent(activity, tClass);
        intent.putParcelableArrayListExtra("all_comment", commentList);
        intent.putExtra("clicked_comment", clickedComment);
        intent.putExtra("post_id", postId);
        // should_dialog_open is passed through unchanged for the details screen to read.
        intent.putExtra("should_dialog_open", shouldDialogOpen);
        activity.startActivityForResult(intent, 0);
        if (shouldFinish) {
            activity.finish();
        }
    }

    private void start(Activity activity, Intent intent, boolean shouldFinish) {
        // The caller is finished only after the launch call, so the new screen has already been
        // requested before the caller leaves.
        activity.startActivity(intent);
        if (shouldFinish) {
            activity.finish();
        }
    }
}

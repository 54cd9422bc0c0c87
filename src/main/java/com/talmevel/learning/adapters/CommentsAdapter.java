/*
 * Shows one level of comments and, for each, how many replies it has. Two lists are given:
 * commentsOfLatestParent supplies the rows and their count, while commentList is scanned only to
 * count replies, by matching each entry's parent against the row's ID. Clicks are not handled
 * here. Each ViewHolder forwards taps on the reply count or the row layout to a
 * ListItemClickListener, along with the row's layout position. That listener must be set before
 * rows are created, because each holder copies it in its constructor.
 */
package com.talmevel.learning.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmevel.learning.R;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;
import com.talmevel.learning.support.ListItemClickListener;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<CommentsAndReplies> commentList;
    private ArrayList<CommentsAndReplies> commentsOfLatestParent;
    private ListItemClickListener itemClickListener;

    /**
     * Only holders created after this call get the new listener; holders that already exist keep
     * the one they were built with.
     */
    public void setItemClickListener(ListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public CommentsAdapter(Context context,ArrayList<CommentsAndReplies> allComment,ArrayList<CommentsAndReplies> allCommentOfLatestParent) {
        this.context = context;
        this.commentList = allComment;
        this.commentsOfLatestParent = allCommentOfLatestParent;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent,false);
        return new ViewHolder(view, viewType, itemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null row list yields zero rows, so onBindViewHolder never reads from it.
        return commentsOfLatestParent != null ? commentsOfLatestParent.size() : 0;
    }

    @Override
    public void onBindViewHolder(final CommentsAdapter.ViewHolder mainHolder, final int position) {


        CommentsAndReplies cmnts = commentsOfLatestParent.get(position);

        String imgUrl = null;
        // Uses the account icon when the avatar has no source URL. getAuthorAvaterUrl() itself is
        // dereferenced, so it must not be null.
        if (cmnts.getAuthorAvaterUrl().getSourceUrl() != null) {
            imgUrl = cmnts.getAuthorAvaterUrl().getSourceUrl();
        } else {
            imgUrl = null;
        }
        if (imgUrl != null) {
            Glide.with(context).load(imgUrl).placeholder(R.drawable.ic_account).into(mainHolder.imgCommentAuthor);
        } else {
            Glide.with(context).load(R.drawable.ic_account).into(mainHolder.imgCommentAuthor);
        }

        mainHolder.tvAuthorName.setText(Html.fromHtml(cmnts.getAuthorName()));
        mainHolder.tvCommentDate.setText(cmnts.getFormattedDate());
        // Turns the HTML content into plain text. Trimming before and after conversion drops
        // surrounding whitespace, including trailing line breaks that fromHtml can add.
        mainHolder.tvCommentDetail.setText(Html.fromHtml(cmnts.getContent().getRendered().trim()).toString().trim());

        // Count the replies whose parent is this comment
        int i = 0;
        // Scans the whole of commentList once per bound row. For example, a comment with ID 7 and
        // three entries whose parent is 7 gives i = 3. equals is called on getID(), so a comment's
        // ID must not be null.
        for (CommentsAndReplies replies : commentList) {

            if (cmnts.getID().equals(replies.getParent())) {
                i++;
            }
        }
        // Only a count of exactly one uses the string resource. Every other count, zero included,
        // uses the fixed plural text.
        if (i == 1){
            mainHolder.tvReplyCount.setText(i+" "+context.getResources().getString(R.string.comment_reply));
        }else {
            mainHolder.tvReplyCount.setText(i+" comment replies");
        }
    }


    /**
     * The reply count and the row layout both route to the same onClick. The clicked view is
     * passed on so the listener can tell them apart.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgCommentAuthor;
        TextView tvAuthorName, tvCommentDate, tvCommentDetail;
        TextView tvReplyCount;
        LinearLayout rlyListItem;
        ListItemClickListener itemClickListener;

        public ViewHolder(View itemView, int viewType, ListItemClickListener itemClickListener) {
            super(itemView);

            this.itemClickListener = itemClickListener;

            imgCommentAuthor = itemView.findViewById(R.id.comnt_author_img);
            tvAuthorName = itemView.findViewById(R.id.comnt_author_name);
            tvCommentDate = itemView.findViewById(R.id.comnt_date);
            tvCommentDetail = itemView.findViewById(R.id.comnt_details);
            tvReplyCount = itemView.findViewById(R.id.reply_count);
            rlyListItem = itemView.findViewById(R.id.list_item);

            tvReplyCount.setOnClickListener(this);
            rlyListItem.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getLayoutPosition is the position as currently laid out, which can differ from
                // the adapter's data position while updates are still pending.
                itemClickListener.onItemClick(getLayoutPosition(), view);
            }
        }
    }
}

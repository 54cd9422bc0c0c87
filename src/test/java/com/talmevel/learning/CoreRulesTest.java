/*
 * Checks, under Robolectric, what several app classes promise: the favourites database,
 * relative-time text, TinyDB's stored strings and lists, chat identity and the discussion Helper's
 * local store, and the extras ActivityUtils puts on the comment-screen intent. Each store test
 * reads back at least once through a fresh instance, which proves the data lives in the backing
 * store rather than in the object. Several tests begin by asserting empty stores, so they rely on
 * Robolectric giving each test a fresh application.
 */
package com.talmevel.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talmevel.learning.activity.ActivityCommentReply;
import com.talmevel.learning.api.models.posts.post.AuthorAvaterUrl;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;
import com.talmevel.learning.api.models.posts.post.Content;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.data.sqlite.FavouriteDbController;
import com.talmevel.learning.discussion.model.Attachment;
import com.talmevel.learning.discussion.model.AttachmentTypes;
import com.talmevel.learning.discussion.model.Chat;
import com.talmevel.learning.discussion.model.Group;
import com.talmevel.learning.discussion.model.Message;
import com.talmevel.learning.discussion.model.User;
import com.talmevel.learning.discussion.utils.Helper;
import com.talmevel.learning.model.ModelArticleCategory;
import com.talmevel.learning.model.ModelBase;
import com.talmevel.learning.model.ModelSponsor;
import com.talmevel.learning.utility.ActivityUtils;
import com.talmevel.learning.utility.TimeAgo;
import com.talmevel.learning.utility.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rules of the core classes that the screens rest on: bookmarks, "time ago", the stored lists of the
 * splash chain, the discussion's chat children and local store, and the comment screens' extras.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Millisecond units: MINUTE is 60,000, HOUR 3,600,000 and DAY 86,400,000, so 25 * HOUR is
     * 90,000,000 ms.
     */
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookmarksListLatestFirstAndDeleteByPostId() {
        // As ActivityArticleDetail writes them (site date text) and ActivityBookmark lists them
        FavouriteDbController db = new FavouriteDbController(context);
        // A readable site date becomes "16 Dec 2026". Text that cannot be parsed, as in the next
        // row, comes back as a null formatted date rather than an error.
        db.insertData(101, "http://127.0.0.1/101.png", "NEET dates", "2026-12-16T09:30:00", "Exam News");
        // Quotes and semicolons in the title must come back verbatim, and a null image URL stays
        // null rather than becoming empty text.
        db.insertData(102, null, "It's \"quoted\"; DROP TABLE favourite;", "not a date", "Careers");

        // Row 102 was inserted last yet is returned first, so the list shows the last inserted row
        // first.
        List<ModelBase> all = db.getAllData();
        assertEquals(2, all.size());
        assertEquals(102, all.get(0).getPostId());
        assertEquals("It's \"quoted\"; DROP TABLE favourite;", all.get(0).getPostTitle());
        assertNull(all.get(0).getPostImageUrl());
        assertNull(all.get(0).getFormattedDate());
        assertEquals("16 Dec 2026", all.get(1).getFormattedDate());
        assertEquals("Exam News", all.get(1).getPostCategory());

        // Deleting an id that has no row changes nothing and does not fail. Deletion matches the
        // post id, not the list position.
        db.deleteFav(999);
        assertEquals(2, db.getAllData().size());
        db.deleteFav(101);
        all = db.getAllData();
        assertEquals(1, all.size());
        assertEquals(102, all.get(0).getPostId());
        db.deleteAllFav();
        // A fresh controller still sees an empty list, so deleteAllFav removed the stored rows
        // themselves.
        assertTrue(new FavouriteDbController(context).getAllData().isEmpty());
    }

    /**
     * Most offsets sit a few seconds past a whole unit, so no bucket edge decides the outcome. For
     * example, 3 * HOUR + 5,000 ms reads as "3 hours ago".
     */
    @Test
    public void timeAgoBoundaries() {
        // now is read once, and TimeAgo reads the clock again later, so the elapsed time it sees
        // is slightly larger than each offset.
        long now = System.currentTimeMillis();
        // A date an hour in the future gives "just now" instead of a negative count.
        assertEquals("just now", TimeAgo.getTimeAgo(new Date(now + HOUR), context));
        assertEquals("just now", TimeAgo.getTimeAgo(new Date(now - 50_000), context));
        // 65 seconds gives the singular "a minute ago", while 50 seconds above still counts as
        // "just now".
        assertEquals("a minute ago", TimeAgo.getTimeAgo(new Date(now - MINUTE - 5_000), context));
        assertEquals("5 minutes ago", TimeAgo.getTimeAgo(new Date(now - 5 * MINUTE - 5_000), context));
        assertEquals("an hour ago", TimeAgo.getTimeAgo(new Date(now - 61 * MINUTE), context));
        assertEquals("3 hours ago", TimeAgo.getTimeAgo(new Date(now - 3 * HOUR - 5_000), context));
        // 25 hours shows as "yesterday", not "1 day ago", just as 61 minutes gives "an hour ago".
        assertEquals("yesterday", TimeAgo.getTimeAgo(new Date(now - 25 * HOUR), context));
        assertEquals("3 days ago", TimeAgo.getTimeAgo(new Date(now - 3 * DAY - 5_000), context));
        // After 31 days the text switches to an absolute date. The expected value uses "dd MMM
        // yyyy" in the US locale, so TimeAgo must format with that same pattern and locale.
        Date old = new Date(now - 31 * DAY);
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(old), TimeAgo.getTimeAgo(old, context));
    }

    @Test
    public void tinyDbKeepsTheSplashListsAndClears() {
        TinyDB tinyDB = new TinyDB(context);
        // A missing string key reads as empty text, not null, and missing lists read as empty
        // lists.
        assertEquals("", tinyDB.getString("userID"));
        assertTrue(tinyDB.getWPCategory("articleCategory").isEmpty());
        assertTrue(tinyDB.getSponsorData().isEmpty());

        // Ad units by position; a missing banner id is stored as "null" and keeps its place
        tinyDB.putListString("ad_adunit", new ArrayList<>(Arrays.asList("true", null, "inter-1")));
        // The null became the literal "null", so the list keeps three entries and index 2 still
        // holds "inter-1".
        assertEquals(Arrays.asList("true", "null", "inter-1"), tinyDB.getListString("ad_adunit"));
        // With "true" at index 0, HelperCode reports ad units enabled and reads the id at index 2
        // from this same stored list.
        assertTrue(HelperCode.isAdUnitsEnabled(context));
        assertEquals("inter-1", HelperCode.getAdUnitId(context, 2));

        // Categories keep their document id (the WordPress id the drawer opens) and order
        ModelArticleCategory exams = new ModelArticleCategory().withId("2");
        exams.setTitle("Exam News");
        ModelArticleCategory notes = new ModelArticleCategory().withId("3");
        notes.setTitle("Study Notes");
        tinyDB.putWPCategory("articleCategory", new ArrayList<>(Arrays.asList(exams, notes)));
        // This is read through a new TinyDB, so the categories were persisted, and both their
        // order and the id set by withId survive.
        ArrayList<ModelArticleCategory> categories = new TinyDB(context).getWPCategory("articleCategory");
        assertEquals(2, categories.size());
        assertEquals("2", categories.get(0).getId());
        assertEquals("Study Notes", categories.get(1).getTitle());

        tinyDB.putSponsorData(new ArrayList<>(Arrays.asList(
                new ModelSponsor("SKVZ", "SKVZ_1kvz.jpg", "http://127.0.0.1/s.jpg", "https://example.org"))));
        // After the store and reload, getName returns the second constructor argument and
        // getWebsite the fourth.
        ModelSponsor sponsor = new TinyDB(context).getSponsorData().get(0);
        assertEquals("SKVZ_1kvz.jpg", sponsor.getName());
        assertEquals("https://example.org", sponsor.getWebsite());

        tinyDB.putString("userID", "abc");
        // clear wipes every key, including the lists written above, and leaves the same empty
        // defaults as a new store.
        tinyDB.clear();
        assertEquals("", tinyDB.getString("userID"));
        assertTrue(tinyDB.getListString("ad_adunit").isEmpty());
        assertTrue(tinyDB.getSponsorData().isEmpty());
    }

    @Test
    public void chatChildrenAndChatsFromInboxMessages() {
        User me = user("aaaUser", "Me");
        User other = user("zzzUser", "Other");
        // Both users get the same chat child, and each finds the other's id (the inbox key) in it
        Chat mine = new Chat(other, me.getId());
        // The chat id is the same whichever user builds it, so both ends name one shared child.
        assertEquals(mine.getChatId(), new Chat(me, other.getId()).getChatId());
        // Given one participant's id, the chat child yields the other participant's id, in either
        // direction.
        assertEquals("zzzUser", Helper.getUserIdFromChatChild("aaaUser", mine.getChatId()));
        assertEquals("aaaUser", Helper.getUserIdFromChatChild("zzzUser", mine.getChatId()));

        Message message = new Message();
        message.setChatId(mine.getChatId());
        message.setSenderId("aaaUser");
        message.setSenderName("Me");
        message.setRecipientId("zzzUser");
        message.setRecipientName("Other");
        message.setDateTimeStamp("1000");
        // Passing true marks a message this user sent: the chat is named after and keyed by the
        // recipient and counts as read. Passing false keys the chat by the sender and leaves it
        // unread.
        Chat sent = new Chat(message, true);
        assertEquals("Other", sent.getChatName());
        assertEquals("zzzUser", sent.getUserId());
        assertTrue(sent.isRead());
        Chat received = new Chat(message, false);
        assertEquals("Me", received.getChatName());
        assertEquals("aaaUser", received.getUserId());
        assertFalse(received.isRead());
        assertFalse(received.isGroup());

        // In a group the chat is the group, whoever sent the message
        message.setChatId("groupPhysics");
        // With both chat id and recipient set to the group id, the chat is a group named after the
        // recipient, whoever the sender. A chat built from a message is not marked latest.
        message.setRecipientId("groupPhysics");
        message.setRecipientName("Physics");
        Chat groupChat = new Chat(message, false);
        assertTrue(groupChat.isGroup());
        assertEquals("Physics", groupChat.getChatName());
        assertFalse(groupChat.isLatest());

        // A group opened from its list is the latest one; the bare invitation message makes a chat too
        Group group = new Group();
        group.setId("groupPhysics");
        // A null user list reads back as an empty list, so callers can iterate without a null
        // check.
        group.setUserIds(null);
        assertTrue(group.getUserIds().isEmpty());
        // A chat built from a Group is marked latest, unlike one built from a message.
        assertTrue(new Chat(group).isLatest());
        Message invitation = new Message();
        invitation.setAttachmentType(AttachmentTypes.NONE_GROUP_INVITATION);
        // A message carrying only the invitation type and no ids still builds a chat without
        // throwing, and that chat is not a group.
        assertFalse(new Chat(invitation, true).isGroup());
    }

    @Test
    public void discussionStoreRoundTripsAndSignsOut() {
        Helper helper = new Helper(context);
        // A fresh store has no logged-in user (null, not an empty user) and empty lists for any
        // chat key.
        assertNull(helper.getLoggedInUser());
        assertTrue(helper.getMyUsers().isEmpty());
        assertTrue(helper.getMessages("chat").isEmpty());
        assertTrue(helper.getMessagesDeleted("chat").isEmpty());

        helper.setLoggedInUser(user("aaaUser", "Me"));
        User other = user("zzzUser", "Other");
        other.setOnline(true);
        helper.setMyUsers(new ArrayList<>(Arrays.asList(other)));
        Message message = new Message();
        message.setId("m1");
        message.setSenderId("zzzUser");
        message.setAttachmentType(AttachmentTypes.IMAGE);
        Attachment attachment = new Attachment();
        attachment.setName("photo.png");
        message.setAttachment(attachment);
        // Messages and deleted ids are kept per chat key. This image message carries a nested
        // attachment that must survive storage.
        helper.setMessages("chat", new ArrayList<>(Arrays.asList(message)));
        helper.setMessagesDeleted("chat", new ArrayList<>(Arrays.asList("m0")));

        // A new Helper reads everything back, including the online flag, the attachment name and
        // the deleted ids, so nothing is held only in the first instance.
        Helper again = new Helper(context);
        assertEquals("aaaUser", again.getLoggedInUser().getId());
        assertTrue(again.getMyUsers().get(0).isOnline());
        Message stored = again.getMessages("chat").get(0);
        assertEquals("photo.png", stored.getAttachment().getName());
        assertEquals(Arrays.asList("m0"), again.getMessagesDeleted("chat"));
        assertTrue(again.getMessages("other chat").isEmpty());

        // A received attachment and a sent one are kept in different folders
        File received = Helper.getFile(context, stored, "aaaUser");
        // The stored message was sent by zzzUser, so asking as aaaUser gives the received file and
        // asking as zzzUser gives the sent one. Both keep the attachment's name but have different
        // paths, and the received one lies under HelperCode's chat folder.
        File sent = Helper.getFile(context, stored, "zzzUser");
        assertEquals("photo.png", received.getName());
        assertFalse(received.equals(sent));
        assertTrue(received.getPath().startsWith(HelperCode.getAppFolderForChat(context)));

        // Setting a null user signs out, so a new Helper then finds no logged-in user.
        again.setLoggedInUser(null);
        assertNull(new Helper(context).getLoggedInUser());
    }

    @Test
    public void commentScreensAreStartedForResultWithTheirExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommentsAndReplies comment = new CommentsAndReplies(5, 0, "Anjali", "2026-12-16T09:30:00",
                new Content("Nice"), new AuthorAvaterUrl("http://127.0.0.1/a.png"));
        ArrayList<CommentsAndReplies> all = new ArrayList<>(Arrays.asList(comment));

        // The int is the post id, the first true asks for the dialog to open, and the final false
        // leaves the caller unfinished, as the last assertion checks.
        ActivityUtils.getInstance().invokeCommentDetails(activity, ActivityCommentReply.class, all, 101, comment, true, false);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 0 is the one the comment screens' callers handle
        assertEquals(0, started.requestCode);
        Intent intent = started.intent;
        // Extras are read by the keys the comment screens use. The list and the clicked comment
        // travel as parcelables and keep their size and ID.
        assertEquals(101, intent.getIntExtra("post_id", 0));
        assertTrue(intent.getBooleanExtra("should_dialog_open", false));
        assertEquals(1, intent.<CommentsAndReplies>getParcelableArrayListExtra("all_comment").size());
        assertEquals(Integer.valueOf(5), intent.<CommentsAndReplies>getParcelableExtra("clicked_comment").getID());
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds a User with only id and name set, leaving its other fields at their defaults.
     */
    private static User user(String id, String name) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        return user;
    }
}

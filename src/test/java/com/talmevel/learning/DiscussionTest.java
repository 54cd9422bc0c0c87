/*
 * Robolectric tests of the discussion screens, driven through their views. setUp resets StandIns,
 * signs a user in and fills TinyDB and Helper with that user, a mobile number, ad units and
 * sponsors. Each test builds activities with Robolectric, clicks their views and reads the
 * Realtime Database directly through db to check what the screens wrote under Chats, Inbox and
 * Groups. Navigation is checked by taking an activity's next started intent and often replaying it
 * into a new activity, so one test can follow a whole path from the hub to a conversation to an
 * inbox. Subscription keys written by setPlan decide whether the paid chats open.
 */
package com.talmevel.learning;

import static com.talmevel.learning.StandIns.next;
import static com.talmevel.learning.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.talmevel.learning.activity.ActivityProfile;
import com.talmevel.learning.activity.ActivityProfileEdit;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.discussion.activities.ActivityChat;
import com.talmevel.learning.discussion.activities.ActivityGroups;
import com.talmevel.learning.discussion.activities.ActivityHome;
import com.talmevel.learning.discussion.activities.ActivityUsers;
import com.talmevel.learning.discussion.adapters.AdapterViewPager;
import com.talmevel.learning.discussion.fragments.FragmentMyChats;
import com.talmevel.learning.discussion.model.Chat;
import com.talmevel.learning.discussion.model.Message;
import com.talmevel.learning.discussion.model.User;
import com.talmevel.learning.discussion.services.ServiceFetchMyUsers;
import com.talmevel.learning.discussion.utils.Helper;
import com.talmevel.learning.discussion.views.SwipeControlViewPager;
import com.talmevel.learning.model.ModelSponsor;
import com.talmevel.learning.utility.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The discussion area: the chat hub, the conversation, the discussion home, the users list
 * with its fetch service, group creation, forwarding and the groups list, against the Realtime
 * Database stand-in's sample groups and users.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    /**
     * Set again by setUp before each test: the application context, the TinyDB over it, and the
     * chat user stored as the logged-in user.
     */
    Context context;
    TinyDB tinyDB;
    User me;

    @Before
    public void setUp() {
        // reset comes before signIn, so the user signed in here is the one whose uid the rest of
        // setUp and every test build their chat ids and database paths from.
        StandIns.reset();
        FirebaseUser firebaseUser = StandIns.signIn("Asha Nair", "asha@example.com");
        context = RuntimeEnvironment.getApplication();
        // What sign-in and splash leave behind: the chat user, a filled profile, ad units, sponsors
        me = new User();
        // The chat user's id is the signed-in uid, so chat ids and inbox paths built from me in
        // the tests match those the screens write, as the db assertions check.
        me.setId(firebaseUser.getUid());
        me.setName("Asha Nair");
        me.setStatus("Life is beautiful!");
        me.setImage("");
        // The conversation test expects this user's name as senderName in the admin's inbox copy
        // after a send.
        new Helper(context).setLoggedInUser(me);
        tinyDB = new TinyDB(context);
        tinyDB.putString("userID", me.getId());
        // A non-empty mobile number passes the free chat's profile check;
        // freeChatNeedsProfileAndChatChildNaming empties it to reach the profile-edit redirect.
        tinyDB.putString("userMobile", "9876543210");
        StandIns.putAdUnits(tinyDB);
        ArrayList<ModelSponsor> sponsors = new ArrayList<>();
        // Each file name is paired by index with HelperCode.getSponsorPageName, so that list must
        // have at least six entries or get(i) throws.
        String[] names = {"SKVZ_1kvz.jpg", "SBEX_2bex.jpg", "SZSS_3zss.jpg", "SFML_4fml.jpg", "SKQA_5kqa.jpg", "SOWR_6owr.mp4"};
        for (int i = 0; i < names.length; i++)
            sponsors.add(new ModelSponsor(HelperCode.getSponsorPageName().get(i), names[i], "", "https://www.example.org/s" + i));
        tinyDB.putSponsorData(sponsors);
    }

    /**
     * Every click, send or open in these tests is followed by this call before anything is read
     * back, so queued work has a chance to run.
     */
    private static void idle() {
        StandIns.idle(50);
    }

    /** As StandIns.count, and 0 while the list is not there yet. */
    private static int count(RecyclerView rv) {
        // findViewById or getView can return null while a screen is still filling in; that case
        // counts as an empty list instead of reaching StandIns.count with null.
        return rv == null ? 0 : StandIns.count(rv);
    }

    private static View row(RecyclerView rv, int position) {
        // RecyclerView only creates view holders during layout, so the list is measured and laid
        // out at a fixed 1080 by 1920 first; a row that falls outside that area has no holder and
        // the assert fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static Object db(String path) {
        // getResult requires the get task to have completed, otherwise it throws. The raw value
        // comes back, so objects arrive as Map, arrays as List, and a missing path as null.
        return FirebaseDatabase.getInstance().getReference(path).get().getResult().getValue();
    }

    private static ActivityChat open(Intent intent) {
        // setup runs create, start, resume and makes the views visible; idle then gives the
        // conversation time to load its messages.
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, intent).setup().get();
        idle();
        return chat;
    }

    private static void send(ActivityChat chat, String text) {
        ((EditText) chat.findViewById(R.id.messageInput)).setText(text);
        chat.findViewById(R.id.messageSend).performClick();
        idle();
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Dialog fragments are added through a fragment transaction that runs later on the main
        // looper, so idle comes before the lookup by tag; a missing dialog fails with the tag as
        // its message.
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    /** The chat opened by the hub's free support button. */
    private Intent freeChatIntent() {
        // Goes through the hub's chatFreeBt button, so the intent carries exactly the extras the
        // hub puts on the free support chat.
        com.talmevel.learning.activity.ActivityChat hub =
                Robolectric.buildActivity(com.talmevel.learning.activity.ActivityChat.class).setup().get();
        hub.findViewById(R.id.chatFreeBt).performClick();
        return next(hub, ActivityChat.class);
    }

    private void setPlan(String startKey, String expireKey, int daysLeft) {
        // The start time is now, in the same pattern as the dates the premium test writes by hand.
        // The key pair chooses the plan: subscription_Date and subscription_Expire for the general
        // plan, subscription_Chat_Date and subscription_Chat_Expire for the chat plan.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.getDefault());
        tinyDB.putString(startKey, format.format(new Date()));
        tinyDB.putString(expireKey, HelperCode.getPlanExpireDate(daysLeft));
    }

    // Hub: live groups list, free support chat, a group only with a paid plan
    @Test
    public void hubListsGroupsAndOpensSupportChat() throws Exception {
        // The controller is kept so the hub can be paused, stopped and destroyed at the end of the
        // test.
        ActivityController<com.talmevel.learning.activity.ActivityChat> controller =
                Robolectric.buildActivity(com.talmevel.learning.activity.ActivityChat.class).setup();
        com.talmevel.learning.activity.ActivityChat hub = controller.get();
        RecyclerView groups = hub.findViewById(R.id.chatGroupRv);
        // Three groups are expected from the sample data; once they show, the shimmer placeholder
        // must be gone.
        waitFor("sample groups", () -> count(groups) == 3);
        assertEquals(View.GONE, hub.findViewById(R.id.chatGroupShimmer).getVisibility());
        assertEquals("Entrance Exams", ((TextView) row(groups, 0).findViewById(R.id.itemTitle)).getText().toString());

        // The free support conversation opens with chatType 1 and a Chat under extradatachat whose
        // user id is AdminFree.
        hub.findViewById(R.id.chatFree).performClick();
        Intent intent = next(hub, ActivityChat.class);
        assertEquals(1, intent.getIntExtra("chatType", 0));
        assertEquals("AdminFree", ((Chat) intent.getParcelableExtra("extradatachat")).getUserId());

        // setUp sets no plan, so tapping a group sends the user to the profile screen with
        // scrollDown set instead of opening the group.
        row(groups, 1).performClick();
        assertTrue(next(hub, ActivityProfile.class).getBooleanExtra("scrollDown", false));

        // once the hub is closed, a new group no longer reaches its list
        RecyclerView.Adapter<?> adapter = groups.getAdapter();
        // The adapter is held from before destroy. Writing groupNew afterwards must leave its
        // count at 3, which holds only if nothing left over from the destroyed hub still feeds
        // this adapter.
        controller.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("Groups").child("groupNew")
                .setValue(Map.of("id", "groupNew", "name", "New Group"));
        idle();
        assertEquals(3, adapter.getItemCount());
    }

    // Conversation: messages arrive from Chats/<chat>, a sent one lands there and in both inboxes
    @Test
    public void conversationShowsArrivingMessagesAndSends() throws Exception {
        ActivityChat chat = open(freeChatIntent());
        assertEquals("Admin Free", ((TextView) chat.findViewById(R.id.chatName)).getText().toString());
        // Rebuilt from the first admin chat and the user's id, the same chat id under which the
        // screen reads and writes messages.
        String chatId = new Chat(HelperCode.getAdminChat(0), me.getId()).getChatId();

        Message answer = new Message();
        answer.setId("a1");
        answer.setChatId(chatId);
        answer.setSenderId("AdminFree");
        answer.setBody("Welcome!");
        // A message written straight under Chats for this chat, with AdminFree as sender, acts as
        // the admin's reply; the open screen must show it without being reopened.
        FirebaseDatabase.getInstance().getReference("Chats").child(chatId).child("a1").setValue(answer);
        RecyclerView messages = chat.findViewById(R.id.messageRv);
        waitFor("arrived message", () -> count(messages) == 1);

        // After the send, Chats holds the reply and the sent message, two entries. Both inbox
        // entries, the user's under AdminFree and AdminFree's under the user, carry the latest
        // body, and the admin's copy also carries the sender's name.
        send(chat, "How do I apply for KEAM?");
        waitFor("sent message shown", () -> count(messages) == 2);
        assertEquals(2, ((Map<?, ?>) db("Chats/" + chatId)).size());
        assertEquals("How do I apply for KEAM?", db("Inbox/" + me.getId() + "/AdminFree/body"));
        assertEquals("How do I apply for KEAM?", db("Inbox/AdminFree/" + me.getId() + "/body"));
        assertEquals("Asha Nair", db("Inbox/AdminFree/" + me.getId() + "/senderName"));
    }

    // Discussion home: chats and groups tabs from the inbox, select and delete a chat
    @Test
    public void discussionHomeListsTabsAndDeletesChat() throws Exception {
        // Two sends leave the user with two inbox entries: a direct chat with AdminFree, and the
        // groupNursing group chat built from the group's database record.
        send(open(freeChatIntent()), "Hello support");
        send(open(ActivityChat.newIntent(context, new ArrayList<>(), groupChat("groupNursing"))), "Hi all");

        com.talmevel.learning.activity.ActivityChat hub =
                Robolectric.buildActivity(com.talmevel.learning.activity.ActivityChat.class).setup().get();
        hub.findViewById(R.id.chatDiscussion).performClick();
        // The hub's intent is replayed into a built ActivityHome, so the home screen starts with
        // exactly what the hub asked for.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next(hub, ActivityHome.class)).setup().get();
        SwipeControlViewPager pager = home.findViewById(R.id.viewPager);
        AdapterViewPager adapter = (AdapterViewPager) pager.getAdapter();
        // Tab 0 is expected to list direct chats and tab 1 groups; each tab's fragment view is
        // itself the RecyclerView, as the casts show.
        FragmentMyChats chats = (FragmentMyChats) adapter.getItem(0);
        FragmentMyChats groups = (FragmentMyChats) adapter.getItem(1);
        waitFor("tabs filled", () -> chats.getView() != null && groups.getView() != null
                && count((RecyclerView) chats.getView()) == 1 && count((RecyclerView) groups.getView()) == 1);
        assertEquals("opens on the groups tab", 1, pager.getCurrentItem());

        row((RecyclerView) groups.getView(), 0).performClick();
        Intent group = next(home, ActivityChat.class);
        // Group conversations open with chatType 3, against 1 for free support and 2 for premium
        // support in the other tests.
        assertEquals(3, group.getIntExtra("chatType", 0));

        pager.setCurrentItem(0);
        idle();
        // A long click starts selection mode: the contextual bar shows with a count of selected
        // chats, and delete asks for confirmation in the confirmtag dialog.
        row((RecyclerView) chats.getView(), 0).performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.cabContainer).getVisibility());
        assertEquals("1 selected", ((TextView) home.findViewById(R.id.selectedCount)).getText().toString());
        home.findViewById(R.id.action_delete).performClick();
        dialog(home, "confirmtag").getView().findViewById(R.id.confirmYes).performClick();
        idle();
        // Confirming removes the AdminFree inbox entry and its row in the chats tab only, while
        // the group row stays. Helper then records that chat's one message as deleted under its
        // chat id, and the contextual bar hides.
        assertNull(db("Inbox/" + me.getId() + "/AdminFree"));
        assertEquals(0, count((RecyclerView) chats.getView()));
        assertEquals(1, count((RecyclerView) groups.getView()));
        assertEquals(View.GONE, home.findViewById(R.id.cabContainer).getVisibility());
        String chatId = new Chat(HelperCode.getAdminChat(0), me.getId()).getChatId();
        assertEquals(1, new Helper(context).getMessagesDeleted(chatId).size());
    }

    private Chat groupChat(String groupId) {
        // The group is read as a Group from its database record; getResult requires the read to
        // have completed, and a missing id would give a null Group.
        com.talmevel.learning.discussion.model.Group group = FirebaseDatabase.getInstance()
                .getReference("Groups").child(groupId).get().getResult()
                .getValue(com.talmevel.learning.discussion.model.Group.class);
        return new Chat(group);
    }

    // Users list: filled by ServiceFetchMyUsers through the REST read; a created group reaches the hub
    @Test
    public void usersListFromServiceAndGroupCreate() throws Exception {
        // The current user is also written under User; the list is then expected to show the four
        // other users, so the current user is left out.
        FirebaseDatabase.getInstance().getReference("User").child(me.getId()).setValue(me);
        ActivityUsers users = Robolectric.buildActivity(ActivityUsers.class).setup().get();
        idle();
        // ActivityUsers does not fill the list itself but starts ServiceFetchMyUsers. Robolectric
        // records that start without running the service, so the intent is checked and then
        // handled by hand with buildIntentService.
        Intent service = shadowOf(users).getNextStartedService();
        assertNotNull("fetch service started", service);
        assertEquals(ServiceFetchMyUsers.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ServiceFetchMyUsers.class, service).create().handleIntent();
        RecyclerView list = users.findViewById(R.id.menu_recycler_view);
        waitFor("the four other users", () -> count(list) == 4);

        users.findViewById(R.id.btCreateGroup).performClick();
        // The create dialog shows one checkbox per listed user, four here; checking the first adds
        // one member besides the creator.
        View create = dialog(users, "groupcreatedialog").getView();
        ((EditText) create.findViewById(R.id.groupName)).setText("Study Circle");
        LinearLayout members = create.findViewById(R.id.groupMembers);
        assertEquals(4, members.getChildCount());
        ((CheckBox) members.getChildAt(0)).setChecked(true);
        create.findViewById(R.id.groupCreate).performClick();
        idle();

        com.talmevel.learning.activity.ActivityChat hub =
                Robolectric.buildActivity(com.talmevel.learning.activity.ActivityChat.class).setup().get();
        RecyclerView groups = hub.findViewById(R.id.chatGroupRv);
        waitFor("created group in the hub", () -> count(groups) == 4);
        boolean found = false;
        // Groups is scanned by name because the new group's key is generated. Its id must start
        // with group, and its userIds must hold two entries, the creator and the one checked user.
        for (Object group : ((Map<?, ?>) db("Groups")).values()) {
            Map<?, ?> g = (Map<?, ?>) group;
            if ("Study Circle".equals(g.get("name"))) {
                found = true;
                assertTrue(((String) g.get("id")).startsWith("group"));
                assertEquals(2, ((List<?>) g.get("userIds")).size());
                assertTrue(((List<?>) g.get("userIds")).contains(me.getId()));
            }
        }
        assertTrue("group written", found);
    }

    // Forward: a message selected in one conversation goes to the user picked on the users screen
    @Test
    public void forwardMessageToAnotherUser() throws Exception {
        // setMyUsers fills the users list directly, so four rows show without the fetch service
        // running.
        new Helper(context).setMyUsers(sampleUsers());
        ActivityUsers users = Robolectric.buildActivity(ActivityUsers.class).setup().get();
        RecyclerView list = users.findViewById(R.id.menu_recycler_view);
        assertEquals(4, count(list));
        // Tapping a user opens the conversation for a result with request code 99; that result
        // later carries the message to forward.
        row(list, 0).performClick();
        ShadowActivity.IntentForResult first = shadowOf(users).getNextStartedActivityForResult();
        assertEquals(99, first.requestCode);

        ActivityChat chat = open(first.intent);
        send(chat, "Notes for tomorrow");
        RecyclerView messages = chat.findViewById(R.id.messageRv);
        // Long-clicking the sent message selects it and shows chatForward; forwarding finishes the
        // chat with RESULT_OK.
        row(messages, 0).performLongClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatForward).getVisibility());
        chat.findViewById(R.id.chatForward).performClick();
        assertTrue(chat.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());

        // receiveResult hands the chat's result intent back to the users screen, which then shows
        // the userselectdialog picker. Row 1 is expected to be the second user from sampleUsers.
        shadowOf(users).receiveResult(first.intent, Activity.RESULT_OK, shadowOf(chat).getResultIntent());
        RecyclerView picker = dialog(users, "userselectdialog").getView().findViewById(R.id.userSelectRv);
        row(picker, 1).performClick();
        idle();
        ShadowActivity.IntentForResult second = shadowOf(users).getNextStartedActivityForResult();
        User target = sampleUsers().get(1);
        // Opening the conversation with the picked user delivers the forwarded message. That chat
        // then holds exactly one message, and the target's inbox entry for the current user
        // carries its body.
        open(second.intent);
        String chatId = new Chat(target, me.getId()).getChatId();
        Map<?, ?> forwarded = (Map<?, ?>) db("Chats/" + chatId);
        assertEquals(1, forwarded.size());
        assertEquals("Notes for tomorrow", ((Map<?, ?>) forwarded.values().iterator().next()).get("body"));
        assertEquals("Notes for tomorrow", db("Inbox/" + target.getId() + "/" + me.getId() + "/body"));
    }

    /**
     * Rebuilds User objects from the raw User map, keeping id, name and status. The order is that
     * of the map's values, which the row indexes in forwardMessageToAnotherUser rely on.
     */
    private static ArrayList<User> sampleUsers() {
        ArrayList<User> users = new ArrayList<>();
        for (Object u : ((Map<?, ?>) db("User")).values()) {
            Map<?, ?> m = (Map<?, ?>) u;
            User user = new User();
            user.setId((String) m.get("id"));
            user.setName((String) m.get("name"));
            user.setStatus((String) m.get("status"));
            users.add(user);
        }
        return users;
    }

    // Groups list: a group opens only with a paid plan; writing in it joins it and reaches each member's inbox
    @Test
    public void groupsListOpensGroupWithPlanOnly() throws Exception {
        ActivityGroups groups = Robolectric.buildActivity(ActivityGroups.class).setup().get();
        RecyclerView list = groups.findViewById(R.id.groupRv);
        waitFor("sample groups", () -> count(list) == 3);
        // Without a plan, a tap on the third group leads to the profile screen; after setPlan with
        // 30 days, the same tap opens the group chat with chatType 3.
        row(list, 2).performClick();
        next(groups, ActivityProfile.class);

        setPlan("subscription_Date", "subscription_Expire", 30);
        row(list, 2).performClick();
        Intent intent = next(groups, ActivityChat.class);
        assertEquals(3, intent.getIntExtra("chatType", 0));
        send(open(intent), "When is the deadline?");
        // Writing in groupScholarships joins it, for three members in all, and puts the body in
        // each member's inbox under the group id.
        List<?> members = (List<?>) db("Groups/groupScholarships/userIds");
        assertEquals(3, members.size());
        for (Object member : members)
            assertEquals("When is the deadline?", db("Inbox/" + member + "/groupScholarships/body"));

        // the home button, pressed twice, adds no made-up member and no id twice
        groups.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        groups.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        Map<?, ?> users = (Map<?, ?>) db("User");
        for (Object group : ((Map<?, ?>) db("Groups")).values()) {
            List<?> ids = (List<?>) ((Map<?, ?>) group).get("userIds");
            assertEquals(new HashSet<>(ids).size(), ids.size());
            for (Object id : ids) assertTrue(id + " is a user", users.containsKey(id) || me.getId().equals(id));
        }
    }

    // Rule: the premium support chat stays closed without a chat plan, however it is opened
    @Test
    public void premiumChatNeedsChatPlan() throws Exception {
        com.talmevel.learning.activity.ActivityChat hub =
                Robolectric.buildActivity(com.talmevel.learning.activity.ActivityChat.class).setup().get();
        // chatPremiumBt gives chatType 2. With no chat plan, the opened conversation finishes at
        // once and sends the user to the profile screen.
        hub.findViewById(R.id.chatPremiumBt).performClick();
        Intent premium = next(hub, ActivityChat.class);
        assertEquals(2, premium.getIntExtra("chatType", 0));
        ActivityChat refused = open(premium);
        assertTrue(refused.isFinishing());
        next(refused, ActivityProfile.class);

        // a general plan is not a chat plan; reopening from the discussion home keeps the type
        setPlan("subscription_Date", "subscription_Expire", 30);
        // Only the general plan keys are set here. newIntent for the premium admin chat still
        // carries chatType 2, so that chat is refused as well.
        Intent fromHome = ActivityChat.newIntent(context, new ArrayList<>(), new Chat(HelperCode.getAdminChat(1), me.getId()));
        assertEquals(2, fromHome.getIntExtra("chatType", 0));
        assertTrue(open(fromHome).isFinishing());
        // an expired chat plan
        tinyDB.putString("subscription_Chat_Date", "01/01/2026 9:00 AM");
        tinyDB.putString("subscription_Chat_Expire", "02/01/2026 9:00 AM");
        assertTrue(open(premium).isFinishing());
        assertNull(db("Chats"));

        // with a chat plan it opens, and the first message starts the 24 h session
        setPlan("subscription_Chat_Date", "subscription_Chat_Expire", 1);
        ActivityChat open = open(premium);
        assertFalse(open.isFinishing());
        assertEquals("24 Hours available", ((TextView) open.findViewById(R.id.chatStatus)).getText().toString());
        send(open, "Premium question");
        assertFalse(tinyDB.getString("subscription_premium_chat_date_start").isEmpty());
        assertEquals("Premium question", db("Inbox/AdminPremium/" + me.getId() + "/body"));
        // reopened in the minute the session started, it is still available
        HelperCode.saveCurrentDateTime(context, tinyDB.getString("subscription_premium_chat_date_start"));
        assertFalse(open(premium).isFinishing());

        // a session started over a day ago is over
        tinyDB.putString("subscription_premium_chat_date_start", "01/01/2026 9:00 AM");
        HelperCode.saveCurrentDateTime(context, "03/01/2026 9:00 AM");
        assertTrue(open(premium).isFinishing());
    }

    // Rule: the free chat needs a filled profile; chat children join both ids and split back
    @Test
    public void freeChatNeedsProfileAndChatChildNaming() {
        // An empty mobile number makes the free chat button open ActivityProfileEdit with
        // isContinue set instead of the chat.
        tinyDB.putString("userMobile", "");
        com.talmevel.learning.activity.ActivityChat hub =
                Robolectric.buildActivity(com.talmevel.learning.activity.ActivityChat.class).setup().get();
        hub.findViewById(R.id.chatFree).performClick();
        assertTrue(next(hub, ActivityProfileEdit.class).getBooleanExtra("isContinue", false));

        // These ids fall on either side of typical uids in string order. The chat child must be
        // the same whichever side builds it, and getUserIdFromChatChild must give back the other
        // side's id from either side.
        User low = new User();
        low.setId("0aaa");
        User high = new User();
        high.setId("zzzz");
        for (User other : Arrays.asList(low, high)) {
            String child = new Chat(other, me.getId()).getChatId();
            assertEquals(child, new Chat(me, other.getId()).getChatId());
            assertEquals(other.getId(), Helper.getUserIdFromChatChild(me.getId(), child));
            assertEquals(me.getId(), Helper.getUserIdFromChatChild(other.getId(), child));
        }
    }
}

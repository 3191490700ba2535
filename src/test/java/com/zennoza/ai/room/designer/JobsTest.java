/*
 * Robolectric tests that drive the app's activities end to end against an in-memory Firestore
 * whose writes, listeners and task results run posted on the main looper. Most tests chain the
 * same helpers: rooms or openRoom seed data, an activity is launched, and next builds whichever
 * activity it started. idle and await pump the looper so posted writes and callbacks run before
 * each assertion. mRoom is shared between openRoom and the test that called it, and Glide is torn
 * down after every test.
 */
package com.zennoza.ai.room.designer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.*;
import com.google.firebase.storage.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.mockito.*;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The jobs of shared/jobs.md, on a screen tall enough for three redesign rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class JobsTest {

    /**
     * A file Uri for the app's own PNG drawable, given relative to the working directory, so the
     * tests must run from the folder that holds src.
     */
    private static final Uri PNG = Uri.fromFile(new File("src/main/res/drawable/image_plus.png"));

    /**
     * Set by openRoom once its add has committed; tests then write to the room through it.
     */
    private DocumentReference mRoom;

    /** Glide keeps the first test's cache folder, which a later test's FileProvider doesn't cover. */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private void idle(int seconds) {
        // Advances the main looper's clock by this many seconds and runs each task due by then; 0
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Idles until what Glide or the storage server do on their threads is done. */
    private void await(BooleanSupplier done) throws Exception {
        // Polls up to 99 times, 50 ms apart, about five seconds in all, pumping the looper each
        // time so that callbacks posted from other threads run.
        for (int i = 0; i < 99 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs in, and then the user's rooms. */
    private CollectionReference rooms() {
        // Each call signs in again, and FirebaseAuth here gives every anonymous sign-in a new uid,
        // so the path belongs to the latest sign-in, which MainActivity then reads as well.
        FirebaseAuth.getInstance().signInAnonymously();
        return FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid())
                .collection("properties").document("home").collection("rooms");
    }

    private <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity is taken
        // only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with that very intent, so the extras set by newInstance reach the activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Adds a room named Den as MainActivity does, sets one field, and opens it as its row does. */
    private RoomActivity openRoom(String field, Object value) {
        // mRoom is set only when idle(0) runs the add's success listener.
        rooms().add(ImmutableMap.of("name", "Den", "created", new Date())).addOnSuccessListener(room -> mRoom = room);
        idle(0);
        mRoom.update(field, value);
        // MainActivity serves only as the context that starts RoomActivity.
        RoomActivity.newInstance(Robolectric.setupActivity(MainActivity.class), "home", mRoom.getId());
        return next(RoomActivity.class);
    }

    /** Opens the app's PNG placeholder, uploaded through the storage stand-in, as a finished redesign. */
    private SingleRemodelActivity openRedesign() {
        // Stored under the name test; idle(0) has to finish the upload, because getResult is read
        // at once and throws if its task is not complete.
        StorageReference photo = FirebaseStorage.getInstance().getReference().child("test");
        photo.putFile(PNG);
        idle(0);
        SingleRemodelActivity.newInstance(Robolectric.setupActivity(MainActivity.class), "Modern", photo.getDownloadUrl().getResult().toString());
        return next(SingleRemodelActivity.class);
    }

    private void answerDialog(Activity activity, int menuItem, String text) {
        shadowOf(activity).clickMenuItem(menuItem);
        // The dialog that the menu click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null types nothing, for a dialog that is only confirmed.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.rename_input)).setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private View row(Activity activity, int position, int view) {
        RecyclerView list = activity.findViewById(activity instanceof MainActivity ? R.id.main_recycler : R.id.room_redesigns_recycler);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so asking
        // for a position past what fits on screen fails here.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void assertHelperText(int text, Activity activity) {
        assertEquals(activity.getString(text), text(activity.findViewById(R.id.room_helper_text)));
    }

    private void pickPhoto(Activity activity, Uri photo) {
        activity.findViewById(R.id.room_thumbnail).performClick();
        // Takes the picker intent that the thumbnail click started and answers it with RESULT_OK
        // and the photo as data, as a picker would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        idle(0);
    }

    @Test
    public void startSignsInAnonymouslyAndOpensMain() {
        Robolectric.setupActivity(StartupActivity.class);
        idle(2);
        // logEvent logs the event name first, so the first FirebaseAnalytics log line starts with
        // the name of the first event logged at startup.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("sign_up"));
        assertNotNull(FirebaseAuth.getInstance().getUid());
        next(MainActivity.class);
    }

    @Test
    public void availableUpdateStartsTheImmediateFlowInstead() {
        FakeAppUpdateManager manager = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        manager.setUpdateAvailable(2, 1);
        // While the try block is open, every static call on AppUpdateManagerFactory answers with
        // the fake manager, which covers StartupActivity's setup and two seconds of looper time.
        try (MockedStatic<AppUpdateManagerFactory> factory = Mockito.mockStatic(AppUpdateManagerFactory.class, create -> manager)) {
            Robolectric.setupActivity(StartupActivity.class);
            idle(2);
        }
        assertTrue(manager.isImmediateFlowVisible());
        // No activity was started, so startup did not go on to MainActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mainListsRoomsNewestFirstAddsNamedOnesAndOpensOne() {
        // Date(1) is one millisecond past the epoch, older than any room added now, so Old sorts
        // last in the newest-first list.
        rooms().add(ImmutableMap.of("name", "Old", "created", new Date(1)));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A single space trims to empty, so this adds nothing and the list ends up with two rooms
        // rather than three.
        answerDialog(activity, R.id.menu_add, " ");
        // Stored trimmed as Kitchen, which as the newest room takes position 0.
        answerDialog(activity, R.id.menu_add, " Kitchen ");
        assertEquals("Old", text(row(activity, 1, R.id.property_name)));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.main_recycler)).getAdapter().getItemCount());
        assertEquals(DateFormat.getDateFormat(activity).format(new Date(1)), text(row(activity, 1, R.id.property_date)));
        row(activity, 0, R.id.property_card).performClick();
        // Checks that the room opened by tapping row 0 takes its title from the room's name.
        assertEquals("Kitchen", next(RoomActivity.class).getSupportActionBar().getTitle());
    }

    @Test
    public void roomScreenFollowsTheUploadTypeAndGenerationAndCloses() throws Exception {
        // Opens a room of type Office with no photo, so the screen starts in its photo-needed
        // state.
        RoomActivity activity = openRoom("type", "Office");
        AutoCompleteTextView type = activity.findViewById(R.id.room_type_autocomplete);
        ImageView thumbnail = activity.findViewById(R.id.room_thumbnail);
        View random = activity.findViewById(R.id.room_random_button);
        assertEquals("Den", activity.getSupportActionBar().getTitle());
        assertEquals("Office", text(type));
        assertHelperText(R.string.room_photo_needed_text, activity);
        assertEquals(R.drawable.image_plus, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        assertFalse(type.isEnabled() || random.isEnabled());
        // A file that does not exist makes the upload fail, and only the error toast is shown.
        pickPhoto(activity, Uri.parse("file:///missing.png"));
        assertEquals(activity.getString(R.string.error_uploading_room), ShadowToast.getTextOfLatestToast());
        pickPhoto(activity, PNG);
        assertHelperText(R.string.redesign_ready_text, activity);
        assertTrue(type.isEnabled() && random.isEnabled());
        // Glide loads the picked photo on its own threads; await waits until the placeholder has
        // been replaced.
        await(() -> thumbnail.getDrawable() != null && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.image_plus);
        // Picks position 2 of the type list, which the field is then expected to show as Kitchen.
        type.getOnItemClickListener().onItemClick(null, null, 2, 2);
        // Sets generating directly, so the screen switches to its generating state and disables
        // its controls.
        mRoom.update("generating", true);
        idle(0);
        assertEquals("Kitchen", text(type));
        assertHelperText(R.string.generating_image, activity);
        assertFalse(type.isEnabled() || random.isEnabled());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void styleButtonsAddRedesignsListedByStatus() {
        RoomActivity activity = openRoom("photoUrl", "file:///photo.png");
        View empty = activity.findViewById(R.id.room_redesigns_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Written straight to the redesigns collection with created at the epoch, so it is older
        // than any redesign a button adds and stays below them.
        FirebaseFirestore.getInstance().batch().set(mRoom.collection("redesigns").document(),
                ImmutableMap.of("style", "Vintage", "status", "UPDATE_REQUIRED", "created", new Date(0))).commit();
        activity.findViewById(R.id.room_modern_button).performClick();
        idle(0);
        assertEquals(View.GONE, empty.getVisibility());
        assertHelperText(R.string.generating_image, activity);
        assertEquals(View.VISIBLE, row(activity, 0, R.id.redesign_progress).getVisibility());
        assertEquals(activity.getColor(R.color.modern_bg), ((MaterialCardView) row(activity, 0, R.id.redesign_style_card)).getCardBackgroundColor().getDefaultColor());
        assertEquals(View.VISIBLE, row(activity, 1, R.id.redesign_update_required).getVisibility());
        // After four seconds of looper time, the Modern redesign's row shows its image instead of
        // its progress bar.
        idle(4);
        assertEquals(View.VISIBLE, row(activity, 0, R.id.redesign_image).getVisibility());
        activity.findViewById(R.id.room_random_button).performClick();
        idle(0);
        // The random button picks one of these five styles, and its redesign, being the newest,
        // takes row 0.
        assertTrue(Arrays.asList("Modern", "Minimalist", "Professional", "Tropical", "Vintage").contains(text(row(activity, 0, R.id.redesign_style))));
        // Row 1 is now the Modern redesign, pushed down by the random one.
        row(activity, 1, R.id.redesign_card).performClick();
        Intent opened = next(SingleRemodelActivity.class).getIntent();
        assertEquals("Modern", opened.getStringExtra("style"));
        // The room's photoUrl is what the row passes on as the url extra.
        assertEquals("file:///photo.png", opened.getStringExtra("url"));
    }

    @Test
    public void menuRenamesWithATrimmedNameAndDeletes() {
        RoomActivity activity = openRoom("type", "Office");
        // A blank name leaves the title unchanged.
        answerDialog(activity, R.id.menu_pencil, " ");
        assertEquals("Den", activity.getSupportActionBar().getTitle());
        answerDialog(activity, R.id.menu_pencil, " Study ");
        assertEquals("Study", activity.getSupportActionBar().getTitle());
        answerDialog(activity, R.id.menu_delete, null);
        assertTrue(activity.isFinishing());
        // The check runs when idle delivers the room's snapshot, which must show the document as
        // deleted.
        mRoom.addSnapshotListener((value, error) -> assertFalse(value.exists()));
        idle(0);
    }

    @Test
    public void redesignShowsOverABlurredCopyDownloadsSharesAndCloses() throws Exception {
        SingleRemodelActivity activity = openRedesign();
        ImageView image = activity.findViewById(R.id.single_image_image);
        ImageView backdrop = activity.findViewById(R.id.single_image_image_bg);
        assertEquals("Modern", activity.getSupportActionBar().getTitle());
        // The redesign and its blurred backdrop both load through Glide off the main thread.
        await(() -> image.getDrawable() != null && backdrop.getDrawable() != null);
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        await(() -> activity.getString(R.string.remodel_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        // The download is saved through the content resolver, with the style name plus .jpg as its
        // display name.
        assertEquals("Modern.jpg", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_display_name"));
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Share starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The image goes out as a content Uri of the app's FileProvider, and the receiver is
        // granted read permission on it.
        assertEquals("com.zennoza.ai.room.designer.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}

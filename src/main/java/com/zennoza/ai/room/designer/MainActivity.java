/*
 * Shows the signed-in user's rooms in a RecyclerView fed by a FirebaseUI adapter that listens to a
 * Firestore query, and writes new rooms from an options-menu dialog. getRooms resolves one path
 * for both the read and the write, so an added room reaches the list only through the adapter's
 * listener. The adapter is attached and started in onCreate and stopped in onDestroy.
 */
package com.zennoza.ai.room.designer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.Date;

/** Lists the user's rooms, newest first, and adds new ones. Tapping a room opens it. */
public class MainActivity extends AppCompatActivity {

    /** Each user has one property, under this id. */
    private static final String PROPERTY_ID = "home";

    /**
     * Created and started in onCreate and stopped in onDestroy, so it keeps listening while the
     * activity is in the background.
     */
    private FirestoreRecyclerAdapter<Room, RoomHolder> mAdapter;

    /** The root of a new task, so that Back leaves the app rather than the startup screen. */
    public static void newInstance(final Context context) {
        context.startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Needs a signed-in user, since the uid names the users document; the uid is read on each
     * call, so the path follows whoever is signed in at that moment.
     */
    private CollectionReference getRooms() {
        return FirebaseFirestore.getInstance()
                .collection("users")
                .document(FirebaseAuth.getInstance().getUid())
                .collection("properties")
                .document(PROPERTY_ID)
                .collection("rooms");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ordering by created also makes Firestore leave out any room document that lacks that
        // field, which onBindViewHolder relies on when it formats model.created.
        final FirestoreRecyclerOptions<Room> mOptions = new FirestoreRecyclerOptions.Builder<Room>()
                .setQuery(getRooms().orderBy("created", Query.Direction.DESCENDING), Room.class).build();

        mAdapter = new FirestoreRecyclerAdapter<Room, RoomHolder>(mOptions) {
            @NonNull
            @Override
            public RoomHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
                return new RoomHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_room, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull final RoomHolder holder, final int position, @NonNull final Room model) {
                // Room has no id field, so the document id is taken from the snapshot at the same
                // position.
                final String roomId = getSnapshots().getSnapshot(position).getId();
                holder.mPropertyName.setText(model.name);
                // Uses the device locale's short date format, so only the date is shown and not
                // the time.
                holder.mPropertyDate.setText(DateFormat.getDateFormat(MainActivity.this).format(model.created.toDate()));
                // roomId is captured on each bind, so a recycled holder opens the room it shows
                // now, not the one it first held.
                holder.mCard.setOnClickListener(v -> RoomActivity.newInstance(MainActivity.this, PROPERTY_ID, roomId));
            }
        };

        ((RecyclerView) findViewById(R.id.main_recycler)).setAdapter(mAdapter);
        mAdapter.startListening();
    }

    @Override
    protected void onDestroy() {
        mAdapter.stopListening();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // Inflated with no parent because the AlertDialog supplies the container.
            final View mDialogView = getLayoutInflater().inflate(R.layout.dialog_rename, null);
            final AppCompatEditText mNameInput = mDialogView.findViewById(R.id.rename_input);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.add_room)
                    .setView(mDialogView)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        final String name = mNameInput.getText().toString().trim();
                        // Blank or whitespace-only input adds nothing.
                        if (!TextUtils.isEmpty(name)) {
                            // created is set to now, so the new room sorts first; the write's task
                            // is not awaited, and the row appears through the adapter's listener.
                            getRooms().add(ImmutableMap.of("name", name, "created", new Date()));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // True marks the add item as handled; any other item goes to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

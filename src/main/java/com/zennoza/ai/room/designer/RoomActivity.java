/*
 * Shows one room of a property. A snapshot listener on the room's Firestore document drives the
 * title, room-type field, thumbnail, helper text and whether the style buttons are enabled. A
 * FirestoreRecyclerAdapter lists the room's redesigns, newest first. Tapping the thumbnail picks
 * an image, uploads it to Cloud Storage and writes its download URL back as photoUrl, which the
 * listener then shows. A style button writes a PROCESSING redesign and sets the room's generating
 * flag in one batch, and the toolbar menu renames or deletes the room; both listeners start in
 * onCreate and are released in onDestroy.
 */
package com.zennoza.ai.room.designer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class RoomActivity extends AppCompatActivity {

    /**
     * Lists the redesigns subcollection; it starts listening at the end of onCreate and stops in
     * onDestroy.
     */
    private FirestoreRecyclerAdapter<RoomRedesign, RoomRedesignHolder> mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Registration of the room document's snapshot listener, kept so onDestroy can remove it.
     */
    private ListenerRegistration mListener;

    /**
     * Starts this screen for one room; getPropertyId and getRoomId read the two extras back, and
     * every Firestore and Storage path in this class is built from them.
     */
    public static void newInstance(final Context context, final String propertyId, final String roomId) {
        context.startActivity(new Intent(context, RoomActivity.class)
                .putExtra("property_id", propertyId)
                .putExtra("room_id", roomId));
    }

    private String getPropertyId() {
        return getIntent().getStringExtra("property_id");
    }

    private String getRoomId() {
        return getIntent().getStringExtra("room_id");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Path users/{uid}/properties/{propertyId}/rooms/{roomId}, which relies on a signed-in
        // user to supply the uid.
        final DocumentReference mReference = FirebaseFirestore.getInstance()
                .collection("users")
                .document(FirebaseAuth.getInstance().getUid())
                .collection("properties")
                .document(getPropertyId())
                .collection("rooms")
                .document(getRoomId());

        final AutoCompleteTextView mRoomType = findViewById(R.id.room_type_autocomplete);
        final ImageView mRoomThumb = findViewById(R.id.room_thumbnail);
        final View mRedesignsEmpty = findViewById(R.id.room_redesigns_empty);
        mRecyclerView = findViewById(R.id.room_redesigns_recycler);
        final TextView mHelperText = findViewById(R.id.room_helper_text);
        // Positions in this array line up with the dropdown items, which lets the item-click
        // listener turn a click position into the type string it stores.
        final String[] mRoomTypes = getResources().getStringArray(R.array.room_types);
        final Button mModern = findViewById(R.id.room_modern_button);
        final Button mMinimalist = findViewById(R.id.room_minimalist_button);
        final Button mProfessional = findViewById(R.id.room_professional_button);
        final Button mTropical = findViewById(R.id.room_tropical_button);
        final Button mVintage = findViewById(R.id.room_vintage_button);
        final Button mRandom = findViewById(R.id.room_random_button);

        // The random button must stay last: its handler calls nextInt(size - 1), so with six
        // buttons nextInt(5) returns 0 to 4, always one of the five style buttons.
        final List<Button> mButtons = Arrays.asList(mModern,
                mMinimalist,
                mProfessional,
                mTropical,
                mVintage,
                mRandom);

        // Each style button passes a fixed style string, and the color switch in onBindViewHolder
        // matches these same strings.
        mModern.setOnClickListener(view -> generateRemodel(mReference, "Modern"));
        mMinimalist.setOnClickListener(view -> generateRemodel(mReference, "Minimalist"));
        mProfessional.setOnClickListener(view -> generateRemodel(mReference, "Professional"));
        mTropical.setOnClickListener(view -> generateRemodel(mReference, "Tropical"));
        mVintage.setOnClickListener(view -> generateRemodel(mReference, "Vintage"));
        // picks one of the style buttons (the random button is last and excluded)
        mRandom.setOnClickListener(view -> mButtons.get(new Random()
                .nextInt(mButtons.size() - 1))
                .callOnClick());

        // Fires once with the current room and again on every change, including this screen's own
        // writes to type, photoUrl and generating, so the views follow Firestore rather than being
        // set directly after each write. An error or a missing document leaves the views as they
        // are.
        mListener = mReference.addSnapshotListener((value, error) -> {
            if (error == null && value != null && value.exists()) {
                final Room mRoom = value.toObject(Room.class);
                getSupportActionBar().setTitle(mRoom.name);
                if (!TextUtils.isEmpty(mRoom.type)) {
                    // Passing false skips filtering, so showing the saved type does not pop up the
                    // dropdown.
                    mRoomType.setText(mRoom.type, false);
                }

                // show room instructions
                if (mRoom.generating) {
                    mHelperText.setText(R.string.generating_image);
                } else if (TextUtils.isEmpty(mRoom.photoUrl)) {
                    mHelperText.setText(R.string.room_photo_needed_text);
                } else {
                    mHelperText.setText(R.string.redesign_ready_text);
                }

                // load in photo if one exists
                if (!TextUtils.isEmpty(mRoom.photoUrl)) {
                    Glide.with(this).load(mRoom.photoUrl).into(mRoomThumb);
                } else {
                    mRoomThumb.setImageResource(R.drawable.image_plus);
                }

                // disable generate buttons if no room photo or a generation is already running
                final boolean disabled = mRoom.generating || TextUtils.isEmpty(mRoom.photoUrl);
                // Example: with generating false and an empty photoUrl everything is still
                // disabled, so no style can be requested until a photo exists.
                for (final Button button : mButtons) {
                    button.setEnabled(!disabled);
                }
                // The type dropdown is locked together with the buttons.
                mRoomType.setEnabled(!disabled);
            }
        });

        mRoomType.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_item, mRoomTypes));
        // Writes the chosen type straight to the room; the snapshot listener then echoes it back
        // into the field.
        mRoomType.setOnItemClickListener((parent, view, i, l) -> mReference.update("type", mRoomTypes[i]));

        // The picked image arrives in the callback registered on galleryActivityLauncher.
        mRoomThumb.setOnClickListener(v -> galleryActivityLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build()));

        // Same room path as mReference, one level down into redesigns. It is ordered by created
        // descending below, so the newest redesign sits at position 0, which the scroll in
        // generateRemodel depends on.
        final Query mQuery = FirebaseFirestore.getInstance()
                .collection("users")
                .document(FirebaseAuth.getInstance().getUid())
                .collection("properties")
                .document(getPropertyId())
                .collection("rooms")
                .document(getRoomId())
                .collection("redesigns");

        final FirestoreRecyclerOptions<RoomRedesign> mOptions = new FirestoreRecyclerOptions.Builder<RoomRedesign>()
                .setQuery(mQuery.orderBy("created", Query.Direction.DESCENDING), RoomRedesign.class).build();

        mAdapter = new FirestoreRecyclerAdapter<RoomRedesign, RoomRedesignHolder>(mOptions) {
            @NonNull
            @Override
            public RoomRedesignHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
                return new RoomRedesignHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_redesign, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull final RoomRedesignHolder holder, final int position, @NonNull final RoomRedesign model) {

                // Status decides what shows. PROCESSING shows the spinner and style label over a
                // blank image. SUCCESS shows the label and the image. UPDATE_REQUIRED shows only
                // the update notice. Any other status hides everything but keeps the image's
                // space.
                holder.mLoading.setVisibility("PROCESSING".equals(model.status) ? View.VISIBLE : View.GONE);
                holder.mUpdateRequired.setVisibility("UPDATE_REQUIRED".equals(model.status) ? View.VISIBLE : View.GONE);
                holder.mStyleCard.setVisibility("SUCCESS".equals(model.status) || "PROCESSING".equals(model.status) ? View.VISIBLE : View.GONE);
                // INVISIBLE rather than GONE keeps the image's layout space while no image is
                // shown.
                holder.mImage.setVisibility("SUCCESS".equals(model.status) ? View.VISIBLE : View.INVISIBLE);
                holder.mStyle.setText(model.style);

                if ("SUCCESS".equals(model.status)) {
                    Glide.with(RoomActivity.this).load(model.url).into(holder.mImage);
                    holder.mCard.setOnClickListener(v -> SingleRemodelActivity.newInstance(RoomActivity.this, model.style, model.url));
                } else {
                    // Holders are recycled, so the listener is cleared here; otherwise a row
                    // reused from a SUCCESS item would still open that item's image.
                    holder.mCard.setOnClickListener(null);
                }

                // Colors the style label using the same strings the style buttons write.
                switch (model.style) {
                    case "Modern":
                        holder.mStyleCard.setCardBackgroundColor(getResources().getColor(R.color.modern_bg));
                        break;
                    case "Minimalist":
                        holder.mStyleCard.setCardBackgroundColor(getResources().getColor(R.color.minimalist_bg));
                        break;
                    case "Professional":
                        holder.mStyleCard.setCardBackgroundColor(getResources().getColor(R.color.teal_200));
                        break;
                    case "Tropical":
                        holder.mStyleCard.setCardBackgroundColor(getResources().getColor(R.color.tropical_bg));
                        break;
                    case "Vintage":
                        holder.mStyleCard.setCardBackgroundColor(getResources().getColor(R.color.vintage_bg));
                        break;
                }
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Runs after each snapshot the adapter applies, so the empty view follows the live
                // count; for example, it reappears when the last redesign is deleted.
                mRedesignsEmpty.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        };

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.startListening();
    }

    /**
     * Registered as a field initializer, so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires. A null uri means the picker was dismissed, and
     * nothing happens.
     */
    ActivityResultLauncher<PickVisualMediaRequest> galleryActivityLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            uri -> {
                if (uri != null) {
                    // Uploads to rooms/{uid}/{propertyId}/{roomId}, one object per room, so a new
                    // photo replaces the earlier one. It then chains a request for the object's
                    // download URL.
                    FirebaseStorage.getInstance()
                            .getReference().child("rooms")
                            .child(FirebaseAuth.getInstance().getUid())
                            .child(getPropertyId())
                            .child(getRoomId())
                            .putFile(uri)
                            .continueWithTask(task -> task.getResult().getMetadata().getReference().getDownloadUrl())
                            .addOnCompleteListener(this, task -> {
                                // On success the URL is stored as photoUrl, and the snapshot
                                // listener then loads the thumbnail and enables the buttons. A
                                // failed upload makes getResult throw inside the continuation, so
                                // that case also ends in the toast.
                                if (task.isSuccessful()) {
                                    FirebaseFirestore.getInstance().collection("users")
                                            .document(FirebaseAuth.getInstance().getUid())
                                            .collection("properties")
                                            .document(getPropertyId())
                                            .collection("rooms")
                                            .document(getRoomId())
                                            .update("photoUrl", task.getResult().toString());
                                } else {
                                    Toast.makeText(this, R.string.error_uploading_room, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });

    private void generateRemodel(final DocumentReference mReference, final String style) {
        final WriteBatch mBatch = FirebaseFirestore.getInstance().batch();
        mBatch.set(mReference.collection("redesigns").document(),
                ImmutableMap.of(
                        "style", style,
                        "status", "PROCESSING",
                        "created", new Date(),
                        "ua", "android-1")
        );
        mBatch.update(mReference, "generating", true);
        // The listener is scoped to this activity. Scrolling to 0 reveals the new row because the
        // list is ordered by created descending.
        mBatch.commit().addOnSuccessListener(this, task -> mRecyclerView.smoothScrollToPosition(0));
    }

    @Override
    protected void onDestroy() {
        // Releases both Firestore listeners started in onCreate.
        mAdapter.stopListening();
        mListener.remove();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rename_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Rebuilds the same room path that onCreate uses.
        final DocumentReference mReference = FirebaseFirestore.getInstance()
                .collection("users")
                .document(FirebaseAuth.getInstance().getUid())
                .collection("properties")
                .document(getPropertyId())
                .collection("rooms")
                .document(getRoomId());

        switch (item.getItemId()) {
            case R.id.menu_pencil:
                FirebaseAnalytics.getInstance(this).logEvent("clicked_edit_room_name", null);
                final View mDialogView = getLayoutInflater().inflate(R.layout.dialog_rename, null);
                final AppCompatEditText mRenameInput = mDialogView.findViewById(R.id.rename_input);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.rename_room)
                        .setMessage(R.string.rename_room_text)
                        .setView(mDialogView)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // The input is trimmed, and a blank or whitespace-only name is
                            // ignored, leaving the stored name unchanged.
                            final String name = mRenameInput.getText().toString().trim();
                            if (!TextUtils.isEmpty(name)) {
                                mReference.update("name", name);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            case R.id.menu_delete:
                FirebaseAnalytics.getInstance(this).logEvent("clicked_delete_room", null);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.delete_room)
                        .setMessage(R.string.are_you_sure_delete_room)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Deletes the room document without waiting for the result, then
                            // closes the screen.
                            mReference.delete();
                            RoomActivity.this.finish();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            // The up arrow enabled in onCreate just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

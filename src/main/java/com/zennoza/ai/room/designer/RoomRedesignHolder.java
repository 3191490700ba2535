/*
 * Caches the six views of one redesign row at construction. The fields are package-private, so the
 * adapter in RoomActivity sets them directly, switching their visibility and content by each
 * redesign's status and style.
 */
package com.zennoza.ai.room.designer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public class RoomRedesignHolder extends RecyclerView.ViewHolder {

    ImageView mImage;
    ProgressBar mLoading;
    TextView mStyle;
    MaterialCardView mStyleCard;
    MaterialCardView mCard;
    TextView mUpdateRequired;

    public RoomRedesignHolder(final View view) {
        super(view);
        mImage = view.findViewById(R.id.redesign_image);
        mLoading = view.findViewById(R.id.redesign_progress);
        mStyle = view.findViewById(R.id.redesign_style);
        mStyleCard = view.findViewById(R.id.redesign_style_card);
        mCard = view.findViewById(R.id.redesign_card);
        mUpdateRequired = view.findViewById(R.id.redesign_update_required);
    }
}

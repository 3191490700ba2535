/*
 * Holds a card's view references, looked up once at construction so binding code can set the name
 * and date without repeating findViewById.
 */
package com.zennoza.ai.room.designer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public class RoomHolder extends RecyclerView.ViewHolder {

    public final MaterialCardView mCard;
    public final TextView mPropertyName;
    public final TextView mPropertyDate;

    public RoomHolder(View view) {
        super(view);
        mCard = view.findViewById(R.id.property_card);
        mPropertyName = view.findViewById(R.id.property_name);
        mPropertyDate = view.findViewById(R.id.property_date);
    }
}

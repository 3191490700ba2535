package com.zennoza.ai.room.designer;

import com.google.firebase.Timestamp;

/** Maps a room document. generating is set while a redesign is being made. */
public class Room {

    public String name;
    public String type;
    public String photoUrl;
    public boolean generating;
    public Timestamp created;

}

/*
 * Fields Firestore fills from a redesign document, matched by name.
 */
package com.zennoza.ai.room.designer;

import com.google.firebase.Timestamp;

public class RoomRedesign {

    public String url;
    public String status;
    public String style;
    public Timestamp date;

}

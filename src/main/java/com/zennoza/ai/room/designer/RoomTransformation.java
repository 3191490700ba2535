/*
 * An empty class with no fields or methods.
 */
package com.zennoza.ai.room.designer;

public class RoomTransformation {
}

/* Stand-in for Cloud Firestore's document snapshot: a document's id and fields at one moment. */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {

    private final String mId;
    final Map<String, Object> mData;

    DocumentSnapshot(String id, Map<String, Object> data) {
        mId = id;
        mData = data;
    }

    public String getId() {
        return mId;
    }

    public boolean exists() {
        return mData != null;
    }

    /**
     * A missing document leaves mData null, so this throws here, while Firestore returns null;
     * only public fields are filled.
     */
    public <T> T toObject(Class<T> valueType) {
        try {
            final T object = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                Object value = mData.get(field.getName());
                if (value instanceof Date && field.getType() == Timestamp.class) {
                    value = new Timestamp((Date) value);
                }
                if (value != null) {
                    field.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

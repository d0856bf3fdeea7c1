// Stand-in for Firebase's MutableData: the value a transaction works on.
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return DataSnapshot.copy(value);
    }

    public void setValue(Object value) {
        this.value = DataSnapshot.convert(value);
    }
}

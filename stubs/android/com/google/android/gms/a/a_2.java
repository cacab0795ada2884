/*
 * Stand-in for Google Play services app indexing (not served): Action, what the user does on a
 * page, and its Builder (a_3(type); a = setObject, b = setActionStatus, a() = build).
 */
package com.google.android.gms.a;

public class a_2 {
    public final String type;
    public final d_2 object;
    public final String status;

    a_2(String type, d_2 object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    public static class a_3 {
        private final String mType;
        private d_2 mObject;
        private String mStatus;

        public a_3(String type) {
            mType = type;
        }

        public a_3 a(d_2 object) {
            mObject = object;
            return this;
        }

        public a_3 b(String status) {
            mStatus = status;
            return this;
        }

        public a_2 a() {
            return new a_2(mType, mObject, mStatus);
        }
    }
}

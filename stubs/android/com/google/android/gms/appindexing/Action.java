/*
 * Stand-in for Google Play services app indexing (not served): Action, what the user does on a
 * page, and its Builder.
 */
package com.google.android.gms.appindexing;

public class Action {
    public final String type;
    public final Thing object;
    public final String status;

    Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    public static class Builder {
        private final String mType;
        private Thing mObject;
        private String mStatus;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(Thing object) {
            mObject = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            mStatus = status;
            return this;
        }

        public Action build() {
            return new Action(mType, mObject, mStatus);
        }
    }
}

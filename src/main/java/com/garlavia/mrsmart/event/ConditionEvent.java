/*
 * Defines two event payloads, each holding a Condition and an integer index, which can only be
 * built through their static eventOf factories because the constructors are private.
 */
package com.garlavia.mrsmart.event;

import com.garlavia.mrsmart.bean.Condition;

public final class ConditionEvent {

    /**
     * The private constructor keeps the outer class a namespace only.
     */
    private ConditionEvent() { }

    /**
     * Stores idx exactly as given, with no range check.
     */
    public static class AddNewCondition {
        private final Condition condition;
        private int idx;

        private AddNewCondition(Condition condition, int idx) {
            this.condition = condition;
            this.idx = idx;
        }

        public static AddNewCondition eventOf(Condition condition, int idx) {
            return new AddNewCondition(condition, idx);
        }

        public Condition getCondition(){
            return condition;
        }

        public int getIdx(){return idx;}

        @Override
        public String toString() {
            return "FeedEvents:InsertTalkMessage " + condition;
        }
    }

    /**
     * Has the same shape as AddNewCondition but is a separate type, so a receiver can tell an edit
     * from an addition by its class.
     */
    public static class EditCondition {
        private final Condition condition;
        private int idx;

        private EditCondition(Condition condition, int idx) {
            this.condition = condition;
            this.idx = idx;
        }

        public static EditCondition eventOf(Condition condition, int idx) {
            return new EditCondition(condition, idx);
        }

        public Condition getCondition(){
            return condition;
        }

        public int getIdx(){return idx;}

        @Override
        public String toString() {
            return "FeedEvents:InsertTalkMessage " + condition;
        }
    }

}

// Stand-in for the DecoView library: an event that moves one series to a value.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    private final int index;
    private final float endPosition;

    private DecoEvent(Builder builder) {
        index = builder.index;
        endPosition = builder.endPosition;
    }

    public int getIndex() {
        return index;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public static class Builder {
        private final float endPosition;
        private int index;

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        // The stand-in applies events at once, so the delay is not used.
        public Builder setDelay(long delay) {
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}

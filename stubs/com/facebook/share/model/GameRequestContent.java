package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's GameRequestContent: what the game-request dialog sends.
 */
public final class GameRequestContent {
    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    private final String message;
    private final String to;
    private final String title;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        to = builder.to;
        title = builder.title;
        filters = builder.filters;
    }

    /**
     * The SDK's class keeps Object's toString; this format is what the dialog stubs record in
     * SHOWN.
     */
    @Override
    public String toString() {
        return "message=" + message + ", to=" + to + ", title=" + title + ", filters=" + filters;
    }

    public static final class Builder {
        private String message;
        private String to;
        private String title;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}

package com.android.billingclient.api;

/** Stand-in for the Play Billing library's PendingPurchasesParams (the stand-in store has no pending payments). */
public final class PendingPurchasesParams {
    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        /**
         * Builds even without enableOneTimeProducts, unlike the library.
         */
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}

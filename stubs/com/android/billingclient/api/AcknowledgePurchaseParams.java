package com.android.billingclient.api;

/** Stand-in for the Play Billing library's AcknowledgePurchaseParams: the purchase to acknowledge, by its token. */
public final class AcknowledgePurchaseParams {
    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Accepts a null token; the library's build() throws IllegalArgumentException.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }

    final String purchaseToken;

    AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}

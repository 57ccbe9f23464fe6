/*
 * Holds a response code and debug message that are set only through Builder. newBuilder() returns
 * a fresh Builder, each setter returns that same builder for chaining, and build() copies both
 * values into a new instance through the package-private static setters.
 */
package app.billing;

public final class BillingResult {

    private int responseCode;
    private String debugMessage;

    public static class Builder {
        private int responseCode;
        /**
         * Starts as an empty string, so toString prints an empty message rather than null when
         * setDebugMessage is never called; responseCode starts at 0.
         */
        private String debugMessage = "";

        private Builder() {
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            final BillingResult billingResult = new BillingResult();
            BillingResult.setResponseCode(billingResult, responseCode);
            BillingResult.setDebugMessage(billingResult, debugMessage);
            return billingResult;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }

    /**
     * Package-private, so code outside app.billing can set these fields only through the Builder.
     */
    static void setDebugMessage(BillingResult billingResult, String str) {
        billingResult.debugMessage = str;
    }

    static void setResponseCode(BillingResult billingResult, int i) {
        billingResult.responseCode = i;
    }
}

/*
 * Mutable holder for a response code, a secondary code and a debug message. builder() returns a
 * ResponseBuilder preset to code 0 with an empty message. toString renders the code through the
 * billing library's code-to-text lookup.
 */
package unnamed;

public final class BillingResult {
    public int responseCode;
    public int secondaryCode;
    public String debugMessage;

    public static ResponseBuilder builder() {
        ResponseBuilder responseBuilder = new ResponseBuilder();
        responseBuilder.responseCode = 0;
        responseBuilder.debugMessage = "";
        return responseBuilder;
    }

    @Override
    public final String toString() {
        int i = this.responseCode;
        String debugMessage = this.debugMessage;
        String responseCodeToString = com.google.android.gms.internal.play_billing.a.g(i);
        return "Response Code: " + responseCodeToString + ", Debug Message: " + debugMessage;
    }
}

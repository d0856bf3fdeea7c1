// Stand-in for the billing helper's IabResult.
package entertainment.banana.drinkmeup.util;

/**
 * Lacks the real one's message text.
 */
public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}

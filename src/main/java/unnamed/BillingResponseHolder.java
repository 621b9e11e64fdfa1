/*
 * Mutable holder for one billing-library zzbt response, null until assigned.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzbt;

public final class BillingResponseHolder {
    public zzbt response;
}

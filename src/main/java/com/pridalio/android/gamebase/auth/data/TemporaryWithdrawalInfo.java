package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A pending withdrawal: the account is withdrawn at gracePeriodDate (epoch milliseconds) unless it
 * is cancelled before.
 */
public final class TemporaryWithdrawalInfo extends ValueObject {
    public long gracePeriodDate;
}

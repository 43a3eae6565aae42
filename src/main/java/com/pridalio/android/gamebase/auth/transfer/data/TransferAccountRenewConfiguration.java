/*
 * Describes how a transfer account is renewed. The constructor is private, so the three factories
 * are the only way to create an instance, and each pairs a renewal mode with a target. Mode and
 * target are final, while the id and password fields have no setters.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

public final class TransferAccountRenewConfiguration extends ValueObject {
    private final RenewalModeType renewalModeType;
    private final RenewalTargetType renewalTargetType;

    private String accountId;
    private String accountPassword;

    /**
     * The password comes before the id in this parameter list, the reverse of the two-argument
     * manual factory, so keep that order when calling it.
     */
    private TransferAccountRenewConfiguration(
        final RenewalModeType renewalModeType, final RenewalTargetType renewalTargetType,
        final String accountPassword, final String accountId) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accountPassword = accountPassword;
        this.accountId = accountId;
    }

    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(final RenewalTargetType renewalTargetType) {
        // Auto renewal takes any target from the caller and leaves both the id and the password
        // null.
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, renewalTargetType, null, null);
    }

    public static TransferAccountRenewConfiguration newManualRenewConfiguration(final String accountPassword) {
        // A manual renewal with only a password always targets PASSWORD and leaves the id null.
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, accountPassword, null);
    }

    public static TransferAccountRenewConfiguration newManualRenewConfiguration(final String accountId, final String accountPassword) {
        // Supplying both values selects the ID_PASSWORD target.
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountPassword, accountId);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    @Override
    public String toString() {
        // The string form is the JSON serialization inherited from ValueObject.
        return toJsonString();
    }
}

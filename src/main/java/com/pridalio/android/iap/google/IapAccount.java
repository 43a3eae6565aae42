package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 구매를 진행하는 유저 account 정보를 갖고 있습니다.
 */
public class IapAccount {

    private final String accountId;
    private final String obfuscatedAccountId;

    /**
     * Both ids are fixed at creation, and no setter exists, so equals and hashCode stay stable for
     * the object's life.
     */
    private IapAccount(String accountId, String obfuscatedAccountId) {
        this.accountId = accountId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /**
     * 새 {@link IapAccount} 인스턴스를 생성합니다.
     *
     * @param id 구매를 진행하는 user account id
     * @return {@link IapAccount} 객체
     * @throws IapException in-app 계정 정보를 생성할 수 없는 경우
     */
    public static IapAccount create(String id) throws IapException {
        // The hash is computed once here and stored. Two accounts created from the same id are
        // equal.
        return new IapAccount(id, hashAccountId(id));
    }

    /**
     * 입력된 계정 ID 를 MD5 로 해시합니다.
     *
     * @param id 계정 ID
     * @return 해시 된 계정 ID
     * @throws IapException 입력된 계정 ID 를 해시하지 못한 경우
     */
    private static String hashAccountId(String id) throws IapException {
        // MD5 is looked up at runtime. If the platform lacks it, the checked exception is rethrown
        // as IapException, so create() has a single exception type.
        try {
            HashAlgorithm algorithm = HashAlgorithm.md5();
            return algorithm.hash(id).toString();
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    private JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("accountId", accountId)
                .putOpt("obfuscatedAccountId", obfuscatedAccountId);
    }

    @Override
    public String toString() {
        return "IapAccount: " + toJsonString();
    }

    @Override
    public boolean equals(Object o) {
        // getClass is compared rather than instanceof, so a subclass instance is never equal to a
        // plain IapAccount.
        if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        } else if (this == o) {
            return true;
        } else {
            IapAccount account = (IapAccount) o;
            return accountId.equals(account.accountId) && obfuscatedAccountId.equals(account.obfuscatedAccountId);
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals() compares, so equal accounts get equal hash
        // codes.
        int result = 17;
        result = 31 * result + accountId.hashCode();
        result = 31 * result + obfuscatedAccountId.hashCode();
        return result;
    }


    /**
     * 구매를 진행하는 유저의 account id 를 반환합니다.
     *
     * @return user account id
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * 지정한 account id 가 구매를 진행하는 유저의 account id와 일치하는지 여부를 반환합니다.
     *
     * @param id 특정 account id
     * @return 일치 여부
     */
    public boolean isAccountId(String id) {
        // Exact, case-sensitive comparison. A null id returns false.
        return this.accountId.equals(id);
    }

    /**
     * 입력된 계정 ID 를 해시한 계정 ID 를 반환합니다.
     *
     * @return obfuscated account id
     */
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /**
     * 지정한 ID 가 해시 된 계정 ID와 일치하는지 여부를 반환합니다.
     *
     * @param id obfuscated account id
     * @return 일치 여부
     */
    public boolean isObfuscatedAccountId(String id) {
        return this.obfuscatedAccountId.equals(id);
    }

    public String toJsonString() {
        try {
            // Indented by 2 spaces. On JSONException this returns null, and toString() then reads
            // "IapAccount: null".
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}

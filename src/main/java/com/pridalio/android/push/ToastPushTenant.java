package com.pridalio.android.push;

/**
 * Toast Push SDK의 테넌트를 관리하기 위한 데이터 모델이다. 테넌트 ID와 사용자 ID를 저장한다.
 */
public class ToastPushTenant {
    /**
     * Immutable once built. userId stays null unless Builder.setUserId was called.
     */
    private final String id;
    private final String userId;

    private ToastPushTenant(Builder builder) {
        this.id = builder.id;
        this.userId = builder.userId;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private String id;
        private String userId;

        /**
         * The id is stored as given. ToastPush checks whether device tokens contain it as a
         * substring.
         */
        public Builder(String tenantId) {
            this.id = tenantId;
        }

        /**
         * 이제까지 설정한 설정으로 {@code ToastPushTenant}를 생성한다.
         *
         * @return 생성된 {@code ToastPushTenant}
         */
        public ToastPushTenant build() {
            return new ToastPushTenant(this);
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}

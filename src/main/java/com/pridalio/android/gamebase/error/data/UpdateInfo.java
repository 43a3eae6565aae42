package com.pridalio.android.gamebase.error.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

public class UpdateInfo extends ValueObject {
    private static final String ERROR_EXTRAS_KEY = "updateInfo";

    public String message;

    public String installUrl;

    private static String getExtrasKey() {
        return ERROR_EXTRAS_KEY;
    }

    /**
     * {@link GamebaseException}에서 업데이트 정보를 추출합니다.
     *
     * @param error {@link GamebaseException}
     * @return 업데이트 정보
     */
    public static UpdateInfo from(GamebaseException error) {
        try {
            return ValueObject.fromJson(error.getExtraString(getExtrasKey()), UpdateInfo.class);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 업데이트 정보를 생성합니다.
     *
     * @param message 업데이트 정보를 설명하는 메시지
     * @param installUrl 업데이트 다운로드 링크
     * @return 업데이트 정보
     */
    public static UpdateInfo from(final String message, final String installUrl) {
        UpdateInfo info = new UpdateInfo();
        info.message = message;
        info.installUrl = installUrl;

        return info;
    }

    private UpdateInfo() {

    }
}

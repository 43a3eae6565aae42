package com.pridalio.android.iap.mobill;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Mobill 의 API 를 호출하기 위한 설정 정보를 보관합니다.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MobillConfig {

    // Static, so one value is shared by every client in the process. Null means no override is in
    // effect.
    private static URL forcedUrl = null;

    /**
     * 요청된 강제 URL을 처리하는 데 사용되는 URL을 가져옵니다.
     *
     * @return 현재 강제 설정된 URL
     */
    public static URL getForcedUrl() {
        return forcedUrl;
    }

    /**
     * Mobill 서버 접속 URL을 임시로 설정합니다.
     * <p>
     * Mobill 서버의 기본 접속 URL 대신에, 임시로 사용할 URL 문자열을 강제 지정합니다.
     * </p>
     *
     * @param forcedUrl 임시로 강제 지정할 Mobill 서버 접속 URL
     */
    public static void setForcedUrl(String forcedUrl) throws MalformedURLException {
        // A null string clears the override. A malformed string throws before the assignment, so
        // the previous URL stays in place.
        setForcedUrl(forcedUrl == null ? null : new URL(forcedUrl));
    }

    /**
     * Mobill 서버 접속 URL을 임시로 설정합니다.
     * <p>
     * Mobill 서버의 기본 접속 URL 대신에, 임시로 사용할 URL을 강제 지정합니다.
     * </p>
     *
     * @param forcedUrl 임시로 강제 지정할 Mobill 서버 접속 URL
     */
    public static void setForcedUrl(URL forcedUrl) {
        MobillConfig.forcedUrl = forcedUrl;
    }
}

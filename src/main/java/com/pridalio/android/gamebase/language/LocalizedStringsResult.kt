/*
 * Reports whether a localized-string load succeeded, together with an optional exception and a
 * container that is never null. The public factories take a ready container. The internal raw
 * factories first parse a JSON string into a fresh container, which stays empty when the string is
 * null or cannot be parsed.
 */
package com.pridalio.android.gamebase.language

class LocalizedStringsResult private constructor(
    container: LocalizedStringContainer?,
    val status: Status,
    val exception: Exception?,
) {
    /**
     * 결과값을 담은 컨테이너입니다.
     */
    val container: LocalizedStringContainer = container ?: LocalizedStringContainer()

    /**
     * Status comes only from the factory that was called, so successOfRaw given unparseable JSON
     * still reports SUCCESS, with an empty container.
     */
    private constructor(localizedStringsRaw: String?, status: Status, exception: Exception?) : this(
        LocalizedStringContainer().apply { if (localizedStringsRaw != null) this.loadFromJson(localizedStringsRaw) },
        status,
        exception,
    )

    /**
     * 결과값이 성공했는지 확인합니다.
     * @return 성공 여부. 성공 true, 실패 false.
     */
    val isSuccess
        get() = status == Status.SUCCESS

    enum class Status {
        SUCCESS,
        FAIL,
    }

    /**
     * 결과값을 생성하는 팩토리입니다.
     */
    companion object {
        fun successOf(gamebaseLocalizedStringContainer: LocalizedStringContainer) =
            LocalizedStringsResult(gamebaseLocalizedStringContainer, Status.SUCCESS, null)

        fun failureOf(gamebaseLocalizedStringContainer: LocalizedStringContainer?, exception: Exception? = null) =
            LocalizedStringsResult(gamebaseLocalizedStringContainer, Status.FAIL, exception)

        internal fun successOfRaw(localizedStringsRaw: String) =
            LocalizedStringsResult(localizedStringsRaw, Status.SUCCESS, null)

        internal fun failureOfRaw(localizedStringsRaw: String?, exception: Exception? = null) =
            LocalizedStringsResult(localizedStringsRaw, Status.FAIL, exception)
    }
}

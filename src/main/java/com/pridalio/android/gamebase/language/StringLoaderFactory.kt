/*
 * Chooses the loader for a GamebaseStringSourceType. Both methods branch the same way.
 * createSourceFromPair looks only at the pair's first element and ignores its String. FILE, ASSET
 * and NETWORK build a new loader on every call. RAW returns RawStringLoader.instance instead of
 * constructing one. Each when has no else branch, so adding a source type means adding a case to
 * both.
 */
package com.pridalio.android.gamebase.language

/**
 * Factory class for resource loaders.
 */
class StringLoaderFactory {

    companion object {
        /**
         * The String half of the pair is never read, so any value gives the same loader as
         * createSource(pair.first).
         */
        fun createSourceFromPair(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String>): BaseStringLoader {
            return when (gamebaseStringSourcePair.first) {
                GamebaseStringSourceType.FILE -> {
                    FileStringLoader()
                }
                GamebaseStringSourceType.ASSET -> {
                    AssetStringLoader()
                }
                GamebaseStringSourceType.NETWORK -> {
                    NetworkStringLoader()
                }
                GamebaseStringSourceType.RAW -> {
                    RawStringLoader.instance
                }
            }
        }

        fun createSource(gamebaseStringSourceType: GamebaseStringSourceType): BaseStringLoader {
            return when (gamebaseStringSourceType) {
                GamebaseStringSourceType.FILE -> {
                    FileStringLoader()
                }
                GamebaseStringSourceType.ASSET -> {
                    AssetStringLoader()
                }
                GamebaseStringSourceType.NETWORK -> {
                    NetworkStringLoader()
                }
                GamebaseStringSourceType.RAW -> {
                    RawStringLoader.instance
                }
            }
        }
    }
}

package com.pridalio.android.gamebase.analytics.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The level the user has just reached. Printed as JSON.
 */
class LevelUpData(val userLevel: Int) : ValueObject()

package com.pridalio.android.gamebase.paymentreport

import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.iap.callback.PurchaseResultCallback

/**
 * Hands purchase results to the internal report.
 */
class InternalReportPaymentListener(report: GamebaseInternalReport) : PurchaseResultCallback by report

package com.pridalio.android.iap.mobill;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * Mobill 의 상품조회, 구매예약, 구매검증 API 를 실행하기 위해 사용합니다.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public interface MobillClient {

	/**
	 * MobillClient 인스턴스를 생성합니다.
	 */
	class Builder {

		/**
		 * This class is nested in an interface, so it is implicitly public and static. The zone
		 * defaults to REAL, so callers who never set it still pass build(). Only an explicit
		 * setServiceZone(null) makes that check fail.
		 */
		private ServiceZone serviceZone = ServiceZone.REAL;
		private String appKey;
		private String packageName;
		private String storeCode;

		/**
		 * MobillClient 을 생성합니다.
		 *
		 * @return MobillClient 인스턴스
		 */
		public MobillClient build() {
			// The checks run in this order: app key, store code, package name, zone. The first
			// missing value decides which exception message the caller sees. The setters accept
			// anything, so a null or empty value is only rejected here, not where it was set.
			Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
			Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
			Validate.notNullOrEmpty(packageName, "Package name cannot be null or empty.");
			Validate.notNull(serviceZone, "Service zone cannot be null.");

			// The constructor takes the app key, then the store code, then the package name. That
			// is not the order the fields are declared. Swapping the two string arguments would
			// still compile. Each call returns a new client. Calling setters afterwards reassigns
			// builder fields only, so clients already built keep the values they were given.
			return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
		}

		/**
		 * 서비스 App Key 지정합니다.
		 *
		 * @param appKey 서비스 App Key
		 * @return Builder 객체
		 */
		public Builder setAppKey(String appKey) {
			// No check here. Passing null or "" is accepted until build() runs.
			this.appKey = appKey;
			return this;
		}

		/**
		 * 서비스 패키지명을 지정합니다.
		 *
		 * @param packageName 서비스 패키지명
		 * @return Builder 객체
		 */
		public Builder setPackageName(String packageName) {
			this.packageName = packageName;
			return this;
		}

		/**
		 * 스토어 서비스 영역을 지정합니다.
		 *
		 * @param serviceZone 스토어 서비스 영역
		 * @return Builder 객체
		 */
		public Builder setServiceZone(ServiceZone serviceZone) {
			// Setting null here overrides the REAL default and causes build() to throw.
			this.serviceZone = serviceZone;
			return this;
		}

		/**
		 * 스토어 종류에 따른 스토어 코드를 지정합니다.
		 *
		 * @param storeCode 스토어 코드
		 * @return Builder 객체
		 */
		public Builder setStoreCode(String storeCode) {
			// The store code is stored as given. build() later rejects it if it is null or empty.
			this.storeCode = storeCode;
			return this;
		}
	}

	/**
	 * 비동기 변경상태 작업이 완료될 때 결과를 수신하는 데 사용하는 인터페이스입니다.
	 */
	interface ChangeStatusFinishedListener {

		/**
		 * 변경상태 결과를 받습니다.
		 *
		 * @param result 변경상태 작업 결과를 나타내는 요소가 포함된 객체
		 */
		void onChangeStatusFinished(MobillResult result);
	}

	/**
	 * 비동기 소비 작업이 완료될 때 결과를 수신하는 데 사용하는 인터페이스입니다.
	 */
	interface ConsumeResponseListener {

		/**
		 * 소비 결과를 받습니다.
		 *
		 * @param result 소비 작업 결과를 나타내는 요소가 포함된 객체
		 */
		void onConsumeResponse(MobillResult result);
	}

	/**
	 * 비동기 구매내역 작업이 완료될 때 결과를 수신하는 데 사용하는 인터페이스입니다.
	 */
	interface PurchasesResponseListener {

		/**
		 * 구매내역 결과를 받습니다.
		 *
		 * @param result    구매내역 작업 결과를 나타내는 요소가 포함된 객체
		 * @param purchases 사용자 구매 목록
		 */
		void onPurchasesResponse(MobillResult result, List<MobillPurchase> purchases);
	}

	/**
	 * 비동기 구매검증 작업이 완료될 때 결과를 수신하는 데 사용하는 인터페이스입니다.
	 */
	interface VerifyResponseListener {

		/**
		 * 구매검증 결과를 받습니다.
		 *
		 * @param result   구매검증 작업 결과를 나타내는 요소가 포함된 객체
		 * @param purchase 구매검증이 완료된 구매 항목
		 */
		void onVerifyResponse(MobillResult result, MobillPurchase purchase);
	}

	/**
	 * 비동기 상품 상세정보 작업이 완료될 때 결과를 수신합니다.
	 */
	interface ProductDetailsResponseListener {

		/**
		 * 상품 상세정보 결과를 받습니다.
		 *
		 * @param result          상품 상세정보 작업 결과를 나타내는 요소가 포함된 객체
		 * @param productDetailsList 상품 상세정보 목록
		 */
		void onProductDetailsResponse(MobillResult result, List<MobillProductDetails> productDetailsList);
	}

	/**
	 * 비동기 상품 구독 작업이 완료될 때 결과를 수신하는 데 사용하는 인터페이스입니다.
	 */
	interface SubscriptionsStatusResponseListener {

		/**
		 * 상품 구독 결과를 받습니다.
		 *
		 * @param result        상품 구독 작업 결과를 나타내는 요소가 포함된 객체
		 * @param statusDetails 상품 구독 정보에 대한 도메인이 포함된 목록
		 */
		void onSubscriptionsStatusResponse(MobillResult result, List<MobillSubscriptionStatus> statusDetails);
	}

	/**
	 * 비동기 구매예약 작업이 완료될 때 결과를 수신합니다.
	 */
	interface ReserveFinishedListener {

		/**
		 * 구매예약 결과를 받습니다.
		 *
		 * @param result      구매예약 작업 결과를 나타내는 요소가 포함된 객체
		 * @param reservation 구매예약을 나타내는 객체
		 */
		void onReserveFinished(MobillResult result, MobillReservation reservation);
	}

	/**
	 * 구매를 확정합니다. 구매를 처리한 결과를 Mobill 서버에 알립니다.
	 *
	 * @param params 구매 상태변경을 하는 데 필요한 파라미터
	 * @throws MobillException 구매 상태변경 실패 시, 실패사유 등 상태변경 결과를 나타내는 객체
	 */
	void changePurchaseStatus(ChangeStatusParams params) throws MobillException;

	/**
	 * 구매를 확정합니다. 구매를 처리한 결과를 Mobill 서버에 알립니다.
	 * 작업 결과를 비동기 방식으로 수신합니다.
	 *
	 * @param params 구매 상태변경을 하는 데 필요한 파라미터
	 */
	void changePurchaseStatusAsync(ChangeStatusParams params, ChangeStatusFinishedListener listener);

	/**
	 * 소모성 상품 구매내역에 대해 소비 작업을 수행합니다.
	 *
	 * @param params 구매 내역을 소비하는 데 필요한 파라미터
	 */
	void consumePurchase(ConsumptionParams params) throws MobillException;

	/**
	 * 소모성 상품 구매내역에 대해 소비 작업을 수행합니다. 작업 결과를 비동기 방식으로 받습니다.
	 *
	 * @param params   소모성 상품을 소비하는 데 필요한 파라미터
	 * @param listener 소비 작업 결과를 수신하는 데 사용하는 {@link ConsumeResponseListener}
	 */
	void consumePurchaseAsync(ConsumptionParams params, ConsumeResponseListener listener);

	/**
	 * 영구적으로 사용할 수 있는 상품 또는 현재 취급 가능한 상품 구매내역을 조회합니다.
	 *
	 * @param params 구매 내역을 조회하는 데 필요한 파라미터
	 * @return 상품구매 목록
	 */
	List<MobillPurchase> queryActivatedPurchases(QueryActivatedPurchasesParams params) throws MobillException;

	/**
	 * queryActivatedPurchases() 메소드의 비동기 버전으로 작업 결과를 비동기 방식으로 받습니다.
	 *
	 * @param params   {@link QueryActivatedPurchasesParams}로,
	 *                 영구적으로 사용할 수 있는 상품 또는 현재 취급 가능한 상품 구매내역을 조회하는 데 필요한 파라미터입니다.
	 * @param listener 조회 작업 결과를 수신하는 데 사용하는 {@link PurchasesResponseListener}
	 */
	void queryActivatedPurchasesAsync(QueryActivatedPurchasesParams params, PurchasesResponseListener listener);

	/**
	 * 소모성 상품 구매내역 중 소비하지 않은 구매목록을 조회합니다.
	 *
	 * @param params 미소비 구매 내역을 조회하는 데 필요한 파라미터
	 * @return 미소비 구매 목록
	 */
	List<MobillPurchase> queryConsumablePurchases(QueryConsumablePurchasesParams params) throws MobillException;

	/**
	 * queryConsumablePurchases() 메소드의 비동기 버전으로 작업 결과를 비동기 방식으로 받습니다.
	 *
	 * @param params   소모성 상품 구매내역 중 소비하지 않은 구매목록을 조회하는 데 필요한 파라미터
	 * @param listener 조회 작업 결과를 수신하는 데 사용하는 {@link PurchasesResponseListener}
	 */
	void queryConsumablePurchasesAsync(QueryConsumablePurchasesParams params, PurchasesResponseListener listener);

	/**
	 * 스토어 콘솔에 등록된 상품 상세정보를 조회합니다.
	 *
	 * @param params 상품 상세정보를 조회하는 데 필요한 파라미터
	 * @return 상품 상세정보 목록
	 */
	List<MobillProductDetails> queryProductDetails(QueryProductDetailsParams params) throws MobillException;

	/**
	 * queryProductDetails() 메소드의 비동기 버전으로 작업 결과를 비동기 방식으로 받습니다.
	 *
	 * @param params   스토어 콘솔에 등록된 상품 상세정보를 조회하는 데 필요한 파라미터
	 * @param listener 스토어 콘솔에 등록된 상품 상세정보 수신하는 데 사용하는 {@link ProductDetailsResponseListener}
	 */
	void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

	/**
	 * 구독상품 현재 구독 정보를 조회합니다.
	 *
	 * @return 구독상품 현재 구독 정보
	 */
	List<MobillSubscriptionStatus> querySubscriptionsStatus(QuerySubscriptionsStatusParams params) throws MobillException;

	/**
	 * querySubscriptionsStatus() 메소드의 비동기 버전으로 작업 결과를 비동기 방식으로 받습니다.
	 *
	 * @param params   구독상품 현재 구독 정보를 조회하는 데 필요한 파라미터
	 * @param listener 구독상품 현재 구독 정보를 수신하는 데 사용하는 {@link SubscriptionsStatusResponseListener}
	 */
	void querySubscriptionsStatusAsync(QuerySubscriptionsStatusParams params, SubscriptionsStatusResponseListener listener);

	/**
	 * 결제창을 띄우기 전 Mobill 서버에 구매요청을 등록하고, 등록된 정보를 조회합니다.
	 *
	 * @param params 구매 예약 정보를 등록하는 데 필요한 파라미터
	 * @return 구매 예약 등록 후, 결과에 대한 객체를 반환
	 */
	MobillReservation reservePurchase(ReservationParams params) throws MobillException;

	/**
	 * 결제창을 띄우기 전 Mobill 서버에 구매요청을 등록하고, 등록된 정보를 조회합니다.
	 *
	 * @param params   구매 예약 정보를 등록하는 데 필요한 파라미터
	 * @param listener 구매 예약 결과를 수신하는 데 사용하는 {@link ReserveFinishedListener}
	 */
	void reservePurchaseAsync(ReservationParams params, ReserveFinishedListener listener);

	/**
	 * Mobill 서버가 내장된 액셀레이터 도메인을 사용할 지 여부를 지정합니다.
	 *
	 * @param enabled 활성화 할지 여부
	 */
	@SuppressWarnings("SameParameterValue")
	void setEnabledAccelerationDomain(boolean enabled);

	/**
	 * 현재 Mobill 서버가 내장된 액셀레이터 도메인을 사용 중인지를 반환합니다.
	 *
	 * @return Mobill 서버가 내장된 액셀레이터 도메인 사용 여부
	 */
	boolean isEnabledAccelerationDomain();

	/**
	 * 예약된 구매의 유효성 검증 작업을 실행합니다.
	 * <p>
	 * 해당 메소드는 {@link #reservePurchase(ReservationParams)} 메소드 수행을 통해 {@link MobillReservation}을 발급 한 후에만 호출되어야 합니다.
	 * </p>
	 *
	 * @param params 예약된 구매의 유효성 검증 작업정보를 전달하는 데 필요한 파라미터
	 * @return 검증을 통과한 구매 내역 항목
	 */
	MobillPurchase verifyReservedPurchase(ReservedVerificationParams params) throws MobillException;

	/**
	 * verifyReservedPurchase() 메소드의 비동기 버전으로 작업 결과를 비동기 방식으로 받습니다.
	 *
	 * @param params   예약된 구매의 유효성 검증 작업정보를 전달하는 데 필요한 파라미터
	 * @param listener 유효성 검증 작업 결과를 수신하는 데 사용하는 {@link VerifyResponseListener}
	 */
	void verifyReservedPurchaseAsync(ReservedVerificationParams params, VerifyResponseListener listener);

	/**
	 * 예약되지 않은 구매의 유효성 검증 작업을 실행합니다.
	 *
	 * @param params 예약되지 않은 구매의 유효성 검증 작업정보를 전달하는 데 필요한 파라미터
	 * @return 검증을 통과한 구매 내역 항목
	 */
	MobillPurchase verifyUnreservedPurchase(UnreservedVerificationParams params) throws MobillException;

	/**
	 * verifyUnreservedPurchase() 메소드의 비동기 버전으로 작업 결과를 비동기 방식으로 받습니다.
	 *
	 * @param params   예약되지 않은 구매의 유효성 검증 작업정보를 전달하는 데 필요한 파라미터
	 * @param listener 유효성 검증 작업 결과를 수신하는 데 사용하는 {@link VerifyResponseListener}
	 */
	void verifyUnreservedPurchaseAsync(UnreservedVerificationParams params, VerifyResponseListener listener);

	/**
	 * 해당 클라이언트에서 {@link Builder#setAppKey(String)}로 설정된 서비스 App Key 값을 반환합니다.
	 *
	 * @return 서비스 App Key
	 */
	String getAppKey();

	/**
	 * 해당 클라이언트에서 {@link Builder#setPackageName(String)}로 설정된 서비스 패키지명을 반환합니다.
	 *
	 * @return 서비스 패키지명
	 */
	String getPackageName();

	/**
	 * 해당 클라이언트에서 설정된 {@link Builder#setServiceZone(ServiceZone)} 값을 반환합니다.
	 *
	 * @return {@link Builder#setServiceZone(ServiceZone)} 설정 값
	 */
	ServiceZone getServiceZone();

	/**
	 * 스토어 종류에 따라 해당 클라이언트에서 {@link Builder#setStoreCode(String)}로 설정된 스토어 코드 값을 반환합니다.
	 *
	 * @return 스토어 종류에 따른 스토어 코드
	 */
	String getStoreCode();
}

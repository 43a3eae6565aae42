package com.pridalio.android.iap;

import com.pridalio.android.function.BiConsumer;

import java.util.concurrent.Callable;

/**
 * 비즈니스 로직을 작성하기 위한 추상 클래스이다.
 * @param <T> 이 태스크에 의해 처리되는 작업의 결과로 반환되는 객체의 데이터 유형
 */
public abstract class IapTask<T> implements Callable<T> {
    /**
     * 이 태스크의 핵심 수행 작업을 정의한다.
     * @return 태스크 수행 결과의 반환 객체
     * @throws IapException 태스크 수행 중 발생한 예외
     */
    @Override
    public abstract T call()
            throws IapException;

    /**
     * Runs call() on the calling thread and reports through the callback exactly once. Only
     * IapException becomes a failure result with null data; any other exception propagates to the
     * caller.
     */
    public void execute(BiConsumer<IapResult, T> callback) {
        try {
            callback.accept(IapResults.SUCCESS, call());
        } catch (IapException e) {
            callback.accept(e.getResult(), null);
        }
    }
}

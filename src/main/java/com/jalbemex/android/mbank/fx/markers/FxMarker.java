package com.jalbemex.android.mbank.fx.markers;

/**
 * 아무 내용도 없는 마커 인터페이스
 */
public interface FxMarker {
}

package com.galvedex.yxgj.wheel;

/** Only named by OnWheelChangedListener and OnWheelScrollListener; no screen uses a wheel. */
public class WheelView {
}

/*
 * Holds one implementation of an interface and checks it at construction. The class must be an
 * interface and the default must implement it, or IllegalArgumentException is thrown. build()
 * returns the same instance on every call.
 */
package com.pridalia.imobpay.barcode.executor;

/**
 * 为一个接口提供实现的管理类：子类给出接口和默认实现，build() 取得要用的实现
 *
 * @param <T> 被管理的接口
 */
public abstract class PlatformSupportManager<T> {

	private final T defaultImplementation;

	protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
		if (!managedInterface.isInterface()) {
			throw new IllegalArgumentException(managedInterface + " 不是接口");
		}
		// A null default fails here too, since isInstance returns false for null.
		if (!managedInterface.isInstance(defaultImplementation)) {
			throw new IllegalArgumentException(defaultImplementation + " 没有实现 " + managedInterface);
		}
		this.defaultImplementation = defaultImplementation;
	}

	public T build() {
		return defaultImplementation;
	}
}

package com.lornevo.modules.storage;

import java.util.concurrent.CountDownLatch;

import org.exception.MException;
import org.module.IModule;

/**
 * A module for the CommandCenter tests, found by the same convention as the app's modules.
 */
public interface ITestModule extends IModule {

	String join(String text, int times, Object nothing);

	Object fail(int code, String message) throws MException;

	int count(String[] items);

	String await(CountDownLatch started, CountDownLatch release) throws InterruptedException;
}

package com.lornevo.modules.storage.impl;

import com.lornevo.modules.storage.ITestModule;

import java.util.concurrent.CountDownLatch;

import org.exception.MException;

public class TestModuleImpl implements ITestModule {

	@Override
	public String join(String text, int times, Object nothing) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++) {
			sb.append(text);
		}
		return sb.append(nothing).toString();
	}

	@Override
	public Object fail(int code, String message) throws MException {
		if (code == 0) {
			throw new IllegalStateException(message);
		}
		throw new MException(code, message);
	}

	@Override
	public int count(String[] items) {
		return items.length;
	}

	@Override
	public String await(CountDownLatch started, CountDownLatch release) throws InterruptedException {
		started.countDown();
		release.await();
		return "done";
	}
}

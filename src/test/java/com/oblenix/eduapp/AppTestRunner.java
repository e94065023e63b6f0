package com.oblenix.eduapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import stubserver.StubServer;

/**
 * Robolectric runner: httpclient and the stand-in server come from the system class loader (one server for all
 * sandboxes); a fresh sandbox for every test.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** Each test starts from the stand-in's seeded data. */
	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		StubServer.reset();
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("org.apache.commons.logging.")
				.doNotAcquirePackage("stubserver.")
				// a name of its own for each test: each test gets a sandbox of its own, as each run of the
				// app gets a process of its own, so no static state of the app leaks from one test to the next
				.doNotAcquireClass("test." + method.getDeclaringClass().getName() + "." + method.getName())
				.build();
	}
}

package com.torriza.mobile;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Android's URLConnection.getContent() answers an image with its InputStream, as the app's image loaders expect;
 * the JVM's answers an AWT image source. Surefire starts this listener (pom.xml) before any test, once per JVM.
 */
public class ImageStreams extends RunListener implements ContentHandlerFactory {
	@Override
	public void testRunStarted(Description description) {
		// URLConnection accepts this factory only once per JVM; a second call throws an Error.
		URLConnection.setContentHandlerFactory(this);
	}

	@Override
	public ContentHandler createContentHandler(String type) {
		// Returning null for other types leaves the JVM's own handlers in use.
		return !type.startsWith("image/") ? null : new ContentHandler() {
			@Override
			public Object getContent(URLConnection c) throws IOException {
				return c.getInputStream();
			}
		};
	}
}

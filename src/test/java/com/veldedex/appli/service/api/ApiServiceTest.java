/*
 * Starts a local HTTP server on a free port for the whole class and points the API key at it, then
 * restores the previous key and stops the server after the tests. The server reads the status code
 * from the last path segment, so each test picks the answer through its end point. The tests check
 * the exception class and message for each status, the error for an unreachable port, and the
 * default hostname verifier left in place once the services exist.
 */
package com.veldedex.appli.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldedex.ApiKeys;
import com.veldedex.appli.service.SettingsService;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.infra.exception.ConnectionException;
import com.veldedex.infra.exception.ForbiddenException;
import com.veldedex.infra.exception.NotFoundException;
import com.veldedex.infra.exception.PaymentRequiredException;
import com.veldedex.infra.exception.UnexpectedException;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How the server's answers reach the jobs: a local server answers with the status that the end point names
 */
public class ApiServiceTest {

	private static HttpServer server;
	private static String stubKey;

	@BeforeClass
	public static void pointTheApiKeyAtALocalServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back later through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// For example, a path ending in status/404 is answered with 404.
			int status = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
			// Only 402 answers with a JSON message, which the test expects to become the exception
			// text; every other status answers with plain text.
			byte[] body = (status == 402 ? "{\"message\":\"Your trial is over\"}" : "answer " + status).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		stubKey = SettingsService.getApiKey();
		// A secure claim of false makes the services use plain http, which this server speaks.
		ApiKeys.setApiKey(ApiKeys.key("127.0.0.1:" + server.getAddress().getPort(), false));
	}

	@AfterClass
	public static void restoreTheApiKey() {
		ApiKeys.setApiKey(stubKey);
		server.stop(0);
	}

	@Test
	public void mapsEachAnswerToItsException() throws Exception {
		assertEquals("answer 200", CommonApiService.getInstance().get("status/200"));
		assertEquals("answer 201", IDEApiService.getInstance().post("status/201", "{}"));
		assertAnswer(402, PaymentRequiredException.class, "Your trial is over");
		assertAnswer(403, ForbiddenException.class, new ForbiddenException().getMessage());
		assertAnswer(404, NotFoundException.class, new NotFoundException().getMessage());
		// For 502 and 500, the expected message joins the status and the response body with a
		// space.
		assertAnswer(502, ConnectionException.class, "502 answer 502");
		assertAnswer(500, UnexpectedException.class, "500 answer 500");
	}

	@Test
	public void aServerThatCannotBeReachedIsAConnectionError() throws Exception {
		int closedPort;
		// Opening and then closing a server socket on port 0 leaves a port that nothing listens on
		// right afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ApiKeys.setApiKey(ApiKeys.key("127.0.0.1:" + closedPort, false));
		try {
			BrowserApiService.getInstance().put("status/200", "{}");
			fail("nothing answers on port " + closedPort);
		} catch (ConnectionException expected) {
			assertTrue(expected.getMessage().startsWith("Error during request reading"));
		} finally {
			// The key is restored in finally, so the other tests keep reaching the local server
			// even when this one fails.
			ApiKeys.setApiKey(ApiKeys.key("127.0.0.1:" + server.getAddress().getPort(), false));
		}
	}

	@Test
	public void theServicesLeaveNoHostnameThroughWithoutACertificateForIt() {
		// All three services are created first, so the check covers the default verifier as it
		// stands once they all exist.
		CommonApiService.getInstance();
		IDEApiService.getInstance();
		BrowserApiService.getInstance();
		// This session throws SSLPeerUnverifiedException from every method, so it offers no peer
		// certificate.
		SSLSession noCertificate = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SSLSession.class },
				(proxy, method, arguments) -> {
					throw new SSLPeerUnverifiedException("no certificate");
				});

		// The default verifier must refuse a host when the session has no certificate for it.
		assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("vendor-host.example", noCertificate));
	}

	/**
	 * No exception, an exception of another class, or a different message all fail the test.
	 */
	private static void assertAnswer(int status, Class<? extends AbstractVeldedexException> expected, String message) {
		try {
			CommonApiService.getInstance().get("status/" + status);
			fail(status + " is an error");
		} catch (AbstractVeldedexException e) {
			assertEquals(expected, e.getClass());
			assertEquals(message, e.getMessage());
		}
	}
}

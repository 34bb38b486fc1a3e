/*
 * Drives SANetworkManager's login, keep-alive and logout against a local server and checks the
 * outcome broadcasts and the request lines the server records. The server is either the shared
 * ZalveriaServer or an ad hoc handler from serve, and each recorded line holds the method, path
 * and user. Results arrive on other threads, so each outcome is awaited with waitFor or
 * waitForBroadcast before it is checked. Some tests reach private state of the manager and the
 * request thread through field and setField, to force a keep-alive or to hold the queue. The
 * keep-alive test measures wall-clock time and lasts more than eleven seconds.
 */
package com.zalveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.zalveria.network.SAConnectionManager;
import com.zalveria.network.SANetworkManager;
import com.zalveria.network.SARequestHandler;
import com.zalveria.network.SAStatusCodes;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import zalveria.ZalveriaServer;

public class NetworkTest extends AppHarness {

	/**
	 * Counts the LOGIN_FINISHED broadcasts before the call and returns the first one after them,
	 * so a test that logs in several times gets each login's own result; in
	 * refusedLoginsCarryTheReason the third call returns index 2.
	 */
	private Intent login(String url, String password) throws Exception {
		int before = broadcasts(LOGIN_FINISHED).size();
		SANetworkManager.getInstance().login(loginData(url, "alice", password));
		waitFor(() -> broadcasts(LOGIN_FINISHED).size() > before);
		return broadcasts(LOGIN_FINISHED).get(before);
	}

	/**
	 * The password is always secret here, and the REQUEST_FAILED broadcast is returned so its
	 * extras can name the kind of failure.
	 */
	private Intent failedLogin(String url) throws Exception {
		SANetworkManager.getInstance().login(loginData(url, "alice", "secret"));
		return waitForBroadcast(REQUEST_FAILED);
	}

	/**
	 * Counts exact matches only, so a WatchDog line ending in - (no session user) is told apart
	 * from one ending in alice.
	 */
	private long countRequests(String line) {
		return server.requests.stream().filter(line::equals).count();
	}

	@Test
	public void loginSavesTheUserAndStartsTheKeepAlive() throws Exception {
		Intent finished = login(server.getUrl(), "secret");

		assertTrue(finished.getBooleanExtra(SAStatusCodes.RESPONSE_KEY_OK, false));
		assertEquals("GET /mobile/Login.jsp alice", server.requests.get(0));
		SAPreferences pref = SAPreferences.getInstance(app);
		assertEquals(server.getUrl(), pref.getServerUrl());
		assertEquals("alice", pref.getUserName());
		assertEquals("secret", pref.getPassword());
		assertEquals(ZalveriaServer.VERSION, pref.getServerVersion());
		// A successful login must also start the keep-alive, seen as the manager's private timer
		// field becoming non-null.
		waitFor(() -> field(SANetworkManager.getInstance(), "mKeepAliveTimer") != null);
	}

	@Test
	public void refusedLoginsCarryTheReason() throws Exception {
		// The server answers Error Wrong user name or password; the reason extra is that text
		// without the leading Error and space, and no user name is saved.
		Intent finished = login(server.getUrl(), "wrong");
		assertFalse(finished.getBooleanExtra(SAStatusCodes.RESPONSE_KEY_OK, true));
		assertEquals("Wrong user name or password", finished.getStringExtra(SAStatusCodes.RESPONSE_KEY_ERROR));
		assertNull(SAPreferences.getInstance(app).getUserName());

		// A new server on a fresh port with a minimum version of 9.0 answers this client's login
		// with OK|5.0|2 and no session cookie, which must end in the must-update message.
		server.stop();
		server = new ZalveriaServer(0, "9.0", "alice:secret");
		finished = login(server.getUrl(), "secret");
		assertFalse(finished.getBooleanExtra(SAStatusCodes.RESPONSE_KEY_OK, true));
		assertEquals(app.getString(R.string.error_client_must_update), finished.getStringExtra(SAStatusCodes.RESPONSE_KEY_ERROR));

		// A bare Error body carries no reason, so the reason extra is an empty string rather than
		// null.
		finished = login(serve(exchange -> answer(exchange, 200, "Error")), "secret");
		assertFalse(finished.getBooleanExtra(SAStatusCodes.RESPONSE_KEY_OK, true));
		assertEquals("", finished.getStringExtra(SAStatusCodes.RESPONSE_KEY_ERROR));
	}

	@Test
	public void aLoginQueuedWhileAnotherIsSentIsSent() throws Exception {
		AtomicInteger firstTries = new AtomicInteger();
		CountDownLatch sending = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// The first login only ever gets empty answers and is tried once more, as
		// anEmptyLoginAnswerIsTriedOnceMoreThenNoData shows; that retry is held until release, so
		// the login with the right password is queued while the first is still being sent. The
		// test requires the first LOGIN_FINISHED to be a success, so the queued login must still
		// go out after the first one fails.
		String url = serve(exchange -> {
			boolean first = exchange.getRequestURI().getQuery().contains("password=first");
			// The first login's answer is empty, and its retry is held until the second is queued
			if (first && firstTries.incrementAndGet() == 2) {
				sending.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			answer(exchange, 200, first ? "" : "OK|5.0");
		});
		SANetworkManager.getInstance().login(loginData(url, "alice", "first"));
		// sending reaches zero only once the retry is inside the handler, so the second login is
		// queued behind a request in flight.
		assertTrue(sending.await(20, TimeUnit.SECONDS));
		SANetworkManager.getInstance().login(loginData(url, "alice", "secret"));
		release.countDown();

		waitFor(() -> !broadcasts(LOGIN_FINISHED).isEmpty());
		assertTrue(broadcasts(LOGIN_FINISHED).get(0).getBooleanExtra(SAStatusCodes.RESPONSE_KEY_OK, false));
	}

	@Test
	public void keepAliveAsksAfterTheIdleIntervalAndSoonerAfterAnError() throws Exception {
		login(server.getUrl(), "secret");
		SANetworkManager manager = SANetworkManager.getInstance();
		// Zeroing the last connection time makes the idle interval look long past, so the task
		// scheduled with no delay posts WatchDog at once, under alice's session.
		setField(manager, "mLastConnectionTime", 0L);
		manager.scheduleKeepAliveTask(0);
		waitFor(() -> countRequests("POST /mobile/WatchDog.jsp alice") == 1);

		// An unknown session id makes the server log the user as - and answer Error Session
		// expired; the next check must then come 11 to 20 seconds after the refused one.
		SAConnectionManager.getInstance().setCookie("JSESSIONID=expired; Path=/");
		manager.scheduleKeepAliveTask(0);
		waitFor(() -> countRequests("POST /mobile/WatchDog.jsp -") == 1);
		long refused = System.currentTimeMillis();
		waitFor(() -> countRequests("POST /mobile/WatchDog.jsp -") == 2);
		long again = System.currentTimeMillis() - refused;
		assertTrue("checked again after " + again + " ms", again > 11000 && again < 20000);
	}

	@Test
	public void logoutEndsTheSessionAndTheKeepAlive() throws Exception {
		login(server.getUrl(), "secret");
		SANetworkManager manager = SANetworkManager.getInstance();
		SARequestHandler requestThread = SARequestHandler.getInstance();
		waitFor(() -> requestThread.getState() == Thread.State.TIMED_WAITING);
		synchronized (requestThread) {
			// The logout comes while a keep-alive task runs: it is held where it queues its request
			setField(manager, "mLastConnectionTime", 0L);
			manager.scheduleKeepAliveTask(0);
			waitFor(() -> !((List<?>) field(requestThread, "mReqQueue")).isEmpty());
			manager.logout();
		}

		waitForBroadcast("com.zalveria.mdm.LOGOUT_FINISHED");
		// Logout must still be sent under alice's session, and the LOGOUT_FINISHED broadcast plus
		// the cleared timer field show that the queued keep-alive did not restart it.
		assertTrue(server.requests.contains("POST /mobile/Logout.jsp alice"));
		assertNull(field(SANetworkManager.getInstance(), "mKeepAliveTimer"));
	}

	@Test
	public void noNetworkFailsAtOnce() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the login fails before any request is made, so the server records
		// nothing.
		shadowOf(cm).setActiveNetworkInfo(null);

		assertTrue(failedLogin(server.getUrl()).getBooleanExtra("NoNetwork", false));
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void anErrorStatusIsANetworkError() throws Exception {
		String url = serve(exchange -> answer(exchange, 500, "down"));
		assertTrue(failedLogin(url).getBooleanExtra("NetworkError", false));
	}

	@Test
	public void anEmptyLoginAnswerIsTriedOnceMoreThenNoData() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<>();
		String url = serve(exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			answer(exchange, 200, "");
		});
		// Two requests reach the handler, the first empty answer and one retry, after which the
		// failure carries NoData.
		assertTrue(failedLogin(url).getBooleanExtra("NoData", false));
		assertEquals(2, asked.size());
	}

	@Test
	public void aServerThatDoesNotAnswerIsTriedAgainAfterTheBackOff() throws Exception {
		int port;
		// Binding to port 0 picks a free port, and closing the socket at once leaves nothing
		// listening there, so each connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		long start = System.currentTimeMillis();
		Intent failed = failedLogin("http://127.0.0.1:" + port);

		// At least 2000 ms pass before the failure, which is the back-off before the try again,
		// and the failure broadcast then carries no extras at all.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertNull(failed.getExtras());
	}

	@Test
	public void anSslFailureNamesTheHost() throws Exception {
		// The accept loop ends when try-with-resources closes the socket: accept then throws, the
		// catch swallows it and isClosed stops the loop.
		try (ServerSocket socket = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
			// A server that answers the TLS handshake in plain HTTP
			new Thread(() -> {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						client.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes("US-ASCII"));
					} catch (IOException e) {
						// closed at the end of the test
					}
				}
			}).start();
			Intent failed = failedLogin("https://127.0.0.1:" + socket.getLocalPort());

			assertTrue(failed.getBooleanExtra("SSLError", false));
			// The url extra holds only the host, not the whole https address.
			assertEquals("127.0.0.1", failed.getStringExtra("url"));
		}
	}

	@Test
	public void aRedirectIsFollowedWithTheSameListener() throws Exception {
		String url = serve(exchange -> {
			// Location keeps the request's path and query, so the login parameters reach the
			// shared server, which logs alice.
			exchange.getResponseHeaders().add("Location", server.getUrl() + exchange.getRequestURI());
			answer(exchange, 302, "");
		});
		Intent finished = login(url, "secret");

		assertTrue(finished.getBooleanExtra(SAStatusCodes.RESPONSE_KEY_OK, false));
		assertEquals("GET /mobile/Login.jsp alice", server.requests.get(0));
	}

	@Test
	public void loginAndKeepAliveAnswerAnNtlmChallenge() throws Exception {
		List<String> users = new CopyOnWriteArrayList<>();
		String url = serve(exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// A request with no Authorization header gets a bare NTLM challenge, which starts the
			// handshake. Otherwise the header is NTLM, a space and Base64, so substring(5) leaves
			// the message; its byte 8, after the 8-byte NTLMSSP signature, is the message type,
			// and 1 marks the client's first message.
			if (auth == null) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM");
				answer(exchange, 401, "");
			} else if (Base64.decode(auth.substring(5), 0)[8] == 1) {
				// Type 2: the challenge, with Unicode and NTLM
				byte[] challenge = new byte[32];
				System.arraycopy("NTLMSSP\0".getBytes("US-ASCII"), 0, challenge, 0, 8);
				challenge[8] = 2;
				challenge[20] = 0x01;
				challenge[21] = 0x02;
				exchange.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.encodeToString(challenge, Base64.NO_WRAP));
				answer(exchange, 401, "");
			} else {
				// Any other message is taken as the client's Type 3 answer; with Unicode agreed
				// its user name is UTF-16LE, so decoding the whole message that way lets contains
				// find alice among the other bytes.
				users.add(new String(Base64.decode(auth.substring(5), 0), "UTF-16LE"));
				answer(exchange, 200, exchange.getRequestURI().getPath().endsWith("Login.jsp") ? "OK|5.0" : "OK");
			}
		});
		assertTrue(login(url, "secret").getBooleanExtra(SAStatusCodes.RESPONSE_KEY_OK, false));
		// The direct keepAlive call must go through the same handshake, so users fills to two: one
		// entry from the login, one from the keep-alive.
		SANetworkManager.getInstance().keepAlive();
		waitFor(() -> users.size() == 2);

		assertTrue(users.get(0).contains("alice"));
		assertTrue(users.get(1).contains("alice"));
	}
}

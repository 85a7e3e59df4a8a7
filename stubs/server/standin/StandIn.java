// Part of the stand-in for the app's servers (which can't be had): a small working backend on
// com.sun.net.httpserver. Listens on 127.0.0.1 port 80 (program A's hosts) and port 9003
// (program B's hosts) and routes by Host header (without port) and path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class StandIn {

	/** Program A hosts (port 80). */
	public static final String API = "api.school.example", UPLOAD = "upload.school.example",
			PARENT = "parent.school.example", HEALTH = "health.school.example", IMG = "img.school.example";
	/** Program B hosts (port 9003). */
	public static final String NC = "app.nursery-cloud.example", N = "app.nursery.example", S = "app.service.example";

	/** One endpoint. It answers through the Req (ok / fail / envelope / json / send) or throws Req.Fail. */
	public interface Handler {
		void handle(Req r) throws Exception;
	}

	private static StandIn instance;

	private final Store store;
	private final Map<String, Handler> apps = new ConcurrentHashMap<>();
	private final List<Object[]> routes = new CopyOnWriteArrayList<>(); // {host, lower-case prefix, handler}
	private final List<HttpServer> servers = new ArrayList<>();
	private ExecutorService pool;
	static final boolean LOG = Boolean.getBoolean("standin.log");

	private StandIn(Store store) {
		this.store = store;
		// One line per endpoint class.
		AccountApi.register(this);
		UploadApi.register(this);
		DiaryApi.register(this);
		FriendApi.register(this);
		FamilyApi.register(this);
		SchoolApi.register(this);
		HealthApi.register(this);
		HomeApi.register(this);
		ProgramBApi.register(this);
	}

	/**
	 * Starts the stand-in once per JVM; later calls return the running one. Robolectric loads test
	 * classes once per sandbox, so a second class loader may call this too: it then takes the ports
	 * over from the other one (found through a JDK-global logger) and serves its own store.
	 */
	public static StandIn start() {
		synchronized (SLOT) {
			for (java.util.logging.Handler h : SLOT.getHandlers())
				if (instance != null && h == instance.owner) return instance;
			for (java.util.logging.Handler h : SLOT.getHandlers()) {
				SLOT.removeHandler(h);
				h.publish(new LogRecord(Level.INFO, HANDOVER));
			}
			if (instance == null) instance = new StandIn(Store.load());
			instance.listen();
			SLOT.addHandler(instance.owner);
			return instance;
		}
	}

	/** Stops listening (a test's way to see the servers gone); start() listens again. */
	public void stop() {
		synchronized (SLOT) {
			SLOT.removeHandler(owner);
			stopListening();
		}
	}

	private static final java.util.logging.Logger SLOT = java.util.logging.Logger.getLogger("standin.running");
	private static final String HANDOVER = "standin-handover";

	/** The owner of the ports in SLOT; a HANDOVER record stops this stand-in's servers. */
	private final java.util.logging.Handler owner = new java.util.logging.Handler() {
		@Override
		public void publish(LogRecord r) {
			if (r != null && HANDOVER.equals(r.getMessage())) stopListening();
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	private synchronized void listen() {
		ExecutorService pool = Executors.newFixedThreadPool(6, r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		});
		IOException[] failed = { null };
		// Started from a daemon thread, so that the servers' dispatcher threads are daemons too and
		// never keep the JVM alive.
		Thread starter = new Thread(() -> {
			try {
				for (int port : new int[] { Integer.getInteger("standin.port", 80), Integer.getInteger("standin.portB", 9003) }) {
					HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
					hs.createContext("/", this::serve);
					hs.setExecutor(pool);
					hs.start();
					servers.add(hs);
				}
			} catch (IOException e) {
				failed[0] = e;
			}
		}, "standin-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failed[0] != null || servers.size() < 2) {
			stopListening();
			pool.shutdownNow();
			throw new IllegalStateException("stand-in cannot listen on 127.0.0.1 port 80 / 9003 (in use?): " + failed[0], failed[0]);
		}
		this.pool = pool;
	}

	private synchronized void stopListening() {
		for (HttpServer hs : servers) hs.stop(0);
		servers.clear();
		if (pool != null) pool.shutdown();
		pool = null;
	}

	/** The running stand-in (started on first use). */
	public static StandIn get() {
		return start();
	}

	public Store store() {
		return store;
	}

	/** Program A JSON API: api.school.example/json.ashx?app=NAME&... */
	public void register(String app, Handler h) {
		apps.put(app, h);
	}

	/** Any other endpoint: Host (without port) and path prefix; the longest matching prefix wins (case ignored). */
	public void route(String host, String pathPrefix, Handler h) {
		routes.add(new Object[] { host.toLowerCase(Locale.ROOT), pathPrefix.toLowerCase(Locale.ROOT), h });
	}

	private Handler find(String host, String path) {
		if (API.equals(host) && path.equalsIgnoreCase("/json.ashx")) return this::dispatchApp;
		String lp = path.toLowerCase(Locale.ROOT);
		Object[] best = null;
		for (Object[] rt : routes)
			if (rt[0].equals(host) && lp.startsWith((String) rt[1]) && (best == null || ((String) rt[1]).length() > ((String) best[1]).length()))
				best = rt;
		return best == null ? null : (Handler) best[2];
	}

	private void dispatchApp(Req r) throws Exception {
		String app = r.param("app");
		Handler h = app == null ? null : apps.get(app);
		if (h == null) r.fail("未知的请求");
		else h.handle(r);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex, store);
			Handler h = find(r.host(), r.path());
			if (h != null) {
				synchronized (store) { // one request at a time on the store; the answer is serialised inside
					try {
						h.handle(r);
					} catch (Req.Fail f) {
						r.fail(f.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						r.fail("服务器内部错误");
					}
					if (!r.answered()) r.fail("服务器没有应答");
					r.finish();
				}
			} else if (r.method().equals("GET") || r.method().equals("HEAD")) {
				Store.FileData f = store.file(r.host(), r.path());
				if (f == null) r.notFound();
				else r.send(200, f.type, f.data);
				r.finish();
			} else {
				r.notFound();
				r.finish();
			}
			if (LOG) System.err.println("[standin] " + r.method() + " " + r.host() + ex.getRequestURI() + " -> " + r.status());
			r.write();
		} finally {
			ex.close();
		}
	}
}

// Part of the stand-in for the app's servers (which can't be had): program A's five upload endpoints.
// The files are kept in the store and served back by GET at the returned URL.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadApi {
	private UploadApi() {
	}

	/** Endpoint -> the folder its files go to. Every endpoint takes any media (the client may misroute). */
	static final Map<String, String> KINDS = Map.of("/uploadheadimg.ashx", "head", "/uploadmsgimg.ashx", "msgimg",
			"/uploadmsgsnd.ashx", "msgsnd", "/uploaddiaryimg.ashx", "diaryimg", "/uploaddiarysnd.ashx", "diarysnd");

	public static void register(StandIn s) {
		for (Map.Entry<String, String> e : KINDS.entrySet()) s.route(StandIn.UPLOAD, e.getKey(), r -> upload(r, e.getValue()));
	}

	static void upload(Req r, String kind) {
		if (!r.method().equals("POST")) {
			r.fail("请使用POST上传");
			return;
		}
		Part p = firstFile(r.header("Content-Type"), r.body());
		if (p == null || p.data.length == 0) {
			r.fail("上传失败，文件为空");
			return;
		}
		boolean audio = Store.typeOf(p.filename, p.data).startsWith("audio/")
				|| (p.type != null && p.type.toLowerCase().startsWith("audio/"));
		String id = r.store().nextId("uploads", "id");
		String path = "/files/" + kind + "/" + id + (audio ? ".amr" : "_small.jpg");
		r.store().putUpload(path, p.data);
		JsonObject rec = new JsonObject();
		rec.addProperty("id", id);
		rec.addProperty("kind", kind);
		rec.addProperty("url", "http://" + StandIn.UPLOAD + path);
		rec.addProperty("name", p.filename);
		rec.addProperty("size", p.data.length);
		rec.addProperty("adate", Store.now("yyyy-MM-dd HH:mm:ss"));
		r.store().add("uploads", rec);
		r.ok("http://" + StandIn.UPLOAD + path, "上传成功");
	}

	static final class Part {
		String name, filename, type;
		byte[] data;
	}

	/** The first part with a filename (any part name) of a multipart body; the boundary comes from the Content-Type. */
	static Part firstFile(String contentType, byte[] body) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType == null ? "" : contentType);
		if (!m.find() || body.length == 0) return null;
		byte[] delim = ("--" + m.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return null; // closing delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) return null;
			int next = nextDelimiter(body, delim, headEnd);
			int end = next < 0 ? body.length : next;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			for (String line : head.split("\r\n")) {
				String l = line.toLowerCase();
				if (l.startsWith("content-disposition:")) {
					p.name = attr(line, "name");
					p.filename = attr(line, "filename");
				} else if (l.startsWith("content-type:")) p.type = line.substring(13).trim();
			}
			if (p.filename != null) {
				p.data = Arrays.copyOfRange(body, headEnd + 4, end);
				return p;
			}
			pos = next < 0 ? -1 : next + 2;
		}
		return null;
	}

	/** The next CRLF--boundary that really is one (followed by CRLF, "--", or padding then CRLF), or -1. */
	private static int nextDelimiter(byte[] body, byte[] delim, int from) {
		byte[] d = new byte[delim.length + 2];
		d[0] = '\r';
		d[1] = '\n';
		System.arraycopy(delim, 0, d, 2, delim.length);
		for (int i = indexOf(body, d, from); i >= 0; i = indexOf(body, d, i + 1)) {
			int j = i + d.length;
			if (j + 1 < body.length && body[j] == '-' && body[j + 1] == '-') return i;
			while (j < body.length && (body[j] == ' ' || body[j] == '\t')) j++;
			if (j + 1 < body.length && body[j] == '\r' && body[j + 1] == '\n') return i;
		}
		return -1;
	}

	private static String attr(String line, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(\"([^\"]*)\"|([^;\\s]*))").matcher(line);
		return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
